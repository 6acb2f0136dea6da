package com.zenvolor.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import com.zenvolor.util.exception.InvalidLocaleException;
import com.zenvolor.util.tuple.Pair;

/**
 * Locale codes of the form "de" or "de_DE", and property names localized by such a suffix, e.g.
 * "title_de" or "title_de_DE".
 */
public class LocaleUtil {

	private static final String SEPARATOR = "_";

	private static final Set<String> LANGUAGES = new HashSet<String>(Arrays.asList(Locale.getISOLanguages()));

	private static final Set<String> COUNTRIES = new HashSet<String>(Arrays.asList(Locale.getISOCountries()));

	private LocaleUtil() {
	}

	/**
	 * Parses a locale code "language" or "language_COUNTRY", with a lower-case ISO 639 language
	 * and an upper-case ISO 3166 country code.
	 *
	 * @return the locale, or null if code is null
	 * @throws InvalidLocaleException if the code is not of that form
	 */
	public static Locale getLocale(String code) throws InvalidLocaleException {
		if (code == null) {
			return null;
		}
		Locale locale = parseValid(code);
		if (locale == null) {
			throw new InvalidLocaleException("Invalid locale: '" + code + "'");
		}
		return locale;
	}

	/**
	 * Builds a locale from the parts of the code ("language", "language_COUNTRY" or
	 * "language_COUNTRY_variant") without any validation.
	 *
	 * @return the locale, or null if code is null
	 */
	public static Locale getLocaleNonThrowing(String code) {
		if (code == null) {
			return null;
		}
		String[] parts = code.split(SEPARATOR, 3);
		if (parts.length == 1) {
			return new Locale(parts[0]);
		} else if (parts.length == 2) {
			return new Locale(parts[0], parts[1]);
		}
		return new Locale(parts[0], parts[1], parts[2]);
	}

	/**
	 * The code of a locale ("de", "de_DE"), the inverse of {@link #getLocale(String)}.
	 *
	 * @return the code, or null if l is null
	 */
	public static String getLocaleString(Locale l) {
		return l == null ? null : l.toString();
	}

	/**
	 * Appends the locale code to a property name, e.g. ("title", de_DE) gives "title_de_DE".
	 *
	 * @return the localized name, or name itself if l is null
	 */
	public static String createLocalizedPropertyName(String name, Locale l) {
		if (l == null) {
			return name;
		}
		return name + SEPARATOR + getLocaleString(l);
	}

	/**
	 * Splits a localized property name into the bare name and its locale, e.g. "name_de_AT" gives
	 * ("name", de_AT) and "title_de" gives ("title", de). A name without "_" gives (name, null).
	 * The suffix "_language_COUNTRY" is tried before "_language", so names containing "_"
	 * themselves ("my_name_de") split at the locale.
	 *
	 * @throws InvalidLocaleException if the name contains "_" but does not end in a valid locale
	 */
	public static Pair<String, Locale> splitLocalizedPropertyName(String name) throws InvalidLocaleException {
		int last = name.lastIndexOf(SEPARATOR);
		if (last < 0) {
			return Pair.of(name, null);
		}
		int secondLast = name.lastIndexOf(SEPARATOR, last - 1);
		if (secondLast > 0) {
			Locale locale = parseValid(name.substring(secondLast + 1));
			if (locale != null) {
				return Pair.of(name.substring(0, secondLast), locale);
			}
		}
		if (last > 0) {
			Locale locale = parseValid(name.substring(last + 1));
			if (locale != null) {
				return Pair.of(name.substring(0, last), locale);
			}
		}
		throw new InvalidLocaleException("Property name '" + name + "' has no valid locale suffix");
	}

	/**
	 * True if the locale has a country part.
	 */
	public static boolean hasCountryCode(Locale l) {
		return l != null && !l.getCountry().isEmpty();
	}

	/**
	 * The locale for "language" or "language_COUNTRY", or null if code is not of that form.
	 */
	private static Locale parseValid(String code) {
		String[] parts = code.split(SEPARATOR, -1);
		if (parts.length < 1 || parts.length > 2 || !LANGUAGES.contains(parts[0])) {
			return null;
		}
		if (parts.length == 1) {
			return new Locale(parts[0]);
		}
		if (!COUNTRIES.contains(parts[1])) {
			return null;
		}
		return new Locale(parts[0], parts[1]);
	}
}
