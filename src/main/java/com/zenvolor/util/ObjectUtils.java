package com.zenvolor.util;

import org.apache.commons.lang.NullArgumentException;

/**
 * Null-safe object helpers.
 */
public class ObjectUtils {

	private ObjectUtils() {
	}

	/**
	 * Null-safe equality: two nulls are equal, null and non-null are not.
	 */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The string form of o, or null if o is null.
	 */
	public static String toString(Object o) {
		return o == null ? null : o.toString();
	}

	/**
	 * The identity hash code of o ({@link System#identityHashCode(Object)}).
	 */
	public static int identityHashCode(Object o) {
		return System.identityHashCode(o);
	}

	/**
	 * Checks that none of the arguments is null.
	 *
	 * @throws NullArgumentException naming the position of the first null argument
	 */
	public static void checkNonNull(Object... args) {
		if (args == null) {
			throw new NullArgumentException("arguments");
		}
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null) {
				throw new NullArgumentException("argument " + (i + 1));
			}
		}
	}
}
