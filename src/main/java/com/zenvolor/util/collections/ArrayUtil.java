package com.zenvolor.util.collections;

/**
 * Array helpers.
 */
public class ArrayUtil {

	private ArrayUtil() {
	}

	/**
	 * True if the array contains an element equal to value (null matches a null element).
	 */
	public static <T> boolean contains(T[] array, T value) {
		if (array == null) {
			return false;
		}
		for (T element : array) {
			if (element == null ? value == null : element.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
