package com.zenvolor.diagram.stencilset;

/**
 * Kind of a stencil, given by its "type" key in the stencil set: "node" or "edge".
 */
public enum StencilClass {
	NODE("node"),
	EDGE("edge");

	private final String label;

	StencilClass(String label) {
		this.label = label;
	}

	/**
	 * Case-insensitive lookup of "node" or "edge". Any other string throws an
	 * IllegalArgumentException, so an unknown stencil type fails when the stencil is parsed.
	 */
	public static StencilClass fromString(String typeString) {
		for (StencilClass stencilClass : values()) {
			if (stencilClass.label.equalsIgnoreCase(typeString)) {
				return stencilClass;
			}
		}
		throw new IllegalArgumentException("Unknown stencil type: " + typeString);
	}
}
