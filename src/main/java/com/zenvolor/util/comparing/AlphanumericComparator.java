package com.zenvolor.util.comparing;

import java.util.Comparator;

/**
 * Compares objects by a string form in "natural" order: runs of digits are compared as numbers,
 * so "Task 2" comes before "Task 10". Subclasses supply the string form.
 */
public abstract class AlphanumericComparator<T> implements Comparator<T> {

	private final boolean ignoreCase;

	private final boolean nullsFirst;

	private final boolean descendingOrder;

	/**
	 * @param ignoreCase
	 *            whether letters are compared ignoring case (strings differing only in case are
	 *            then still ordered by case, so that no two different strings compare equal)
	 * @param nullsFirst
	 *            whether null objects and null strings sort before all others (otherwise after),
	 *            in either order direction
	 * @param descendingOrder
	 *            whether the order is reversed
	 */
	protected AlphanumericComparator(boolean ignoreCase, boolean nullsFirst, boolean descendingOrder) {
		this.ignoreCase = ignoreCase;
		this.nullsFirst = nullsFirst;
		this.descendingOrder = descendingOrder;
	}

	/**
	 * The string by which obj is ordered; obj is never null.
	 */
	protected abstract String objToString(T obj);

	@Override
	public int compare(T a, T b) {
		String s1 = a == null ? null : objToString(a);
		String s2 = b == null ? null : objToString(b);
		if (s1 == null || s2 == null) {
			// Null placement does not depend on the order direction.
			if (s1 == s2) {
				return 0;
			}
			return (s1 == null) == nullsFirst ? -1 : 1;
		}
		int result = compareStrings(s1, s2);
		return descendingOrder ? -result : result;
	}

	private int compareStrings(String s1, String s2) {
		int i = 0;
		int j = 0;
		while (i < s1.length() && j < s2.length()) {
			char c1 = s1.charAt(i);
			char c2 = s2.charAt(j);
			if (Character.isDigit(c1) && Character.isDigit(c2)) {
				int end1 = endOfDigits(s1, i);
				int end2 = endOfDigits(s2, j);
				int cmp = compareDigitRuns(s1.substring(i, end1), s2.substring(j, end2));
				if (cmp != 0) {
					return cmp;
				}
				i = end1;
				j = end2;
			} else {
				if (ignoreCase) {
					c1 = Character.toLowerCase(Character.toUpperCase(c1));
					c2 = Character.toLowerCase(Character.toUpperCase(c2));
				}
				if (c1 != c2) {
					return c1 - c2;
				}
				i++;
				j++;
			}
		}
		int cmp = (s1.length() - i) - (s2.length() - j);
		if (cmp != 0) {
			return cmp;
		}
		// Equal so far, e.g. "a01" and "a1" or, ignoring case, "a" and "A": fall back to the plain
		// string order so that only equal strings compare as equal.
		return s1.compareTo(s2);
	}

	private static int endOfDigits(String s, int start) {
		int end = start;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		return end;
	}

	/**
	 * Compares two digit runs by numeric value, for any length.
	 */
	private static int compareDigitRuns(String d1, String d2) {
		String n1 = stripLeadingZeros(d1);
		String n2 = stripLeadingZeros(d2);
		if (n1.length() != n2.length()) {
			return n1.length() - n2.length();
		}
		for (int k = 0; k < n1.length(); k++) {
			int diff = Character.digit(n1.charAt(k), 10) - Character.digit(n2.charAt(k), 10);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static String stripLeadingZeros(String digits) {
		int k = 0;
		while (k < digits.length() - 1 && digits.charAt(k) == '0') {
			k++;
		}
		return digits.substring(k);
	}
}
