package com.zenvolor.util.formatting;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Glossary links in property values.
 * <p>
 * A link has the form <code>glossary://&lt;itemId&gt;</code>. A property value holds either one
 * link or the JSON-array text of several links (<code>["glossary://a","glossary://b"]</code>).
 * The old inline form <code>glossary://&lt;itemId&gt;/&lt;text&gt;;;</code> is only read for
 * migration; a new link never matches it, because it contains no "/" after the prefix and no
 * ";;".
 */
public class GlossaryLinkUtil {

	private static final String PREFIX = "glossary://";

	/**
	 * Old inline link <code>glossary://&lt;itemId&gt;/&lt;text&gt;;;</code>:
	 * group 1 is the item id, group 2 the linked text.
	 */
	public static final Pattern PATTERN_GLOSSARY_LINK_OLD = Pattern.compile("glossary://(.*?)/([\\w\\W\\s]*?);;");

	/**
	 * A link in a value: group 1 is the item id. The id ends at "/" (old form), at a quote,
	 * comma or bracket (JSON-array text), at ";" or at whitespace.
	 */
	private static final Pattern PATTERN_GLOSSARY_LINK = Pattern.compile("glossary://([^/\"\\\\,;\\[\\]\\s]+)");

	/**
	 * @return the link to the glossary item with the given id
	 */
	public static String getGlossaryLinkFromItemId(String itemId) {
		return PREFIX + itemId;
	}

	/**
	 * @return the item id of the first link in the given text, or null if it holds none
	 */
	public static String getFirstLinkedGlossaryItemId(String link) {
		if (link == null) {
			return null;
		}
		Matcher matcher = PATTERN_GLOSSARY_LINK.matcher(link);
		return matcher.find() ? matcher.group(1) : null;
	}

	/**
	 * @return true if the given value contains a glossary link
	 */
	public static boolean containsGlossaryLink(String value) {
		return value != null && PATTERN_GLOSSARY_LINK.matcher(value).find();
	}

	/**
	 * Returns all links in a property value (one link, or the JSON-array text of several), in
	 * order, each in the form built by {@link #getGlossaryLinkFromItemId(String)}.
	 * @return the links; an empty list if the value is null or has no link
	 */
	public static List<String> getAllLinkedGlossaryItemLinks(String value) {
		List<String> links = new LinkedList<String>();
		if (value != null) {
			Matcher matcher = PATTERN_GLOSSARY_LINK.matcher(value);
			while (matcher.find()) {
				links.add(getGlossaryLinkFromItemId(matcher.group(1)));
			}
		}
		return links;
	}

}
