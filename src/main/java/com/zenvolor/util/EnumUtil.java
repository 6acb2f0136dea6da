package com.zenvolor.util;

/**
 * Lookup of enum constants by their {@link Object#toString()} form.
 */
public class EnumUtil {

	private EnumUtil() {
	}

	/**
	 * Returns the constant of the given enum class whose toString() equals s.
	 * The type parameter is not bounded by Enum, so that classes obtained as
	 * {@code Class<? extends SomeInterface>} can be passed.
	 *
	 * @return the matching constant, or null if s is null or nothing matches
	 */
	public static <E> E fromString(Class<E> enumClass, String s) {
		if (s == null) {
			return null;
		}
		E[] constants = enumClass.getEnumConstants();
		if (constants == null) {
			return null;
		}
		for (E constant : constants) {
			if (s.equals(constant.toString())) {
				return constant;
			}
		}
		return null;
	}

	/**
	 * Like {@link #fromString(Class, String)}, but throws if nothing matches.
	 *
	 * @throws IllegalArgumentException if s is null or matches no constant
	 */
	public static <E> E fromStringThrowing(Class<E> enumClass, String s) {
		E result = fromString(enumClass, s);
		if (result == null) {
			throw new IllegalArgumentException("No constant of " + enumClass.getName() + " has the string form '" + s + "'");
		}
		return result;
	}

	/**
	 * Tells whether s equals the toString() of any of the given values. A null s gives false.
	 */
	@SafeVarargs
	public static <E extends Enum<E>> boolean isAnyOf(String s, E... values) {
		if (s == null || values == null) {
			return false;
		}
		for (E value : values) {
			if (value != null && s.equals(value.toString())) {
				return true;
			}
		}
		return false;
	}
}
