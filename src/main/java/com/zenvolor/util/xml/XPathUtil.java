/*
 * Builds XPath evaluators whose namespace context binds the prefix fo to the XSL-FO namespace,
 * besides the xml and xmlns prefixes that the NamespaceContext contract fixes. getPrefixes is
 * derived from getPrefix, so the two reverse lookups always agree.
 */
package com.zenvolor.util.xml;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

/**
 * XPath helpers.
 */
public class XPathUtil {

	private static final String FO_PREFIX = "fo";

	private static final String FO_NAMESPACE = "http://www.w3.org/1999/XSL/Format";

	/**
	 * @return a new XPath whose namespace context maps the prefix "fo" to the XSL-FO namespace
	 */
	public static XPath getXPathZenvolor() {
		// Each call makes a new factory and XPath, because JAXP XPath objects are not thread-safe
		// and should not be shared between threads.
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {

			@Override
			public String getNamespaceURI(String prefix) {
				if (FO_PREFIX.equals(prefix)) {
					return FO_NAMESPACE;
				} else if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
					return XMLConstants.XML_NS_URI;
				} else if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix)) {
					return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
				}
				// An unbound prefix gives NULL_NS_URI rather than null, as the NamespaceContext
				// contract requires.
				return XMLConstants.NULL_NS_URI;
			}

			@Override
			public String getPrefix(String namespaceURI) {
				if (FO_NAMESPACE.equals(namespaceURI)) {
					return FO_PREFIX;
				} else if (XMLConstants.XML_NS_URI.equals(namespaceURI)) {
					return XMLConstants.XML_NS_PREFIX;
				} else if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespaceURI)) {
					return XMLConstants.XMLNS_ATTRIBUTE;
				}
				// A URI with no bound prefix is reported as null.
				return null;
			}

			@Override
			public Iterator<String> getPrefixes(String namespaceURI) {
				String prefix = getPrefix(namespaceURI);
				// A URI has at most one prefix here, so the iterator is either empty or holds a
				// single element.
				return prefix == null ? Collections.<String>emptyIterator() : Collections.singletonList(prefix).iterator();
			}
		});
		return xpath;
	}

}
