/*
 * Turns plain text plus a list of character-range formatting runs into an HTML or XSL-FO markup
 * string, and converts those runs to and from JSON. Instances only hold the runs parsed from a
 * JSON array; the static getEncoded entry point does the encoding. transformToHtmlHelper builds a
 * DOM whose root div first holds the whole text as one text node. It then splits text nodes at
 * each run's offsets and inserts the run's element, using findNode to locate each offset;
 * afterwards images are wrapped and list structure is repaired. HTML output serializes that tree
 * directly, while XSL-FO output converts it through XslfoFormatUtil and a fixed sequence of
 * post-processing passes before serializing.
 */
package com.zenvolor.diagram.model;

import com.zenvolor.diagram.model.exception.FormatException;
import com.zenvolor.util.formatting.FormatConstants;
import com.zenvolor.util.formatting.StringUtil;
import com.zenvolor.util.formatting.XslfoFormatUtil;
import com.zenvolor.util.xml.DomUtil;
import com.zenvolor.util.xml.XPathUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Format {
	
	/**
	 * Applied to the XSL-FO root only when the converted tree carries no font-size of its own.
	 */
	private static final String DEFAULT_FONT_SIZE = "10pt";
	
	/**
	 * Width given to an image whose width attribute is missing or empty; the caption also takes
	 * this width.
	 */
	private static final String RICHTEXT_IMAGE_FALLBACK_WIDTH = "50%";
	
	/**
	 * Ratio between pixel and millimetres.
	 */
	private static final float WIDTH_PIXEL_TO_MM_DIVIDER = 5.905512f;
	
	private static final Logger LOGGER = Logger.getLogger(Format.class);
	
	/**
	 * Runs kept in the order they arrived in the JSON array; getFormatItems hands out this list
	 * itself, so changes made through it show here.
	 */
	private List<FormatItem> items = new ArrayList<FormatItem>();
	
	/**
	 * from, to and tag are required, and a missing one raises JSONException from getInt/getString;
	 * style and the string fields become null when absent.
	 */
	public Format (JSONArray formattings) throws JSONException {		
		
		for (int i = 0; i < formattings.length(); i++) {
			JSONObject fItem = formattings.getJSONObject(i);
			this.items.add(
					new FormatItem(
							fItem.getInt("from"), 
							fItem.getInt("to"), 
							fItem.getString("tag"), 
							fItem.optJSONObject("style"),
							fItem.optString("href", null),
							fItem.optString("class", null),
							fItem.optString("caption", null),
							fItem.optString("src", null),
							fItem.optString("width", null)
					)
			);
		}

	}
	
	/**
	 * An index outside the list throws IndexOutOfBoundsException, as List.get does.
	 */
	public JSONObject getFormatItem (int index) throws JSONException {
		
		return this.getFormatItems().get(index).toJSON();
		
	}
	
	public List<FormatItem> getFormatItems () {
		
		return this.items;
	
	}
	
	/**
	 * Items whose own toJSON fails are dropped silently, so the array can be shorter than the
	 * list.
	 */
	public JSONArray toJSON() {
		
		JSONArray json = new JSONArray();
				
		for (FormatItem item : items ) {
			try {
				json.put(item.toJSON());
			} catch (JSONException e) {}
		}
		
		return json;
		
	}
	
	/**
	 * Null text returns null; a type other than the three handled returns the text unchanged and
	 * ignores the items.
	 */
	public static String getEncoded (String text, FormatType formatType, List<FormatItem> items) throws FormatException {
		
		if (text == null) {
			return null;
		}
		
		String encoded;
		
		switch (formatType) {
			case HTML:
				encoded = getHtmlEncoded(text, items);
				break;
			case XSLFO:
				encoded = getXslfoEncoded(text, items, false);
				break;
			case XSLFO_SMALL:
				encoded = getXslfoEncoded(text, items, true);
				break;
			default:
				encoded = text;
				break;
		}
		
		return encoded;
	}
	
	/**
	 * Walks the tree depth first, subtracting each non-empty text node's length from index[0], and
	 * returns the text node in which the offset falls, leaving index[0] at the offset minus that
	 * node's end. For example, with text nodes "Hello " and "world" and offset 6, the first leaves
	 * 0, which does not match a non-empty range, and the second leaves -5 and is returned. For an
	 * empty range 0 also matches, so an offset at a node's end returns that node. Returns null
	 * when the offset lies past all text.
	 */
	private static Node findNode(Node root, int[] index, boolean isEmpty) {
		Node result = null;
		main: for (int i = 0; i < root.getChildNodes().getLength(); i++) {
			Node node = root.getChildNodes().item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				result = findNode(node, index, isEmpty);
				if (result != null) {
					break main;
				}
			} else if (node.getNodeType() == Node.TEXT_NODE
			 && node.getTextContent().length() > 0) {
				// Empty text nodes are skipped by the condition above, so the empty prefix or
				// suffix nodes left by earlier splits never match.
				index[0] -= node.getTextContent().length();
				if ((!isEmpty && index[0] < 0) ||
					 (isEmpty && index[0] <= 0)) {
					result = node;
					break main;
				}
			}
		}
		return result;
	}
	
	/**
	 * Only \n is removed; a \r stays and still counts toward the run offsets.
	 */
	private static String stripAllLineBreaks(String text) {
		
		return text.replace("\n", "");
		
	}
		
	/**
	 * Builds the same DOM as the HTML path, but with raw font sizes, then converts it to XSL-FO.
	 */
	private static String getXslfoEncoded(String text, List<FormatItem>formatItems, boolean forSmallerFontSize) throws FormatException {
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new FormatException(e);
		} 

		Document doc = db.newDocument();
		// false makes applyStyle keep the raw font-size number instead of mapping it to the 0 to 7
		// HTML scale.
		Node root = transformToHtmlHelper(doc, text, formatItems, false);
		
		printIfDebug(doc, root, "after transformToHtmlHelper(...)");
		
		// xslfoNode now contains the XSL-FO equivalent of the root node
		Node xslfoOutput = XslfoFormatUtil.htmlNodeToXslfoNode(doc, root);
		// The converted node replaces the div as the document's child, so the passes below and the
		// debug dumps of doc work on the XSL-FO tree.
		doc.replaceChild(xslfoOutput, root);
		
		XslfoFormatUtil.traverseXslfoTreeAndSplitWhenNecessary(doc, xslfoOutput);
		
		XPath xpath = XPathUtil.getXPathZenvolor();
		
		printIfDebug(doc, xslfoOutput, "before postProcessTextAndNonListItemsInListBlocks(...)");
		
		// The passes run in this fixed order on the same tree and document.
		XslfoFormatUtil.postProcessTextAndNonListItemsInListBlocks(xpath, doc, xslfoOutput);
		
		printIfDebug(doc, xslfoOutput, "before postProcessParentlessListItems(...)");
		
		XslfoFormatUtil.postProcessParentlessListItems(xpath, doc, xslfoOutput);
				
		printIfDebug(doc, xslfoOutput, "before postProcessSpaceLeadersWithFormatting(...)");
		
		XslfoFormatUtil.postProcessSpaceLeadersWithFormatting(xpath, xslfoOutput);
		
		printIfDebug(doc, xslfoOutput, "before postProcessListsWithinLists(...)");
		
		XslfoFormatUtil.postProcessListsWithinLists(doc, xslfoOutput);
		
		printIfDebug(doc, xslfoOutput, "before postProcessEmptyListBlocks(...) (final run)");
		
		XslfoFormatUtil.postProcessEmptyListBlocks(xpath, doc, xslfoOutput);
		
		// The cast requires the converted root to be an element; the default font-size is added
		// only when the conversion set none.
		if (!((Element)xslfoOutput).hasAttribute("font-size")) {
			((Element)xslfoOutput).setAttribute("font-size", DEFAULT_FONT_SIZE);
		}

		// Only the XSLFO_SMALL type sets this flag.
		if (forSmallerFontSize) {
			XslfoFormatUtil.postProcessForSmallerFontSize(xslfoOutput);
		}
		
		return generateXmlStringForNode(xslfoOutput);
		
	}

	/**
	 * LOGGER.isDebugEnabled() check is being done in here to prevent expensive serialization for
	 * Strings to write using LOGGER.debug().
	 * 
	 * @param doc doc to write in serialized form when debugging
	 * @param xslfoOutput output node (not written)
	 * @param prefix Prefix of debug log
	 */
	private static void printIfDebug(Document doc, Node xslfoOutput, String prefix) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("###" + prefix);
			LOGGER.debug(DomUtil.createStringFromDocument(doc));
		}
	}
	
	/**
	 * Serializes the node with an identity transform and no XML declaration. On a transform error
	 * the exception is only logged at debug level, and whatever the writer holds, possibly an
	 * empty string, is returned.
	 */
	protected static String generateXmlStringForNode(Node sourceNode) throws TransformerFactoryConfigurationError {
		
		DOMSource domSource = new DOMSource(sourceNode);
		StringWriter writer = new StringWriter();
		StreamResult res = new StreamResult(writer);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;
		try {
			transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(domSource, res);
		} catch (TransformerConfigurationException e) {
			LOGGER.debug(e.getMessage(), e);
		} catch (TransformerException e) {
			LOGGER.debug(e.getMessage(), e);
		}
		return res.getWriter().toString();
	}
	
	/**
	 * The output includes the wrapping root div that transformToHtmlHelper creates.
	 */
	private static String getHtmlEncoded (String text, List<FormatItem>formatItems) throws FormatException {
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new FormatException("Could not create document builder.", e);
		} 

		Document doc = db.newDocument();
		// true maps font-size values onto the HTML size scale in applyStyle.
		Node root = transformToHtmlHelper(doc, text, formatItems, true);
		return generateXmlStringForNode(root);
	}
	
	private static boolean mustNotHaveStyleSubtags(String tag) {
		return "ul".equals(tag) || "ol".equals(tag);
	}

	/**
	 * doc must have no document element yet, since the root div is appended to it directly.
	 */
	protected static Node transformToHtmlHelper (Document doc, String text, List<FormatItem>formatItems,
			boolean isFinalOutputHtml)  throws FormatException {
		
		// Run offsets are applied to the text after line breaks are stripped.
		text = stripAllLineBreaks(text);
		
		Node root = doc.createElement("div");

		doc.appendChild(root);

		root.appendChild(doc.createTextNode(text));
		
		// This contains nodes for all <img> tags
		List<Node> images = new LinkedList<Node>();
		
		// Runs are applied one after another in list order. Each later run's offsets count all
		// text in the tree, including text already moved into earlier runs' elements, so nested
		// runs work when their range lies within one text node.
		for (FormatItem currentFormatItem: formatItems) {
			
			// Invalid tags are rewritten to div on the caller's FormatItem itself, so the change
			// persists after encoding.
			if (!isValidHtmlTag(currentFormatItem.getTag())) {
				LOGGER.warn("Invalid HTML tag: " + currentFormatItem.getTag());
				currentFormatItem.setTag("div");
			}
			
			// A one-element array lets findNode report how far into the found node the offset
			// lies.
			int[] index = new int[] {currentFormatItem.getFrom()};
			Node node = findNode(root, index, currentFormatItem.getFrom() == currentFormatItem.getTo());
			if (node != null) {
				
				String tag = currentFormatItem.getTag();
				Element newNode = doc.createElement(tag);
				
				if (tag.equals("img")) {
					images.add(newNode);
				}
				
				Element currentNewNode = newNode;
				
				applyAllowedAttributes(currentFormatItem, currentNewNode);
				
				if (currentFormatItem.getStyle() != null) {
					applyStyle(doc, currentFormatItem, currentNewNode, isFinalOutputHtml);
				}		
				
				// index[0] now holds the offset minus the found node's end, so adding the node
				// length gives the offset inside it: length 11 and index -5 give 6. to keeps the
				// run's length.
				int from = StringUtil.getLength(node.getTextContent()) + index[0];
				int to = from + currentFormatItem.getTo() - currentFormatItem.getFrom();
								
				// newText and suffix are taken only if the whole range fits in the found node;
				// otherwise both are empty.
				String prefix = StringUtil.getLength(node.getTextContent()) >= from ? 
									StringUtil.substring(node.getTextContent(), 0, from) : "";
				String newText = StringUtil.getLength(node.getTextContent()) >= to ?
									StringUtil.substring(node.getTextContent(), from, to) : "";
				String suffix = StringUtil.getLength(node.getTextContent()) >= to ? 
									StringUtil.substring(node.getTextContent(), to) : "";
										
				// Empty runs, where from equals to, get no text child, so elements such as img
				// stay empty.
				if (!newText.equals("")
				 && currentFormatItem.getFrom() != currentFormatItem.getTo()) {
					currentNewNode.appendChild(doc.createTextNode(newText));
				}
				
				node.setTextContent(prefix);
				// When earlier empty tags were already inserted at the same offset, this steps
				// past them so the new one follows them and list order is kept. Without it, each
				// new one would land directly after the text node, reversing their order.
				if (currentFormatItem.getFrom() == currentFormatItem.getTo()
				 && FormatConstants.EMPTY_HTML_TAGS.contains(currentFormatItem.getTag())) {
					while (node.getNextSibling() != null
						&& node.getNextSibling().getNodeType() == Node.ELEMENT_NODE
						&& FormatConstants.EMPTY_HTML_TAGS.contains(node.getNextSibling().getNodeName().toLowerCase())) {
						node = node.getNextSibling();
					}
				}
				// The new element goes right after the found node and the suffix text right after
				// the element, so the text still reads prefix, run text, suffix.
				node.getParentNode().insertBefore(newNode, node.getNextSibling());
				node.getParentNode().insertBefore(doc.createTextNode(suffix), newNode.getNextSibling());
			}
		}
		
		// Images are wrapped only after all runs are placed, because the caption text added by the
		// wrapping step would otherwise shift the offsets findNode counts.
		for (Node imgNode : images) {
			fixImage(doc, (Element)imgNode);
		}

		postProcessHtmlDomTree(doc, root);
		
		return root;
	
	}

	/**
	 * Fixes the resulting image by wrapping it into two nested <div /> containers
	 * and adding its caption, if any, to the inner container.
	 * 
	 * @param document
	 * @param imgNode
	 */
	private static void fixImage(Document document, Element imgNode) {
		Node parentNode = imgNode.getParentNode();
		Element outerContainer = document.createElement("div");
		parentNode.insertBefore(outerContainer, imgNode);
		parentNode.removeChild(imgNode);
		
		Element container = document.createElement("div");
		outerContainer.appendChild(container);
		container.appendChild(imgNode);

		// Missing or empty widths get the fallback, and values ending in mm are kept. Values
		// ending in % are capped at 100%, and anything else is read as pixels and turned into mm:
		// a width of 300 gives 300 / 5.905512, about 50.8mm. A value that does not parse is logged
		// and kept as it is.
		String width = null;
		if (!imgNode.hasAttribute("width")) {
			width = RICHTEXT_IMAGE_FALLBACK_WIDTH;
		} else {
			width = imgNode.getAttribute("width");
			if (StringUtil.isNonEmpty(width)) {
				// convert width from px to mm, if necessary.
				if (! (width.endsWith("mm") || width.endsWith("%")) ) {
					try {
						int widthValue = Integer.parseInt(XslfoFormatUtil.stripUnitPx(width));
						width = Float.toString(widthValue / WIDTH_PIXEL_TO_MM_DIVIDER) + "mm";
					} catch (NumberFormatException e) {
						LOGGER.warn("Could not parse number from width: " + width);
					}
				} else if (width.endsWith("%")) { // do not allow width to be bigger than 100%.
					try {
						int widthValue = Integer.parseInt(width.replaceAll("%", ""));
						if (widthValue > 100) {
							width = "100%";
						}
					} catch (NumberFormatException e) {
						LOGGER.warn("Could not parse number from width: " + width);
					}
				}	
			} else {
				width = RICHTEXT_IMAGE_FALLBACK_WIDTH;
			}
		}

		imgNode.setAttribute("width", width);

		/* Handle caption */
		String captionText = imgNode.getAttribute("caption");
		if (StringUtil.isNonEmpty(captionText)) {
			Element caption = document.createElement("div");
			caption.setAttribute("width", width);
			if (imgNode.hasAttribute("align")) {
				caption.setAttribute("align", imgNode.getAttribute("align"));
			}
			caption.setTextContent(captionText);
			container.appendChild(caption);
		}
		// img runs with a non-empty range received their covered text as a child; this clears it,
		// so that text drops out of the output.
		imgNode.setTextContent(null);
	}
	

	/**
	 * href also forces target _blank and rel external; the caption and width set here are read
	 * back when images are wrapped.
	 */
	private static void applyAllowedAttributes(FormatItem currentFormatItem, Element currentNewNode) {
		// apply "href"
		if (currentFormatItem.getHref() != null) {
			currentNewNode.setAttribute("href", currentFormatItem.getHref());
			currentNewNode.setAttribute("target", "_blank");
			currentNewNode.setAttribute("rel", "external");
		}
		// apply "src"
		if (currentFormatItem.getSrc() != null) {
			currentNewNode.setAttribute("src", currentFormatItem.getSrc());
		}
		// apply "caption"
		if (currentFormatItem.getCaption() != null) {
			currentNewNode.setAttribute("caption", currentFormatItem.getCaption());
		}
		// apply "width"
		if (currentFormatItem.getWidth() != null) {
			currentNewNode.setAttribute("width", currentFormatItem.getWidth());
		}
	}

	/**
	 * Only keys in the allowed CSS set are used. text-align becomes an align attribute, and
	 * font-size a size attribute: for HTML output the value is mapped by getValidHtmlFontSize,
	 * otherwise its last two characters are cut, so 12pt becomes 12. Every other allowed key is
	 * appended as key:value; with the key lower-cased. The style attribute is always set, to an
	 * empty string when nothing was appended.
	 */
	private static void applyStyle(Document doc, FormatItem currentFormatItem,
			Element currentNewNode,	boolean isFinalOutputHtml) {
		StringBuilder stylesBuffer = new StringBuilder();
		JSONObject styles = currentFormatItem.getStyle();
		for (Iterator<String> keys = styles.keys(); keys.hasNext(); ) {
			String key = keys.next();
			
			if (!isAllowedCssAttribute(key)) {
				continue;
			}
			
			try {
				String tempStyleString = styles.getString(key);
				
				if ("text-align".equalsIgnoreCase(key)) {
					currentNewNode.setAttribute("align", tempStyleString);
					continue;
				} 
				else if ("font-size".equalsIgnoreCase(key)) {
					if (isFinalOutputHtml) {
						currentNewNode.setAttribute(
								"size", 
								Integer.toString(getValidHtmlFontSize(tempStyleString)));
					} else {
						currentNewNode.setAttribute(
								"size", 
								tempStyleString.substring(0, tempStyleString.length() - 2));
					}
					continue;
				} 
				
				
                                stylesBuffer.append(key.toLowerCase())
                                    .append(":")
                                    .append(tempStyleString)
                                    .append(";");
			} catch (JSONException e) {
				stylesBuffer.append(";"); //do not allow empty style attribute
			}
		}
		currentNewNode.setAttribute("style", stylesBuffer.toString());
	}
	
	private static Element handleAColor(Document doc,
			FormatItem currentFormatItem, Element currentNewNode,
			JSONObject styles, StringBuilder stylesBuffer, String key) throws JSONException {


		if (!currentFormatItem.getTag().equalsIgnoreCase("span")) {
			// we have to create a new span with the color
			Element span = doc.createElement("span");
			currentNewNode.appendChild(span);
			currentNewNode = span;
		} 
		
		String value = styles.optString(key);
		if (value.startsWith("rgb(")) {
			value = rgbToHex(value);
		}
		
        stylesBuffer.append(key.toLowerCase())
                    .append(":")
                    .append(value)
                    .append(";");
		return currentNewNode;
	}
	
	private static String rgbToHex(String rgb) {
		
		try {
			StringBuilder hex = new StringBuilder("#");
					
			String[] splits = rgb.replaceAll("[^0-9,]", "").split(",");
			
			for (int i = 0; i < 3; i++) {
				String split = splits[i];
				Integer temp = Math.max(Math.min(Integer.parseInt(split, 10),255),0);
				String hexString = Integer.toHexString(temp);
				if (hexString.length() == 1) {
					hex.append("0");
				}
				hex.append(hexString);
			}
			
			return hex.length() == 7 ? hex.toString() : rgb;
		} catch (Exception e) {
			LOGGER.warn(e.getMessage(), e);
			return rgb;
		} 
		
	}
	
	/**
	 * Removes all specific newlines in text using the <strong>to</strong> positions
	 * of the block tags in the <strong>formatItems</strong> parameter.
	 * @param text
	 * @param formatItems
	 * @return new string without new lines at the position indicated in formatItems
	 */
	private static String removeBlockFormatItemNewlines(String text,
			List<FormatItem> formatItems) {
		
		List<Integer> tempBlockPos = new LinkedList<Integer>();
		
		for (FormatItem fi: formatItems) {
			if (FormatConstants.HTML_BLOCKS.contains(fi.getTag())) {
				tempBlockPos.add(fi.getTo());
			}
		}
		
		Comparator<Integer> comp = new Comparator<Integer>() {
			public int compare(Integer o1, Integer o2) {
				return o1 - o2;
			}
		};
				
		Collections.sort(tempBlockPos, comp);
		
		for (Integer i: tempBlockPos) {
			text = text.substring(0, i) + text.substring(i+1);
		}
		
		return text;
	}
	
	private static boolean isValidHtmlTag(String tag) {
		return FormatConstants.ALLOWED_HTML_TAGS.contains(tag);
	}
	
	private static boolean isAllowedCssAttribute(String key) {
		return FormatConstants.ALLOWED_CSS_ATTRIBUTES.contains(key);
	}
	
	/**
	 * Wrapping stray list children must come before removing empty lists: a ul holding only text
	 * has no element child and would be removed, text and all, if the order were swapped.
	 */
	private static void postProcessHtmlDomTree(Document doc, Node root) throws FormatException {
		XPath xpath = XPathUtil.getXPathZenvolor();
		try {
			postProcessMissingLis(doc, root, xpath);
			postProcessEmptyUlsAndOls(doc, root, xpath);
		} catch (XPathExpressionException e) {
			throw new FormatException("Could not post-process the HTML tree.", e);
		}
	}

	private static void postProcessEmptyUlsAndOls(Document doc, Node root,
			XPath xpath) throws XPathExpressionException, FormatException {
		// A list counts as empty when it has no element children, even if it holds text; all
		// matches are collected before any is removed.
		XPathExpression exp = xpath.compile("descendant-or-self::ul[not(child::*)]|descendant-or-self::ol[not(child::*)]");
		NodeList res = (NodeList)exp.evaluate(root, XPathConstants.NODESET);
		for (int i = 0; i < res.getLength(); i++) {
			Node node = res.item(i);
			Node parent = node.getParentNode();
			if (parent == null) {
				throw new FormatException("ol or ul tag is enclosing tag of rich text content - invalid format.");
			}
			parent.removeChild(node);
		}
	}
	
	private static void postProcessMissingLis(Document doc, Node root,
			XPath xpath) throws XPathExpressionException {
		// child::node(), not child::*, so that text directly in a list is wrapped too (whitespace-only text is not)
		XPathExpression exp = xpath.compile("descendant-or-self::*[name() = 'ul' or name() = 'ol']/child::node()[self::* and not(name() = 'li' or name() = 'ol' or name() = 'ul') or self::text()[normalize-space()]]");
		NodeList res = (NodeList)exp.evaluate(root, XPathConstants.NODESET);
		// The node set is computed once up front; each matched child is swapped for a new li at
		// the same position and then moved inside it.
		for (int i = 0; i < res.getLength(); i++) {
			Node node = res.item(i);
			Node li = doc.createElement("li");
			Node parent = node.getParentNode();
			parent.replaceChild(li, node);
			li.appendChild(node);
		}
	}
	
	/**
	 * Lists the src of each img run in list order; a run without src contributes null.
	 */
	public List<String> getImageSources() {
		List<String> sources = new LinkedList<String>();
		
		for (FormatItem item : getFormatItems()) {
			if ("img".equals(item.getTag())) {
				sources.add(item.getSrc());
			}
		}
		
		return sources;
	}
	
	/**
	 * Pixel sizes for the HTML size scale; getValidHtmlFontSize returns the index of the closest
	 * entry, not the size.
	 */
	private static final int[] fontSizesPx = new int[]{
		8, 10, 12, 16, 18, 24, 32, 48
	};
	
	/**
	 * Plain integers go to the int overload. Otherwise px values, or pt values scaled by 4/3, are
	 * matched to the nearest entry of fontSizesPx, and the first one wins a tie. 12pt gives 16px
	 * and index 3; 14px ties between 12 and 16 and gives 2. Unparseable values, decimals such as
	 * 10.5px, and other units give 2.
	 */
	private static int getValidHtmlFontSize(String htmlFontSize) {
		try {
			return getValidHtmlFontSize(Integer.parseInt(htmlFontSize));
		} catch (NumberFormatException e) {
			float fontSize;
			if (htmlFontSize.endsWith("px")) {
				try {
					fontSize = Integer.parseInt(htmlFontSize.split("px")[0]);
				} catch (NumberFormatException e1) {
					LOGGER.warn("Unknown font size: " + htmlFontSize);
					return 2;
				}
			} else if (htmlFontSize.endsWith("pt")) {
				try {
					fontSize = Integer.parseInt(htmlFontSize.split("pt")[0]);
					fontSize *= 4.0f / 3.0f; // 1pt = 4/3px
				} catch (NumberFormatException e1) {
					LOGGER.warn("Unknown font size: " + htmlFontSize);
					return 2;
				}
			} else {
				LOGGER.warn("Unknown font size: " + htmlFontSize);
				return 2;
			}
			int closestFS = 2;
			float distance = Float.MAX_VALUE;
			for (int index = 0; index < fontSizesPx.length; index++) {
				int tempSize = fontSizesPx[index];
				float currDistance = Math.abs(fontSize - tempSize);
				if (currDistance < distance) {
					distance = currDistance;
					closestFS = index;
				}
			}
			return closestFS;
		}
	}
	
	/**
	 * Accepts 1 to 7 as given; 0, 8 and anything else outside that range fall back to 2.
	 */
	private static int getValidHtmlFontSize(int htmlFontSize) {
		if ((htmlFontSize > 0) && (htmlFontSize < 8)) {
			return htmlFontSize;
		} else {
			LOGGER.warn("Invalid font size: " + htmlFontSize);
			return 2;
		}
	}
}
