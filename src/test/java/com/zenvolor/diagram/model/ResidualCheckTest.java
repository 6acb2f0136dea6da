/*
 * Feeds JSON text to DiagramBuilder.parseJsonAndExecuteResidualsCheck, which parses a diagram and
 * throws UninterpretedJSONResidualsException for input the model does not carry back. One test
 * builds a diagram with a layer, a dirty label state, glossary links, an offset, a language, an
 * orientation and default formats, and checks that its own JSON passes. The others feed
 * hand-written lenient JSON containing unknown keys, loosely typed values, dangling ids and old
 * glossary links. They assert what the exception reports or what the parsed model holds.
 */
package com.zenvolor.diagram.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.TestData;
import com.zenvolor.diagram.model.exception.UninterpretedJSONResidualsException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.oryxeditor.server.diagram.Point;

/**
 * The residual check of DiagramBuilder.parseJsonAndExecuteResidualsCheck: what it reports as lost
 * and which harmless differences between input and written JSON its filters accept.
 */
public class ResidualCheckTest {

	private static Diagram check(String json) throws Exception {
		return DiagramBuilder.parseJsonAndExecuteResidualsCheck(json);
	}

	@Test
	public void diagramsOwnJsonPasses() throws Exception {
		Diagram diagram = TestData.orderProcess();
		Shape t1 = diagram.getShapeById("t1");
		t1.addToLayer("review");
		t1.setLabelDirtyState(Locale.GERMAN, LabelDirtyState.DIRTY);
		t1.setGlossaryLinksForPropertyByIds("name", Collections.singletonList("i1"));
		diagram.setOffset(new Point(5.0, 6.0));
		diagram.setDefaultLanguage(Locale.ENGLISH);
		diagram.setOrientation(Orientation.VERTICAL);
		diagram.addDefaultFormat(new DefaultFormatsPerStencil("Task"));
		diagram.getDefaultFormatPerStencil("Task").addDefaultFormat(DefaultFormatAttribute.ITALIC, "true");
		Diagram back = check(diagram.getJson().toString());
		assertEquals(Arrays.asList("glossary://i1"), back.getShapeById("t1").getGlossaryLinksForProperty("name"));
	}

	@Test
	public void lostKeysAreAllNamed() throws Exception {
		// There is one unknown key at top level and one inside a child shape, so the message
		// counts two differences and names both keys in quotes.
		try {
			check("{resourceId: 'c', extraTop: 'x', childShapes: [{resourceId: 't1', properties: {},"
					+ " extraShape: 1}]}");
			fail("lost keys accepted");
		} catch (UninterpretedJSONResidualsException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("2 differences"));
			assertTrue(e.getMessage(), e.getMessage().contains("'extraTop'"));
			assertTrue(e.getMessage(), e.getMessage().contains("'extraShape'"));
		}
	}

	/**
	 * Number formatting, JSON types of property values (also JSON text written back as JSON), "oryx-"
	 * prefixes, a top-level orientation, dangling ids, empty objects and arrays, false font styles.
	 */
	@Test
	public void harmlessDifferencesAreAccepted() throws Exception {
		// Each entry exercises one filter: x given as the string '12' becomes 12.0, and the oryx-
		// prefix is stripped from bordercolor. The dangling outgoing 'ghost' is dropped, so only
		// f1 remains, and the unknown target ghost3 leaves f1 with no target.
		Diagram diagram = check("{resourceId: 'c', orientation: 'vertical', emptyObject: {}, emptyArray: [],"
				+ " childShapes: ["
				+ "{resourceId: 't1', properties: {'oryx-bordercolor': '#000000', count: 12, done: true, layout: '[1, 2]'},"
				+ "  bounds: {upperLeft: {x: '12', y: 0}, lowerRight: {x: 50.5, y: 40}},"
				+ "  outgoing: ['f1', 'ghost'], labels: [], dockers: [],"
				+ "  childShapes: []},"
				+ "{resourceId: 'f1', properties: {}, outgoing: ['ghost2'], target: {resourceId: 'ghost3'},"
				+ "  dockers: [{x: 1, y: 1}, {x: 2, y: 2}],"
				+ "  labels: [{ref: 'text_name', styles: {bold: false, italic: false}}]}]}");
		assertEquals(Orientation.VERTICAL, diagram.getOrientation());
		Shape t1 = diagram.getShapeById("t1");
		assertEquals("#000000", t1.getProperty("bordercolor"));
		assertEquals(12.0, t1.getBounds().getUpperLeft().getX(), 0);
		assertEquals(1, t1.getOutgoingsReadOnly().size());
		assertNull(((Edge) diagram.getShapeById("f1")).getTarget());
	}

	@Test
	public void sizeWithPxSuffixIsAccepted() throws Exception {
		// The string '12px' is read as a font size of 12.0 rather than being reported as a
		// difference.
		Diagram diagram = check("{resourceId: 'c', childShapes: [{resourceId: 't1', properties: {},"
				+ " labels: [{ref: 'text_name', styles: {size: '12px'}}]}]}");
		assertEquals(12.0, diagram.getShapeById("t1").getLabelSettings().get(0).getStyle().getFontSize(), 0);
	}

	@Test
	public void oldGlossaryLinksAreMigratedAndAccepted() throws Exception {
		// The old inline form is split up: for name, the text after the id becomes the value and
		// the id moves into the glossary links, while documentation ends up holding only the link.
		Diagram diagram = check("{resourceId: 'c', childShapes: [{resourceId: 't1',"
				+ " properties: {name: 'glossary://i1/Check order;;', documentation: 'glossary://i2/Order;;'}}]}");
		Shape t1 = diagram.getShapeById("t1");
		assertEquals("Check order", t1.getProperty("name"));
		assertEquals(Arrays.asList("glossary://i1"), t1.getGlossaryLinksForProperty("name"));
		assertEquals("glossary://i2", t1.getProperty("documentation"));
	}
}
