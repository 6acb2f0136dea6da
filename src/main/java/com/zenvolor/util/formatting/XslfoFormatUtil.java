package com.zenvolor.util.formatting;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Turns the HTML DOM built from formatted text into XSL-FO (namespace
 * http://www.w3.org/1999/XSL/Format, prefix "fo") and repairs the result so that it is valid
 * XSL-FO. The methods are called in the order they appear here and work in place on the DOM.
 * XPath arguments must know the prefix "fo" (see XPathUtil.getXPathZenvolor()).
 */
public class XslfoFormatUtil {

	private static final String FO_NAMESPACE = "http://www.w3.org/1999/XSL/Format";

	private static final String BLOCK = "block";
	private static final String INLINE = "inline";
	private static final String BASIC_LINK = "basic-link";
	private static final String LIST_BLOCK = "list-block";
	private static final String LIST_ITEM = "list-item";
	private static final String LIST_ITEM_LABEL = "list-item-label";
	private static final String LIST_ITEM_BODY = "list-item-body";

	private static final String BULLET = "\u2022";

	/** Unit appended to the unitless "size" attribute (font size) of the HTML DOM. */
	private static final String FONT_SIZE_UNIT = "pt";

	/** Factor applied to all font sizes by {@link #postProcessForSmallerFontSize(Node)}. */
	private static final double SMALLER_FONT_SIZE_FACTOR = 0.8;

	private static final Pattern PATTERN_FONT_SIZE = Pattern.compile("(\\d*\\.?\\d+)\\s*([a-zA-Z%]*)");

	/**
	 * Converts the HTML tree into a new XSL-FO tree created in doc:
	 * div/p become fo:block; b/strong, i/em, u and span become fo:inline (bold, italic,
	 * underline, or the span's styles); a with href becomes fo:basic-link; img becomes
	 * fo:external-graphic; ul/ol become fo:list-block and li fo:list-item (label: bullet, or the
	 * number for ol; body: a block with the content); br becomes an empty fo:block.
	 * The attributes align, size and style become text-align, font-size and the allowed CSS
	 * properties of the same name.
	 * @return the new root element (an fo:block for the root div)
	 */
	public static Node htmlNodeToXslfoNode(Document doc, Node htmlRoot) {
		return convertElement(doc, (Element) htmlRoot);
	}

	private static Element convertElement(Document doc, Element html) {
		String tag = html.getNodeName().toLowerCase();
		Element fo;
		if ("div".equals(tag) || "p".equals(tag)) {
			fo = createFo(doc, BLOCK);
		} else if ("b".equals(tag) || "strong".equals(tag)) {
			fo = createFo(doc, INLINE);
			fo.setAttributeNS(null, "font-weight", "bold");
		} else if ("i".equals(tag) || "em".equals(tag)) {
			fo = createFo(doc, INLINE);
			fo.setAttributeNS(null, "font-style", "italic");
		} else if ("u".equals(tag)) {
			fo = createFo(doc, INLINE);
			fo.setAttributeNS(null, "text-decoration", "underline");
		} else if ("a".equals(tag) && html.hasAttribute("href")) {
			fo = createFo(doc, BASIC_LINK);
			fo.setAttributeNS(null, "external-destination", html.getAttribute("href"));
		} else if ("img".equals(tag)) {
			fo = createFo(doc, "external-graphic");
			fo.setAttributeNS(null, "src", html.getAttribute("src"));
			if (html.hasAttribute("width")) {
				fo.setAttributeNS(null, "width", html.getAttribute("width"));
				fo.setAttributeNS(null, "content-width", "scale-to-fit");
			}
			return fo;
		} else if ("br".equals(tag)) {
			return createFo(doc, BLOCK);
		} else if ("ul".equals(tag) || "ol".equals(tag)) {
			fo = createFo(doc, LIST_BLOCK);
		} else if ("li".equals(tag)) {
			Element body = createFo(doc, BLOCK);
			applyAttributes(html, body);
			convertChildren(doc, html, body);
			return createListItem(doc, getListItemLabel(html), body);
		} else {
			// span, and a without href
			fo = createFo(doc, INLINE);
		}
		applyAttributes(html, fo);
		convertChildren(doc, html, fo);
		return fo;
	}

	private static void convertChildren(Document doc, Element html, Element fo) {
		NodeList children = html.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				if (child.getNodeValue().length() > 0) {
					fo.appendChild(doc.createTextNode(child.getNodeValue()));
				}
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				Element childElement = (Element) child;
				// an image's alignment is the alignment of its enclosing block
				if ("img".equalsIgnoreCase(childElement.getNodeName()) && childElement.hasAttribute("align")) {
					fo.setAttributeNS(null, "text-align", childElement.getAttribute("align"));
				}
				fo.appendChild(convertElement(doc, childElement));
			}
		}
	}

	/**
	 * The number ("1.") for items of an ol, a bullet otherwise.
	 */
	private static String getListItemLabel(Element li) {
		Node parent = li.getParentNode();
		if (parent == null || !"ol".equalsIgnoreCase(parent.getNodeName())) {
			return BULLET;
		}
		int number = 1;
		for (Node sibling = li.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
			if ("li".equalsIgnoreCase(sibling.getNodeName())) {
				number++;
			}
		}
		return number + ".";
	}

	private static void applyAttributes(Element html, Element fo) {
		if (html.hasAttribute("align")) {
			fo.setAttributeNS(null, "text-align", html.getAttribute("align"));
		}
		if (html.hasAttribute("size")) {
			fo.setAttributeNS(null, "font-size", html.getAttribute("size") + FONT_SIZE_UNIT);
		}
		if (html.hasAttribute("style")) {
			for (String declaration : html.getAttribute("style").split(";")) {
				int colon = declaration.indexOf(':');
				if (colon > 0) {
					String key = declaration.substring(0, colon).trim().toLowerCase();
					String value = declaration.substring(colon + 1).trim();
					if (FormatConstants.ALLOWED_CSS_ATTRIBUTES.contains(key) && !value.isEmpty()) {
						fo.setAttributeNS(null, key, value);
					}
				}
			}
		}
	}

	/**
	 * Splits inline elements (fo:inline, fo:basic-link) that contain block-level elements
	 * (fo:block, fo:list-block, fo:list-item): the inline is replaced by copies around the
	 * blocks, and the content of each block is wrapped in a copy of the inline, so that the
	 * formatting is kept. Works bottom-up.
	 */
	public static void traverseXslfoTreeAndSplitWhenNecessary(Document doc, Node foRoot) {
		for (Node child : getChildren(foRoot)) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				traverseXslfoTreeAndSplitWhenNecessary(doc, child);
			}
		}
		if (isFo(foRoot, INLINE, BASIC_LINK) && foRoot.getParentNode() != null && hasBlockLevelChild(foRoot)) {
			splitInline((Element) foRoot);
		}
	}

	private static boolean hasBlockLevelChild(Node node) {
		for (Node child : getChildren(node)) {
			if (isBlockLevel(child)) {
				return true;
			}
		}
		return false;
	}

	private static void splitInline(Element inline) {
		Node parent = inline.getParentNode();
		Node part = null;
		for (Node child : getChildren(inline)) {
			if (isBlockLevel(child)) {
				wrapBlockContent(child, inline);
				parent.insertBefore(child, inline);
				part = null;
			} else {
				if (part == null) {
					part = inline.cloneNode(false);
					parent.insertBefore(part, inline);
				}
				part.appendChild(child);
			}
		}
		parent.removeChild(inline);
	}

	/**
	 * Wraps the inline content of the block (and of the blocks in it) in copies of the
	 * template inline.
	 */
	private static void wrapBlockContent(Node blockLevel, Element template) {
		if (isFo(blockLevel, BLOCK)) {
			Node part = null;
			for (Node child : getChildren(blockLevel)) {
				if (isBlockLevel(child)) {
					wrapBlockContent(child, template);
					part = null;
				} else {
					if (part == null) {
						part = template.cloneNode(false);
						blockLevel.insertBefore(part, child);
					}
					part.appendChild(child);
				}
			}
		} else {
			// list-block, list-item and list-item-body: descend to the blocks (labels stay unchanged)
			for (Node child : getChildren(blockLevel)) {
				if (isFo(child, LIST_ITEM, LIST_ITEM_BODY, BLOCK, LIST_BLOCK)) {
					wrapBlockContent(child, template);
				}
			}
		}
	}

	/**
	 * Wraps text and elements other than fo:list-item that are children of an fo:list-block in
	 * list items (with an empty label); consecutive ones share one item. Whitespace-only text
	 * between items is removed. Nested fo:list-blocks are left to
	 * {@link #postProcessListsWithinLists(Document, Node)}.
	 */
	public static void postProcessTextAndNonListItemsInListBlocks(XPath xp, Document doc, Node foRoot) {
		for (Node listBlock : evaluate(xp, "descendant-or-self::fo:list-block", foRoot)) {
			Element body = null;
			for (Node child : getChildren(listBlock)) {
				if (isFo(child, LIST_ITEM, LIST_BLOCK)) {
					body = null;
				} else if (body == null && isWhitespaceText(child)) {
					listBlock.removeChild(child);
				} else {
					if (body == null) {
						body = createFo(doc, BLOCK);
						listBlock.insertBefore(createListItem(doc, null, body), child);
					}
					body.appendChild(child);
				}
			}
		}
	}

	/**
	 * Wraps fo:list-items that are not in an fo:list-block in a new fo:list-block; consecutive
	 * ones (with only whitespace text between them) share one list block.
	 */
	public static void postProcessParentlessListItems(XPath xp, Document doc, Node foRoot) {
		for (Node item : evaluate(xp, "descendant-or-self::fo:list-item[not(parent::fo:list-block)]", foRoot)) {
			Node parent = item.getParentNode();
			if (parent == null || isFo(parent, LIST_BLOCK)) {
				// already moved together with a preceding item
				continue;
			}
			Element listBlock = createFo(doc, LIST_BLOCK);
			parent.insertBefore(listBlock, item);
			listBlock.appendChild(item);
			List<Node> whitespace = new ArrayList<Node>();
			for (Node sibling = listBlock.getNextSibling(); sibling != null; ) {
				Node next = sibling.getNextSibling();
				if (isFo(sibling, LIST_ITEM)) {
					for (Node text : whitespace) {
						parent.removeChild(text);
					}
					whitespace.clear();
					listBlock.appendChild(sibling);
				} else if (isWhitespaceText(sibling)) {
					whitespace.add(sibling);
				} else {
					break;
				}
				sibling = next;
			}
		}
	}

	/**
	 * Moves leading whitespace out of formatting elements (fo:inline, fo:basic-link) to just
	 * before them, so that a leading space does not carry the formatting (for example an
	 * underline or a link). Innermost elements are handled first.
	 */
	public static void postProcessSpaceLeadersWithFormatting(XPath xp, Node foRoot) {
		List<Node> inlines = evaluate(xp, "descendant-or-self::fo:inline | descendant-or-self::fo:basic-link", foRoot);
		for (int i = inlines.size() - 1; i >= 0; i--) {
			Node inline = inlines.get(i);
			Node first = inline.getFirstChild();
			if (first == null || first.getNodeType() != Node.TEXT_NODE || inline.getParentNode() == null) {
				continue;
			}
			String text = first.getNodeValue();
			int end = 0;
			while (end < text.length() && Character.isWhitespace(text.charAt(end))) {
				end++;
			}
			if (end > 0) {
				first.setNodeValue(text.substring(end));
				Text leader = inline.getOwnerDocument().createTextNode(text.substring(0, end));
				inline.getParentNode().insertBefore(leader, inline);
			}
		}
	}

	/**
	 * Moves an fo:list-block that is a direct child of another fo:list-block into the body of the
	 * preceding list item, or, if there is none, into a new list item with an empty label.
	 */
	public static void postProcessListsWithinLists(Document doc, Node foRoot) {
		List<Node> listBlocks = new ArrayList<Node>();
		collectFo(foRoot, LIST_BLOCK, listBlocks);
		for (Node listBlock : listBlocks) {
			Node parent = listBlock.getParentNode();
			if (!isFo(parent, LIST_BLOCK)) {
				continue;
			}
			Node previous = listBlock.getPreviousSibling();
			while (previous != null && previous.getNodeType() != Node.ELEMENT_NODE) {
				previous = previous.getPreviousSibling();
			}
			Element body = null;
			if (isFo(previous, LIST_ITEM)) {
				for (Node child : getChildren(previous)) {
					if (isFo(child, LIST_ITEM_BODY)) {
						body = (Element) child;
					}
				}
			}
			if (body == null) {
				body = createFo(doc, LIST_ITEM_BODY);
				body.setAttributeNS(null, "start-indent", "body-start()");
				parent.insertBefore(createListItem(doc, null, body), listBlock);
			}
			body.appendChild(listBlock);
		}
	}

	/**
	 * Removes fo:list-blocks that have no fo:list-item. A list item body left without content gets
	 * an empty fo:block, as XSL-FO requires one.
	 */
	public static void postProcessEmptyListBlocks(XPath xp, Document doc, Node foRoot) {
		List<Node> empty = evaluate(xp, "descendant-or-self::fo:list-block[not(fo:list-item)]", foRoot);
		for (int i = empty.size() - 1; i >= 0; i--) {
			Node listBlock = empty.get(i);
			Node parent = listBlock.getParentNode();
			if (parent == null) {
				continue;
			}
			parent.removeChild(listBlock);
			if (isFo(parent, LIST_ITEM_BODY) && !hasElementChild(parent)) {
				parent.appendChild(createFo(doc, BLOCK));
			}
		}
	}

	/**
	 * Multiplies every font-size in the tree (for example the "10pt" of the root) by 0.8,
	 * keeping its unit. Values that are not a number with a unit are left unchanged.
	 */
	public static void postProcessForSmallerFontSize(Node foRoot) {
		if (foRoot.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		Element element = (Element) foRoot;
		if (element.hasAttribute("font-size")) {
			Matcher matcher = PATTERN_FONT_SIZE.matcher(element.getAttribute("font-size").trim());
			if (matcher.matches()) {
				double size = Double.parseDouble(matcher.group(1)) * SMALLER_FONT_SIZE_FACTOR;
				String number = size == Math.rint(size) ? Long.toString(Math.round(size))
						: Double.toString(Math.round(size * 10) / 10.0);
				element.setAttribute("font-size", number + matcher.group(2));
			}
		}
		for (Node child : getChildren(element)) {
			postProcessForSmallerFontSize(child);
		}
	}

	/**
	 * Removes a trailing "px" unit, e.g. "120px" becomes "120"; other values are only trimmed.
	 */
	public static String stripUnitPx(String v) {
		String value = v.trim();
		return value.endsWith("px") ? value.substring(0, value.length() - 2).trim() : value;
	}

	private static Element createFo(Document doc, String localName) {
		return doc.createElementNS(FO_NAMESPACE, "fo:" + localName);
	}

	/**
	 * @param label the label text, or null for an empty label
	 * @param body the body content; an fo:list-item-body is used as the body itself, any other
	 *        block is put into a new one
	 */
	private static Element createListItem(Document doc, String label, Element body) {
		Element item = createFo(doc, LIST_ITEM);
		Element itemLabel = createFo(doc, LIST_ITEM_LABEL);
		itemLabel.setAttributeNS(null, "end-indent", "label-end()");
		Element labelBlock = createFo(doc, BLOCK);
		if (label != null) {
			labelBlock.appendChild(doc.createTextNode(label));
		}
		itemLabel.appendChild(labelBlock);
		item.appendChild(itemLabel);
		Element itemBody = body;
		if (!isFo(body, LIST_ITEM_BODY)) {
			itemBody = createFo(doc, LIST_ITEM_BODY);
			itemBody.setAttributeNS(null, "start-indent", "body-start()");
			itemBody.appendChild(body);
		}
		item.appendChild(itemBody);
		return item;
	}

	private static boolean isFo(Node node, String... localNames) {
		if (node == null || node.getNodeType() != Node.ELEMENT_NODE || !FO_NAMESPACE.equals(node.getNamespaceURI())) {
			return false;
		}
		for (String localName : localNames) {
			if (localName.equals(node.getLocalName())) {
				return true;
			}
		}
		return false;
	}

	private static boolean isBlockLevel(Node node) {
		return isFo(node, BLOCK, LIST_BLOCK, LIST_ITEM);
	}

	private static boolean isWhitespaceText(Node node) {
		return node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().isEmpty();
	}

	private static boolean hasElementChild(Node node) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A copy of the child list, so the children can be moved while iterating.
	 */
	private static List<Node> getChildren(Node node) {
		List<Node> children = new ArrayList<Node>();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			children.add(child);
		}
		return children;
	}

	private static void collectFo(Node node, String localName, List<Node> result) {
		if (isFo(node, localName)) {
			result.add(node);
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			collectFo(child, localName, result);
		}
	}

	/**
	 * The nodes selected by the expression, in document order.
	 */
	private static List<Node> evaluate(XPath xp, String expression, Node context) {
		NodeList nodes;
		try {
			nodes = (NodeList) xp.evaluate(expression, context, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			// the expressions are constant, so this means the XPath lacks the "fo" prefix
			throw new IllegalArgumentException("XPath must map the prefix \"fo\" to " + FO_NAMESPACE, e);
		}
		List<Node> result = new ArrayList<Node>();
		for (int i = 0; i < nodes.getLength(); i++) {
			result.add(nodes.item(i));
		}
		return result;
	}

}
