package com.zenvolor.util.xml;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * DOM helpers.
 */
public class DomUtil {

	/**
	 * Serialises the document to XML text (used for debug output).
	 * @return the XML text, or the error message if serialising failed
	 */
	public static String createStringFromDocument(Document doc) {
		StringWriter writer = new StringWriter();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
		} catch (TransformerException e) {
			return e.getMessage();
		}
		return writer.toString();
	}

}
