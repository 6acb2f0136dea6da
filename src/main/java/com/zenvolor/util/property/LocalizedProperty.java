package com.zenvolor.util.property;

import java.util.Locale;
import java.util.Map;

/**
 * The value of a shape property in the default language together with its values per locale.
 */
public interface LocalizedProperty {

	/**
	 * Returns the value in the default language.
	 */
	public String getValue();

	/**
	 * Returns all locale to value pairs. A null key stands for a value without a locale.
	 */
	public Map<Locale, String> getAllValues();
}
