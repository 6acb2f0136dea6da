package com.zenvolor.util.property.meta;

/**
 * Meaning of a stencil property, given by its "semantic" key in the stencil set: the property that
 * holds a shape's title or its description.
 */
public enum SemanticType {
	TITLE("title"),
	DESCRIPTION("description");

	private final String label;

	SemanticType(String label) {
		this.label = label;
	}

	/**
	 * Case-insensitive lookup by label. Null, "" and unknown strings give null.
	 */
	public static SemanticType fromString(String semanticString) {
		if (semanticString == null) {
			return null;
		}
		for (SemanticType semantic : values()) {
			if (semantic.label.equalsIgnoreCase(semanticString.trim())) {
				return semantic;
			}
		}
		return null;
	}
}
