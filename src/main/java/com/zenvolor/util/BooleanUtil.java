package com.zenvolor.util;

/**
 * Parsing of boolean values given as strings.
 */
public class BooleanUtil {

	private BooleanUtil() {
	}

	/**
	 * Parses a boolean string: "true" (in any case) gives {@link Boolean#TRUE}, any other text
	 * {@link Boolean#FALSE}, and null gives null.
	 */
	public static Boolean parseBoolean(String s) {
		if (s == null) {
			return null;
		}
		return Boolean.valueOf(s.trim());
	}
}
