package com.zenvolor.util.property.meta;

import java.lang.reflect.Array;
import java.util.EnumMap;
import java.util.Map;

/**
 * {@link PropertyDefinition} that stores its attributes as parsed from the stencil set.
 */
public class GenericStencilProperty implements PropertyDefinition {

	/** Id prefix of custom attributes (as in shape property keys). */
	private static final String CUSTOM_PROPERTY_PREFIX = "meta-";

	private final String id;

	private final PropertyType type;

	private final Map<PropertyAttribute, Object> attributes =
			new EnumMap<PropertyAttribute, Object>(PropertyAttribute.class);

	public GenericStencilProperty(String id, PropertyType type) {
		this.id = id;
		this.type = type;
	}

	/**
	 * Records the attribute with its value, which may be null; a later call replaces it.
	 */
	public void addAttribute(PropertyAttribute attribute, Object value) {
		attributes.put(attribute, value);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public PropertyType getType() {
		return type;
	}

	@Override
	public Object getDefaultValue() {
		return attributes.get(PropertyAttribute.VALUE);
	}

	@Override
	public String getDefaultValueString() {
		Object defaultValue = getDefaultValue();
		return defaultValue == null ? null : defaultValue.toString();
	}

	@Override
	public boolean hasAttribute(PropertyAttribute attribute) {
		return attributes.containsKey(attribute);
	}

	@Override
	public Object getAttributeValue(PropertyAttribute attribute) {
		return attributes.get(attribute);
	}

	@Override
	public <T> T getAttributeValue(PropertyAttribute attribute, Class<T> type) {
		Object value = attributes.get(attribute);
		if (value == null) {
			if (type == Boolean.class) {
				value = Boolean.FALSE;
			} else if (type.isArray()) {
				value = Array.newInstance(type.getComponentType(), 0);
			}
		}
		return type.cast(value);
	}

	/**
	 * Custom attributes are the properties whose id starts with "meta-".
	 */
	@Override
	public boolean isCustomProperty() {
		return id.startsWith(CUSTOM_PROPERTY_PREFIX);
	}
}
