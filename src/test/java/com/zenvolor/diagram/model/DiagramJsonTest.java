/*
 * Checks reading and writing diagram JSON: parsing the order process resource, parsing from bytes
 * with a model id, writing diagrams, single shapes and offsets, reading only the stencil set
 * namespace, Jackson fields, and per-shape label dirty states and layers plus diagram-level
 * settings. Most checks are repeated after roundTrip, which writes the diagram with getJson and
 * parses the result, so each feature is shown to survive its own output.
 */
package com.zenvolor.diagram.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.TestData;
import com.zenvolor.diagram.util.json.DiagramJsonDeserializer;
import com.zenvolor.diagram.util.json.DiagramJsonSerializer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.oryxeditor.server.diagram.Point;

/**
 * Jobs M1-M5 and M17-M19: reading and writing diagram JSON, Jackson fields, label dirty states,
 * layers and diagram settings, each also read back from the diagram's own JSON.
 */
public class DiagramJsonTest {

	/**
	 * The order process resource declares this namespace, and the writing and namespace tests
	 * compare against it.
	 */
	private static final String BPMN2_NS = "http://b3mn.org/stencilset/bpmn2.0#";

	private static Diagram orderProcess() throws Exception {
		// Parses without attaching a stencil set, unlike TestData.orderProcess.
		return DiagramBuilder.parseJson(TestData.read(TestData.ORDER_PROCESS));
	}

	private static Diagram roundTrip(Diagram diagram) throws Exception {
		// The written text is parsed back with parseJson, the same path that external input takes.
		return DiagramBuilder.parseJson(diagram.getJson());
	}

	/** M1 */
	@Test
	public void parseJsonGivesShapesPropertiesAndConnections() throws Exception {
		Diagram diagram = orderProcess();
		assertEquals("canvas", diagram.getResourceId());
		// The resource holds 6 nodes and 6 edges.
		assertEquals(6, diagram.getAllNodes().size());
		assertEquals(6, diagram.getAllEdges().size());
		Shape t1 = diagram.getShapeById("t1");
		assertEquals("Check order", t1.getProperty("name"));
		assertEquals(130.0, t1.getBounds().getUpperLeft().getX(), 0);
		// Edges name their ends by id in the JSON, and parsing resolves them to the same Shape
		// instances the diagram holds.
		Edge f3 = (Edge) diagram.getShapeById("f3");
		assertSame(diagram.getShapeById("g1"), f3.getSource());
		assertSame(diagram.getShapeById("t2"), f3.getTarget());
	}

	@Test
	public void parseJsonFromUtf8Bytes() throws Exception {
		// The name contains a non-ASCII character, so the byte overload must decode UTF-8
		// correctly to match it.
		String json = "{\"resourceId\": \"canvas\", \"properties\": {}, \"childShapes\": ["
				+ "{\"resourceId\": \"t1\", \"stencil\": {\"id\": \"Task\"}, \"properties\": {\"name\": \"Pr\u00fcfen\"},"
				+ " \"childShapes\": [], \"outgoing\": []}]}";
		Diagram diagram = DiagramBuilder.parseJson(json.getBytes(StandardCharsets.UTF_8), "model-1");
		// The model id given as the second argument replaces the resourceId "canvas" from the
		// text; the next test shows the same for the String overload.
		assertEquals("model-1", diagram.getResourceId());
		assertEquals(1, diagram.getNumChildShapes());
		assertEquals("Pr\u00fcfen", diagram.getShapeById("t1").getProperty("name"));
	}

	@Test
	public void parseJsonWithModelIdGivesTheDiagramThatResourceId() throws Exception {
		Diagram diagram = DiagramBuilder.parseJson(TestData.read(TestData.ORDER_PROCESS), "model-7");
		assertEquals("model-7", diagram.getResourceId());
		assertNotNull(diagram.getShapeById("t1"));
	}

	/** M2 */
	@Test
	public void parseWithResidualsCheckAcceptsEditorJson() throws Exception {
		JSONObject json = new JSONObject(TestData.read(TestData.ORDER_PROCESS));
		// The residuals check accepts the editor JSON, applies the model id, and keeps all 12
		// shapes.
		Diagram diagram = DiagramBuilder.parseJsonAndExecuteResidualsCheck(json, "m2");
		assertEquals("m2", diagram.getResourceId());
		assertEquals(12, diagram.getAllShapesReadOnly().size());
		assertEquals("yes", diagram.getShapeById("f3").getProperty("name"));
	}

