package com.zenvolor.util.property;

import com.zenvolor.util.property.meta.PropertyType;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * {@link LocalizedProperty} with a single value that belongs to no locale.
 */
public class DefaultNonLocalizedProperty implements LocalizedProperty {

	private final String id;

	/** May be null when the property is not defined by a stencil. */
	private final PropertyType type;

	private final String value;

	public DefaultNonLocalizedProperty(String id, PropertyType type, String value) {
		this.id = id;
		this.type = type;
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}

	/**
	 * Returns the value under the null locale.
	 */
	@Override
	public Map<Locale, String> getAllValues() {
		return Collections.singletonMap(null, value);
	}
}
