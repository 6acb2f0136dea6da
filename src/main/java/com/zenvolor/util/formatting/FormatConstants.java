package com.zenvolor.util.formatting;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tag and CSS attribute sets used when encoding formatted text (see Format).
 * All sets are unmodifiable and hold lower-case names.
 */
public class FormatConstants {

	/**
	 * Tags without content; their format items have from == to.
	 */
	public static final Set<String> EMPTY_HTML_TAGS = set("br", "img");

	/**
	 * Block tags; the "to" position of their format items holds a newline.
	 */
	public static final Set<String> HTML_BLOCKS = set("div", "p", "ul", "ol", "li");

	/**
	 * Tags kept when encoding; any other tag is replaced by "div".
	 */
	public static final Set<String> ALLOWED_HTML_TAGS = set(
			"div", "p", "span", "b", "strong", "i", "em", "u", "a", "img", "ul", "ol", "li", "br");

	/**
	 * CSS attributes kept from a format item's style; all others are dropped.
	 * They have XSL-FO properties of the same name.
	 */
	public static final Set<String> ALLOWED_CSS_ATTRIBUTES = set(
			"color", "background-color", "font-family", "font-size", "font-style", "font-weight",
			"text-align", "text-decoration");

	private static Set<String> set(String... values) {
		return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(values)));
	}

}
