package com.zenvolor.util;

import java.util.regex.Pattern;

/**
 * Number parsing and comparison helpers.
 */
public class NumberUtil {

	/** Plain decimal numbers, optionally signed and with exponent, e.g. "12", "-1.5", "2e3". */
	private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

	/** Values closer to zero than this count as zero. */
	private static final double ZERO_TOLERANCE = 1e-10;

	private NumberUtil() {
	}

	/**
	 * Parses a decimal number. Never throws.
	 *
	 * @return the number, or null if s is null or not a decimal number
	 */
	public static Double createDouble(String s) {
		if (s == null) {
			return null;
		}
		String trimmed = s.trim();
		if (!DECIMAL.matcher(trimmed).matches()) {
			return null;
		}
		return Double.valueOf(trimmed);
	}

	/**
	 * True if both numbers are non-null and numerically equal; false if either is null.
	 */
	public static boolean areNumbersSame(Double a, Double b) {
		if (a == null || b == null) {
			return false;
		}
		return a.doubleValue() == b.doubleValue();
	}

	/**
	 * True if d is zero within a small tolerance.
	 */
	public static boolean isZero(double d) {
		return Math.abs(d) < ZERO_TOLERANCE;
	}
}
