package com.zenvolor.util.property.meta;

/**
 * Attributes of a property definition in stencil-set JSON. The label is the JSON key of the
 * attribute, and the data type is the type of the parsed value.
 */
public enum PropertyAttribute {
	ID("id", String.class),
	TYPE("type", String.class),
	/** The default value; its type follows the property type. */
	VALUE("value", Object.class),
	REF_TO_VIEW("refToView", String[].class),
	ITEMS("items", PropertyDefinition[].class),
	COMPLEX_ITEMS("complexItems", PropertyDefinition[].class),
	SEMANTIC("semantic", SemanticType.class),
	MULTILANGUAGE("multilanguage", Boolean.class),
	FILL("fill", Boolean.class);

	private final String label;

	private final Class<?> dataType;

	PropertyAttribute(String label, Class<?> dataType) {
		this.label = label;
		this.dataType = dataType;
	}

	/**
	 * Returns the JSON key of this attribute.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Returns the JSON keys accepted for this attribute, in the order they are tried. Only the
	 * label is accepted.
	 */
	public String[] getPossibleLabels() {
		return new String[] { label };
	}

	/**
	 * Returns the type of the parsed attribute value.
	 */
	public Class<?> getDataType() {
		return dataType;
	}
}
