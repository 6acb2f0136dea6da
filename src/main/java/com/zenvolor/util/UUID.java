package com.zenvolor.util;

/**
 * Generation of unique ids.
 */
public class UUID {

	private UUID() {
	}

	/**
	 * Returns a fresh random unique id (the string form of a random {@link java.util.UUID}).
	 */
	public static String generate() {
		return java.util.UUID.randomUUID().toString();
	}
}
