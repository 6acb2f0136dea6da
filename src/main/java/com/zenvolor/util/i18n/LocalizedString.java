package com.zenvolor.util.i18n;

import java.util.Locale;

/**
 * A text with an unlocalized default value and optional values per locale, e.g. a stencil title.
 */
public interface LocalizedString {

	/**
	 * Returns the unlocalized value (the plain "title" or "description" key), or null if none was
	 * set.
	 */
	public String getDefaultValue();

	/**
	 * Returns the value for the given locale (e.g. the "title_de" value for German), or null if
	 * none was set.
	 */
	public String getValue(Locale locale);
}
