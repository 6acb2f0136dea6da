package com.zenvolor.util.formatting;

/**
 * Null-safe string helpers.
 */
public class StringUtil {

	/**
	 * Escapes the five XML special characters (&amp; &lt; &gt; &quot; &apos;).
	 * @return the escaped text, or null for null
	 */
	public static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * @return true if s is null or ""
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * @return true if s is non-null and not ""
	 */
	public static boolean isNonEmpty(String s) {
		return !isNullOrEmpty(s);
	}

	/**
	 * @return true if s is null or contains only whitespace characters
	 */
	public static boolean isNullOrWhitespace(String s) {
		if (s == null) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true if s is non-null and contains a non-whitespace character
	 */
	public static boolean isNonWhitespace(String s) {
		return !isNullOrWhitespace(s);
	}

	/**
	 * Null-safe comparison of two strings.
	 * @param nullEqualsEmpty if true, null and "" are treated as equal; otherwise null equals
	 *        only null
	 * @param ignoreCase if true, the comparison ignores case
	 */
	public static boolean equals(String a, String b, boolean nullEqualsEmpty, boolean ignoreCase) {
		if (nullEqualsEmpty) {
			a = a == null ? "" : a;
			b = b == null ? "" : b;
		}
		if (a == null || b == null) {
			return a == b;
		}
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	/**
	 * Length in the units used by format item offsets and by {@link #substring(String, int, int)}
	 * (UTF-16 chars, as {@link String#length()}).
	 */
	public static int getLength(String s) {
		return s.length();
	}

	/**
	 * Same as {@link String#substring(int, int)}.
	 */
	public static String substring(String s, int begin, int end) {
		return s.substring(begin, end);
	}

	/**
	 * Same as {@link String#substring(int)}.
	 */
	public static String substring(String s, int begin) {
		return s.substring(begin);
	}

}