	/** M3 */
	@Test
	public void writeDiagramShapeAndOffsetToJson() throws Exception {
		Diagram diagram = orderProcess();
		JSONObject json = diagram.getJSON();
		assertEquals("canvas", json.getString("resourceId"));
		assertEquals(BPMN2_NS, json.getJSONObject("stencilset").getString("namespace"));
		// All 12 shapes appear directly under childShapes, so in this resource nodes and edges all
		// sit at the top level; parseModeltoString yields the same count.
		assertEquals(12, json.getJSONArray("childShapes").length());
		assertEquals(12, new JSONObject(JSONBuilder.parseModeltoString(diagram)).getJSONArray("childShapes").length());
		// parseShapeToJson writes one shape on its own: the target as a resourceId reference, its
		// properties and its 3 dockers.
		JSONObject f3 = JSONBuilder.parseShapeToJson(diagram.getShapeById("f3"));
		assertEquals("t2", f3.getJSONObject("target").getString("resourceId"));
		assertEquals("yes", f3.getJSONObject("properties").getString("name"));
		assertEquals(3, f3.getJSONArray("dockers").length());
		// parseOffset writes a point as an object with x and y keys.
		JSONObject offset = JSONBuilder.parseOffset(new Point(3.0, 4.5));
		assertEquals(3.0, offset.getDouble("x"), 0);
		assertEquals(4.5, offset.getDouble("y"), 0);
	}

	/** M4 */
	@Test
	public void parseStencilsetNamespaceOnly() throws Exception {
		assertEquals(BPMN2_NS, DiagramBuilder.parseStencilsetNamespace(TestData.read(TestData.ORDER_PROCESS)));
		// A JSON without stencilset and a null string both give null instead of throwing.
		assertNull(DiagramBuilder.parseStencilsetNamespace(new JSONObject("{resourceId: 'c'}")));
		assertNull(DiagramBuilder.parseStencilsetNamespace((String) null));
	}

	/** A bean with a diagram field, as a caller declares it. */
	public static class Holder {
		/**
		 * With the annotations on the field, a plain ObjectMapper uses the diagram serializer and
		 * deserializer without any module registration.
		 */
		@JsonSerialize(using = DiagramJsonSerializer.class)
		@JsonDeserialize(using = DiagramJsonDeserializer.class)
		public Diagram diagram;
	}

