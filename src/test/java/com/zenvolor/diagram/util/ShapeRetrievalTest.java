/*
 * Checks ShapeRetrievalUtil, ShapeUtil, ShapeLinkUtil and CustomAttributeExtractor against the
 * order process fixture and against POOL, a pool with nested lanes and two tasks. Lookups by name,
 * type, container and absolute area are compared through ids, which reduces shapes to resource ids
 * in iteration order. pairs turns extracted meta attributes into a sorted map and asserts that no
 * key repeats. The link tests read a model id from the entry property both in its object form and
 * as a plain href string.
 */
package com.zenvolor.diagram.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvolor.diagram.TestData;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.DiagramBuilder;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.util.exchange.export.ExportMetaDataExchange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Tests of shape retrieval, model links and custom attributes (jobs U9 to U11).
 */
public class ShapeRetrievalTest {

	/**
	 * Model id that is substituted for HEX in POOL and expected back from getLinkedModelId.
	 */
	private static final String HEX = "0123456789abcdef0123456789abcdef";

	/** Pool p > lane l1 > sub-lane l2 > task a; task b in l1, linking to other models. */
	private static final String POOL = """
			{"resourceId": "canvas", "stencil": {"id": "BPMNDiagram"},
			 "stencilset": {"url": "", "namespace": "http://b3mn.org/stencilset/bpmn2.0#"},
			 "properties": {"name": "Pay", "meta-area": "Sales"},
			 "bounds": {"upperLeft": {"x": 0, "y": 0}, "lowerRight": {"x": 1000, "y": 1000}},
			 "childShapes": [{"resourceId": "p", "stencil": {"id": "Pool"}, "properties": {"name": "P"},
			  "bounds": {"upperLeft": {"x": 0, "y": 0}, "lowerRight": {"x": 600, "y": 400}},
			  "childShapes": [{"resourceId": "l1", "stencil": {"id": "Lane"}, "properties": {"name": "L1"},
			   "bounds": {"upperLeft": {"x": 30, "y": 0}, "lowerRight": {"x": 600, "y": 400}},
			   "childShapes": [{"resourceId": "l2", "stencil": {"id": "Lane"}, "properties": {"name": "L2"},
			    "bounds": {"upperLeft": {"x": 30, "y": 0}, "lowerRight": {"x": 570, "y": 200}},
			    "childShapes": [{"resourceId": "a", "stencil": {"id": "Task"},
			     "properties": {"name": "Pay", "meta-owner": "Ann", "meta-cost": "5", "entry": {"model": "/model/HEX", "shape": "sid-9"}},
			     "bounds": {"upperLeft": {"x": 100, "y": 50}, "lowerRight": {"x": 200, "y": 130}}, "childShapes": []}]},
			   {"resourceId": "b", "stencil": {"id": "Task"}, "properties": {"name": "Bill", "entry": "https://host/model/HEX/info"},
			    "bounds": {"upperLeft": {"x": 100, "y": 250}, "lowerRight": {"x": 200, "y": 330}}, "childShapes": []}]}]}]}
			""".replace("HEX", HEX);

	// --- U9 ---

	@Test
	public void findsAndFiltersShapesOfTheOrderProcess() throws Exception {
		Diagram d = TestData.orderProcess();
		// The name "Ship order" resolves to the node t2.
		assertSame(d.getShapeById("t2"), ShapeRetrievalUtil.findNodeByName("Ship order", d));
		// findShapeByName also matches the diagram itself, which carries the process name.
		assertSame(d, ShapeRetrievalUtil.findShapeByName("Order process", d));
		assertEquals(List.of("t1", "t2", "t3"), ids(ShapeRetrievalUtil.getAllNodesOfType(d, Bpmn2Stencil.TASK)));
		// From gateway g1, only tasks reached over its outgoing flows count: t2 and t3, not t1
		// before it.
		assertEquals(List.of("t2", "t3"), ids(ShapeRetrievalUtil.getAllOutgoingNodesOfType(d.getShapeById("g1"), Bpmn2Stencil.TASK)));
		List<Shape> top = new ArrayList<>(d.getChildShapesReadOnly());
		// filterForShapesMatching takes the stencil id as a string rather than as a stencil
		// constant.
		assertEquals(List.of("t1", "t2", "t3"), ids(ShapeUtil.filterForShapesMatching("Task", top)));
		// The fixture has twelve top-level shapes, nodes and flows together, and only three of
		// them are tasks.
		assertEquals(12, top.size());
	}

