package com.zenvolor.util.property.meta;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Data type of a stencil property, given by its "type" key in the stencil set. Each type lists the
 * attributes that are read for it.
 */
public enum PropertyType {
	STRING("String", PropertyAttribute.ID, PropertyAttribute.TYPE, PropertyAttribute.VALUE,
			PropertyAttribute.MULTILANGUAGE, PropertyAttribute.SEMANTIC, PropertyAttribute.REF_TO_VIEW),
	/** Multi-line text. */
	TEXT("Text", PropertyAttribute.ID, PropertyAttribute.TYPE, PropertyAttribute.VALUE,
			PropertyAttribute.MULTILANGUAGE, PropertyAttribute.SEMANTIC, PropertyAttribute.REF_TO_VIEW),
	BOOLEAN("Boolean", PropertyAttribute.ID, PropertyAttribute.TYPE, PropertyAttribute.VALUE),
	INTEGER("Integer", PropertyAttribute.ID, PropertyAttribute.TYPE, PropertyAttribute.VALUE),
	FLOAT("Float", PropertyAttribute.ID, PropertyAttribute.TYPE, PropertyAttribute.VALUE),
	CHOICE("Choice", PropertyAttribute.ID, PropertyAttribute.TYPE, PropertyAttribute.VALUE,
			PropertyAttribute.ITEMS),
	COLOR("Color", PropertyAttribute.ID, PropertyAttribute.TYPE, PropertyAttribute.VALUE,
			PropertyAttribute.FILL, PropertyAttribute.REF_TO_VIEW),
	COMPLEX("Complex", PropertyAttribute.ID, PropertyAttribute.TYPE, PropertyAttribute.VALUE,
			PropertyAttribute.COMPLEX_ITEMS),
	/** An item of a CHOICE property; items without a "type" get this type. */
	PROPERTY_ITEM("PropertyItem", PropertyAttribute.ID, PropertyAttribute.TYPE, PropertyAttribute.VALUE,
			PropertyAttribute.REF_TO_VIEW);

	private final String label;

	private final List<PropertyAttribute> allowedAttributes;

	PropertyType(String label, PropertyAttribute... allowedAttributes) {
		this.label = label;
		this.allowedAttributes = Collections.unmodifiableList(Arrays.asList(allowedAttributes));
	}

	/**
	 * Case-insensitive lookup by the stencil-set type string, e.g. "String" or "choice". Null and
	 * unknown strings give null.
	 */
	public static PropertyType fromString(String typeString) {
		if (typeString == null) {
			return null;
		}
		for (PropertyType type : values()) {
			if (type.label.equalsIgnoreCase(typeString.trim())) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Returns the attributes parsed for properties of this type.
	 */
	public List<PropertyAttribute> getAllowedAttributes() {
		return allowedAttributes;
	}
}