	/** M5 */
	@Test
	public void jacksonWritesAndReadsDiagramField() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		Holder holder = new Holder();
		holder.diagram = orderProcess();
		String text = mapper.writeValueAsString(holder);
		// The diagram field is written as a string value holding the diagram's JSON, not as a
		// nested object.
		assertTrue(mapper.readTree(text).get("diagram").isTextual());
		Diagram back = mapper.readValue(text, Holder.class).diagram;
		assertEquals("canvas", back.getResourceId());
		assertEquals("Check order", back.getShapeById("t1").getProperty("name"));
		// Edge targets are resolved again after the Jackson round trip.
		assertSame(back.getShapeById("t3"), ((Edge) back.getShapeById("f4")).getTarget());
	}

	/** M17 */
	@Test
	public void labelDirtyStatesAreReadSetAndWritten() throws Exception {
		// The input uses unquoted keys and single-quoted strings, which parseJson accepts;
		// labelDirtyStates is keyed by language code, with none standing for the entry without a
		// locale.
		Diagram diagram = DiagramBuilder.parseJson("{resourceId: 'c', language: 'en', stencilset: {namespace: '" + BPMN2_NS + "'},"
				+ " childShapes: [{resourceId: 't1', stencil: {id: 'Task'}, properties: {name: 'Check'}, glossaryLinks: {name: ['glossary://i1']},"
				+ " labelDirtyStates: {de: 'DIRTY', none: 'DIRTY'}}]}");
		Shape t1 = diagram.getShapeById("t1");
		assertEquals(LabelDirtyState.DIRTY, t1.getLabelDirtyState(Locale.GERMAN));
		// The none key is read as the null locale.
		assertEquals(LabelDirtyState.DIRTY, t1.getLabelDirtyState(null));
		t1.setLabelDirtyState(null, LabelDirtyState.WEAK_DIRTY);
		assertEquals(LabelDirtyState.WEAK_DIRTY, t1.getLabelDirtyStates().get(null));
		Shape back = roundTrip(diagram).getShapeById("t1");
		// All states, including the null-locale one changed to WEAK_DIRTY, are written and read
		// back equal.
		assertEquals(t1.getLabelDirtyStatesInternal(), back.getLabelDirtyStatesInternal());
		assertEquals(LabelDirtyState.WEAK_DIRTY, back.getLabelDirtyState(null));
	}

	/** M18 */
	@Test
	public void layersAreSetChangedAndWritten() throws Exception {
		Diagram diagram = orderProcess();
		Shape t1 = diagram.getShapeById("t1");
		t1.setLayers(new HashSet<>(Arrays.asList("review", "draft")));
		// addToLayer returns true only for a new layer, so the second call with print returns
		// false.
		assertTrue(t1.addToLayer("print"));
		assertFalse(t1.addToLayer("print"));
		// removeFromLayer returns true for a layer that was present; afterwards the set holds
		// print and review.
		assertTrue(t1.removeFromLayer("draft"));
		assertEquals(new HashSet<>(Arrays.asList("print", "review")), t1.getLayersReadOnly());
		assertEquals(t1.getLayersReadOnly(), roundTrip(diagram).getShapeById("t1").getLayersReadOnly());
	}

	/** M19 */
	@Test
	public void diagramSettingsAreReadWrittenAndCompared() throws Exception {
		// Orientation, offset and stencilset are read from the JSON, and vertical maps to
		// Orientation.VERTICAL.
		Diagram diagram = DiagramBuilder.parseJson("{resourceId: 'c', stencilset: {url: 'u', namespace: 'ns#'},"
				+ " properties: {name: 'A', orientation: 'vertical'}, offset: {x: 5, y: 7}}");
		assertEquals(Orientation.VERTICAL, diagram.getOrientation());
		// The prefixed orientation key is read as well.
		assertEquals(Orientation.VERTICAL, DiagramBuilder.parseJson("{resourceId: 'c', properties: {'oryx-orientation': 'vertical'}}").getOrientation());
		assertEquals(7.0, diagram.getOffset().getY(), 0);
		diagram.setLinkedObjectsPropertyGroupApplied(LinkedObjectPropertiesGroup.LABEL_ONLY);
		// With only LABEL_ONLY applied, VISUALS is not reported as applied.
		assertFalse(diagram.isLinkedObjectsPropertyGroupApplied(LinkedObjectPropertiesGroup.VISUALS));
		diagram.setLinkedObjectsPropertyGroupApplied(LinkedObjectPropertiesGroup.VISUALS);
		// Applying LABEL_ONLY after VISUALS leaves VISUALS reported as applied, while ALL stays
		// unapplied.
		diagram.setLinkedObjectsPropertyGroupApplied(LinkedObjectPropertiesGroup.LABEL_ONLY);
		assertTrue(diagram.isLinkedObjectsPropertyGroupApplied(LinkedObjectPropertiesGroup.VISUALS));
		assertFalse(diagram.isLinkedObjectsPropertyGroupApplied(LinkedObjectPropertiesGroup.ALL));

		Diagram back = roundTrip(diagram);
		assertEquals(Orientation.VERTICAL, back.getOrientation());
		assertEquals(diagram.getOffset().getX(), back.getOffset().getX(), 0);
		assertEquals(diagram.getOffset().getY(), back.getOffset().getY(), 0);
		// Equality and hash code hold across the round trip, and changing one property afterwards
		// breaks equality.
		assertEquals(diagram, back);
		assertEquals(diagram.hashCode(), back.hashCode());
		back.setProperty("name", "B");
		assertFalse(diagram.equals(back));
	}

	@Test
	public void languageAndDefaultFormatsRoundTrip() throws Exception {
		Diagram diagram = orderProcess();
		diagram.setDefaultLanguage(Locale.GERMAN);
		HashMap<DefaultFormatAttribute, String> formats = new HashMap<>();
		formats.put(DefaultFormatAttribute.BOLD, "true");
		formats.put(DefaultFormatAttribute.FONT_SIZE, "14");
		// Bold and font size 14 are registered for the Task stencil, and the whole collection of
		// default formats is compared with equals after the round trip.
		diagram.addDefaultFormat(new DefaultFormatsPerStencil("Task", formats));
		Diagram back = roundTrip(diagram);
		assertEquals(Locale.GERMAN, back.getDefaultLanguage());
		assertEquals(diagram.getDefaultFormats(), back.getDefaultFormats());
	}
}
