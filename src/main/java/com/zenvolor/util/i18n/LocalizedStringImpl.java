package com.zenvolor.util.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Mutable {@link LocalizedString}: a default value plus one value per locale.
 */
public class LocalizedStringImpl implements LocalizedString {

	private String defaultValue;

	private final Map<Locale, String> values = new HashMap<Locale, String>();

	public LocalizedStringImpl() {
	}

	@Override
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Sets the value for the given locale; a later call for the same locale replaces it.
	 */
	public void setValue(Locale locale, String value) {
		values.put(locale, value);
	}

	@Override
	public String getValue(Locale locale) {
		return values.get(locale);
	}
}
