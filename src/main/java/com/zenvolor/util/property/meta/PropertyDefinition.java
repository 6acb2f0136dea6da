package com.zenvolor.util.property.meta;

/**
 * Definition of a stencil property: its id, its type and the attributes read from the stencil set.
 */
public interface PropertyDefinition {

	public String getId();

	public PropertyType getType();

	/**
	 * Returns the parsed VALUE attribute (Boolean, Integer, Float or String), or null if there is
	 * none.
	 */
	public Object getDefaultValue();

	/**
	 * Returns the string form of {@link #getDefaultValue()}, or null if there is no default.
	 */
	public String getDefaultValueString();

	/**
	 * True if the attribute was given in the stencil set, even with a null value.
	 */
	public boolean hasAttribute(PropertyAttribute attribute);

	/**
	 * Returns the attribute value, or null if it is absent.
	 */
	public Object getAttributeValue(PropertyAttribute attribute);

	/**
	 * Returns the attribute value cast to the given type. An absent or null Boolean attribute
	 * gives Boolean.FALSE and an absent or null array attribute gives an empty array.
	 */
	public <T> T getAttributeValue(PropertyAttribute attribute, Class<T> type);

	/**
	 * True if the property is a custom attribute rather than a standard one.
	 */
	public boolean isCustomProperty();
}
