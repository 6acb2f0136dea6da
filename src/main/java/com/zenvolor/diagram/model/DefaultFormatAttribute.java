package com.zenvolor.diagram.model;

import com.zenvolor.util.EnumUtil;

import java.util.HashSet;

public enum DefaultFormatAttribute {
	FONT_SIZE ("fontSize"),
	ITALIC ("italic"),
	BOLD ("bold"),
	COLOR ("color"),
	BACKGROUND_COLOR("backgroundColor"), 
	/**
	 * This constant's property name is "flat", not derived from the constant name, so that string
	 * is what toString and the name set yield.
	 */
	BACKGROUND_GRADIENT("flat"),
	BORDER_COLOR("borderColor");
	
	private String name;
	
	/**
	 * Creates an instance and assigns its property name
	 */
	DefaultFormatAttribute(String name) {
		this.name = name;
	}
	
	/**
	 * Retrieves an enum value from a string
	 */
	public static DefaultFormatAttribute fromString(String name) {
		return EnumUtil.fromString(DefaultFormatAttribute.class, name);

	}
	
	@Override
	public String toString() {
		// Returns the property name, such as "fontSize", not the constant name FONT_SIZE.
		return this.name;
	}
	
	/**
	 * static method retrieving a hashset with all pre-defined attributes
	 * @return hashset with attributes
	 */
	public static HashSet<String> retrieveAllAttributeNames(){
		// A fresh set is built on every call, so callers may change it without affecting later
		// calls.
		HashSet<String> attributes = new HashSet<String>();
		for (DefaultFormatAttribute value : DefaultFormatAttribute.values()) {
			attributes.add(value.toString());
		}
		
		return attributes;
	}
}
