package com.zenvolor.util.i18n;

/**
 * A text with an unlocalized default value and optional values per locale, e.g. a stencil title.
 */
public interface LocalizedString {

	/**
	 * Returns the unlocalized value (the plain "title" or "description" key), or null if none was
	 * set.
	 */
	public String getDefaultValue();
}
