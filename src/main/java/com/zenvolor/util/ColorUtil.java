package com.zenvolor.util;

import java.awt.Color;

/**
 * Parsing of colors given as strings.
 */
public class ColorUtil {

	private ColorUtil() {
	}

	/**
	 * Parses a hex color string of the form "#rrggbb" (or the short form "#rgb").
	 *
	 * @return the color, or null if the string is null or not a hex color
	 */
	public static Color getColorFromString(String s) {
		if (s == null) {
			return null;
		}
		String hex = s.trim();
		// The short form "#abc" stands for "#aabbcc".
		if (hex.length() == 4 && hex.charAt(0) == '#') {
			hex = "#" + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2) + hex.charAt(3) + hex.charAt(3);
		}
		try {
			return Color.decode(hex);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
