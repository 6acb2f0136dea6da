/*
 * Checks how formatted text is rendered: the plain text and a list of FormatItem ranges go to
 * Format.getEncoded, which yields HTML or XSL-FO markup. Each range is a from/to character offset
 * plus a tag. A shape keeps a Format per property, renders it through getFormattedProperty and
 * lists its image sources. Format and its items also survive a JSON round trip, and HTML lists get
 * li elements added or vanish when empty.
 */
package com.zenvolor.diagram.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvolor.diagram.TestData;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

/**
 * Rich-text formats of shape properties rendered as HTML or XSL-FO (job M13).
 */
public class FormatTest {

	/**
	 * Parses the lenient JSON array text into a Format and renders its items over the text as
	 * HTML; each item's from and to are character offsets into text.
	 */
	private static String html(String text, String items) throws Exception {
		return Format.getEncoded(text, FormatType.HTML, new Format(new JSONArray(items)).getFormatItems());
	}

	@Test
	public void richTextRenderedAsHtmlAndXslfo() throws Exception {
		List<FormatItem> bold = List.of(new FormatItem(0, 5, "b", null, null, null, null, null, null));
		assertEquals("<div><b>Check</b> order</div>", Format.getEncoded("Check order", FormatType.HTML, bold));
		String fo = Format.getEncoded("Check order", FormatType.XSLFO, bold);
		assertTrue(fo, fo.contains("<fo:inline font-weight=\"bold\">Check</fo:inline> order"));
		assertTrue(fo, fo.contains("font-size=\"10pt\""));
		assertTrue(Format.getEncoded("Check order", FormatType.XSLFO_SMALL, bold).contains("font-size=\"8pt\""));

		Diagram d = TestData.orderProcess();
		Shape t1 = d.getShapeById("t1");
		// The img item sits at offset 11, the length of "Check order", so it is rendered after the
		// last character, wrapped in two divs and given a 50% width; the extra 'class' key
		// survives into the item's JSON.
		Format format = new Format(new JSONArray("[{from:0,to:5,tag:'b','class':'hl'},{from:11,to:11,tag:'img',src:'pic.png'}]"));
		t1.setFormat("name", format);
		assertSame(format, t1.getFormat("name"));
		assertEquals("<div><b>Check</b> order<div><div><img src=\"pic.png\" width=\"50%\"/></div></div></div>",
				t1.getFormattedProperty("name", FormatType.HTML));
		assertEquals(List.of("pic.png"), t1.getImageSourcesFromFormats("name"));
		assertEquals(format.toJSON().toString(), new Format(format.toJSON()).toJSON().toString());
		assertEquals("hl", format.getFormatItems().get(0).toJSON().getString("class"));
		// an image at the very end of formatted text is kept
		assertEquals("<div><b>Check<div><div><img src=\"pic.png\" width=\"50%\"/></div></div></b></div>",
				html("Check", "[{from:0,to:5,tag:'b'},{from:5,to:5,tag:'img',src:'pic.png'}]"));

		// A property with no Format stored is HTML-escaped and, unlike formatted text, not wrapped
		// in a div.
		t1.setProperty("documentation", "a < b");
		assertEquals("a &lt; b", t1.getFormattedProperty("documentation", FormatType.HTML));
	}

	@Test
	public void htmlListItemsWithoutLiGetLi() throws Exception {
		assertEquals("<div><ul><li>Alpha Beta</li></ul></div>", html("Alpha Beta", "[{from:0,to:10,tag:'ul'}]"));
		assertEquals("<div><ul><li><b>Alpha</b></li><li> Beta</li></ul></div>",
				html("Alpha Beta", "[{from:0,to:10,tag:'ul'},{from:0,to:5,tag:'b'}]"));
		assertEquals("<div><ol><li>Alpha</li> <li>Beta</li></ol></div>",
				html("Alpha Beta", "[{from:0,to:10,tag:'ol'},{from:0,to:5,tag:'li'},{from:6,to:10,tag:'li'}]"));
	}

	@Test
	public void emptyHtmlListIsRemoved() throws Exception {
		// An empty range produces no list element, whether it sits at the end or at the start of
		// the text.
		assertEquals("<div>Alpha</div>", html("Alpha", "[{from:5,to:5,tag:'ul'}]"));
		assertEquals("<div>Alpha</div>", html("Alpha", "[{from:0,to:0,tag:'ol'}]"));
	}
}