	@Test
	public void findEdgeByNamesRespectsDirectionOnlyForDirectedEdges() throws Exception {
		Diagram d = TestData.orderProcess();
		// f2 runs from "Check order" to "Order ok?", so the reversed lookup on the next line finds
		// nothing for a directed sequence flow.
		assertEquals("f2", ShapeRetrievalUtil.findEdgeBy("Check order", "Order ok?", Bpmn2Stencil.SEQUENCE_FLOW, d).getResourceId());
		assertNull(ShapeRetrievalUtil.findEdgeBy("Order ok?", "Check order", Bpmn2Stencil.SEQUENCE_FLOW, d));
		// An undirected association from t2 ("Ship order") to t3 ("Reject order") is found even
		// when the names are given in reverse order.
		Edge assoc = Edge.connectShapes(d.getShapeById("t2"), d.getShapeById("t3"), "Association_Undirected");
		assertSame(assoc, ShapeRetrievalUtil.findEdgeBy("Reject order", "Ship order", Bpmn2Stencil.ASSOCIATION_UNDIRECTED, d));
	}

	@Test
	public void nestedShapesAreFoundByTheirNearestContainersAndAbsoluteBounds() throws Exception {
		Diagram d = DiagramBuilder.parseJson(POOL);
		Shape a = d.getShapeById("a");
		// The nearest lane wins: a sits in l2, which itself sits in l1.
		assertEquals("l2", ShapeRetrievalUtil.getParentLaneOf(a).getResourceId());
		assertEquals("p", ShapeRetrievalUtil.getParentPoolOf(a).getResourceId());
		// getParentOfType walks up from l2 and stops at the first Lane, l1.
		assertEquals("l1", new ShapeUtil().getParentOfType(d.getShapeById("l2"), "Lane").getResourceId());
		// a lies at 160,50..260,130 absolute
		assertEquals(List.of("a"), ids(ShapeRetrievalUtil.getAllNodesCompletelyInsideAbsoluteBounds(150., 270., 40., 140., d)));
		assertEquals(List.of("a"), ids(ShapeRetrievalUtil.getAllNodesWhereCenterIsInsideAbsoluteBounds(150., 270., 40., 140., d)));
	}

	// --- U10 ---

	@Test
	public void readsModelAndShapeLinkFromEntryObject() throws Exception {
		// a's entry is an object that holds a model path and a shape id; the model id is read out
		// of the path.
		Shape a = DiagramBuilder.parseJson(POOL).getShapeById("a");
		assertTrue(ShapeLinkUtil.hasModelLink(a));
		assertEquals(HEX, ShapeLinkUtil.getLinkedModelId(a));
		assertEquals("sid-9", ShapeLinkUtil.getLinkedShapeId(a));
	}

	@Test
	public void readsModelLinkFromPlainHrefAndNothingWithoutLink() throws Exception {
		Diagram d = DiagramBuilder.parseJson(POOL);
		Shape b = d.getShapeById("b");
		// b's entry is a plain URL string. The model id is still found in its path, and with no
		// shape id present the result is an empty string.
		assertEquals(HEX, ShapeLinkUtil.getLinkedModelId(b));
		assertEquals("", ShapeLinkUtil.getLinkedShapeId(b));
		Shape lane = d.getShapeById("l1");
		// A lane without an entry has no link, and its shape id falls back to an empty string
		// rather than null.
		assertFalse(ShapeLinkUtil.hasModelLink(lane));
		assertEquals("", ShapeLinkUtil.getLinkedShapeId(lane));
	}

	// --- U11 ---

	@Test
	public void extractsMetaAttributesWithoutPrefix() throws Exception {
		Diagram d = DiagramBuilder.parseJson(POOL);
		// Only properties prefixed meta- are kept, with the prefix dropped; name and entry are
		// left out.
		assertEquals(Map.of("owner", "Ann", "cost", "5"), pairs(CustomAttributeExtractor.extract(d.getShapeById("a"))));
		// Extracting by stencil type collects from every task, but b has no meta properties, so
		// only a's pairs appear.
		assertEquals(Map.of("owner", "Ann", "cost", "5"), pairs(CustomAttributeExtractor.extract(d, Bpmn2Stencil.TASK)));
		// Adding the diagram stencil also brings in the canvas's meta-area, as area.
		assertEquals(Map.of("owner", "Ann", "cost", "5", "area", "Sales"),
				pairs(CustomAttributeExtractor.extract(d, Bpmn2Stencil.TASK, Bpmn2Stencil.BPMN_DIAGRAM)));
	}

	/**
	 * Collects the key/value pairs into a TreeMap. It asserts the sizes match, because a repeated
	 * key would make the map smaller than the list.
	 */
	private static Map<String, String> pairs(List<ExportMetaDataExchange> list) {
		Map<String, String> map = new TreeMap<>();
		for (ExportMetaDataExchange e : list) {
			map.put(e.getKey(), e.getValue());
		}
		assertEquals(list.size(), map.size());
		return map;
	}

	/**
	 * Keeps the collection's iteration order, so list assertions on the result also check order.
	 */
	private static List<String> ids(Collection<? extends Shape> shapes) {
		List<String> ids = new ArrayList<>();
		for (Shape s : shapes) {
			ids.add(s.getResourceId());
		}
		return ids;
	}
}
