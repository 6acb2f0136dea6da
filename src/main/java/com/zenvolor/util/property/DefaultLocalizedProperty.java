package com.zenvolor.util.property;

import com.zenvolor.util.property.meta.PropertyType;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * {@link LocalizedProperty} holding one value per locale; its value is the one of the default
 * locale.
 */
public class DefaultLocalizedProperty implements LocalizedProperty {

	private final String id;

	/** May be null when the property is not defined by a stencil. */
	private final PropertyType type;

	private final Locale defaultLocale;

	private final Map<Locale, String> values = new LinkedHashMap<Locale, String>();

	public DefaultLocalizedProperty(String id, PropertyType type, Locale defaultLocale) {
		this.id = id;
		this.type = type;
		this.defaultLocale = defaultLocale;
	}

	/**
	 * Sets the value for the given locale, replacing an earlier one. The value may be null.
	 */
	public void put(Locale locale, String value) {
		values.put(locale, value);
	}

	@Override
	public String getValue() {
		return values.get(defaultLocale);
	}

	@Override
	public Map<Locale, String> getAllValues() {
		return values;
	}
}
