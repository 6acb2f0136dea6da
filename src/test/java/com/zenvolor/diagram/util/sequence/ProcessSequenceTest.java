/*
 * Drives BpmnProcessSequenceOrganizer, PerProcessBpmnProcessSequenceOrganizer,
 * ShapeToPartialProcessClassifier and ProcessShapeLoopCounter over the order process fixture and
 * over small diagrams built by bpmn. bpmn turns a compact string of nodes and flows into org.json
 * objects. Each node becomes a 100 by 80 box named after its id, under the canvas or a given
 * parent. Each flow becomes a SequenceFlow edge, listed in its source's outgoing and placed beside
 * the source. Results are compared as resource id lists through ids, so order matters except where
 * a test converts them to a set.
 */
package com.zenvolor.diagram.util.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zenvolor.diagram.TestData;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.DiagramBuilder;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Tests of the process utilities: sequence organizers, partial-process classifier and loop counter
 * (jobs U5 to U8).
 */
public class ProcessSequenceTest {

	/**
	 * Stencil id of every flow built here, and the edge type the organizers are told to follow.
	 */
	private static final String FLOW = "SequenceFlow";

	// --- U5 ---

	@Test
	public void orderProcessIsSequencedWithBothBranchesBeforeTheEnd() throws Exception {
		Diagram d = TestData.orderProcess();
		// With false, unconnected nodes are left out of the sequence and reported separately, as
		// the unconnected test shows.
		BpmnProcessSequenceOrganizer pso = new BpmnProcessSequenceOrganizer(d, FLOW, false);
		// Both branches of the gateway, t2 and t3, come before the end event e1.
		assertEquals(Arrays.asList("s1", "t1", "g1", "t2", "t3", "e1"), ids(pso.getSequentializedNodes()));
		assertTrue(pso.getUnconnectedNodes().isEmpty());
	}

	@Test
	public void loopBackNeitherRepeatsNorLosesNodes() throws Exception {
		Diagram d = orderProcessWithLoopFromRejectToCheck();
		// The added flow from t3 to t1 closes a cycle, yet each node still appears exactly once.
		List<Node> seq = new BpmnProcessSequenceOrganizer(d, FLOW, false).getSequentializedNodes();
		assertEquals(Arrays.asList("s1", "t1", "g1", "t2", "t3", "e1"), ids(seq));
	}

	@Test
	public void unconnectedNodeIsReportedOrAppended() throws Exception {
		// x has no flows at all.
		Diagram d = bpmn("s1:StartNoneEvent:0:0 t1:Task:200:0 x:Task:200:300", "s1>t1");
		BpmnProcessSequenceOrganizer pso = new BpmnProcessSequenceOrganizer(d, FLOW, false);
		assertEquals(Arrays.asList("s1", "t1"), ids(pso.getSequentializedNodes()));
		assertEquals(Arrays.asList("x"), ids(pso.getUnconnectedNodes()));
		// With true, the unconnected node is appended after the connected sequence instead.
		assertEquals(Arrays.asList("s1", "t1", "x"),
				ids(new BpmnProcessSequenceOrganizer(d, FLOW, true).getSequentializedNodes()));
	}

	@Test
	public void parallelJoinWaitsForBothBranchesAndSplitsAgainInOrder() throws Exception {
		// p2 joins a and b, then splits again into c (upper) and x (lower)
		Diagram d = bpmn("s1:StartNoneEvent:0:0 p1:ParallelGateway:100:0 b:Task:200:200 a:Task:200:0"
				+ " p2:ParallelGateway:400:0 x:Task:500:200 c:Task:500:0",
				"s1>p1 p1>b p1>a a>p2 b>p2 p2>x p2>c");
		// p2 is listed only after both a and b. The upper branches a and c come first, although b,
		// x and their flows are declared earlier.
		assertEquals(Arrays.asList("s1", "p1", "a", "b", "p2", "c", "x"),
				ids(new BpmnProcessSequenceOrganizer(d, FLOW, false).getSequentializedNodes()));
	}

	@Test
	public void boundaryEventOfAMergeIsFollowedFirst() throws Exception {
		Diagram d = bpmn("s:StartNoneEvent:0:0 g:ParallelGateway:100:0 T1:Task:200:0 T2:Task:200:200 M:Task:400:0"
				+ " be:IntermediateErrorEvent:450:60 H:Task:500:300 endH:EndNoneEvent:700:300 U:Task:600:0"
				+ " end1:EndNoneEvent:800:0 L:Task:600:200 end2:EndNoneEvent:800:200",
				"s>g g>T1 g>T2 T1>M T2>M be>H H>endH M>U U>end1 M>L L>end2");
		// be is given M as incoming, so after M the organizer follows be, H and endH before M's
		// flow successors U and L.
		d.getShapeById("be").setIncomingsAndUpdateTheirOutgoings(Arrays.asList(d.getShapeById("M")));
		assertEquals(Arrays.asList("s", "g", "T1", "T2", "M", "be", "H", "endH", "U", "end1", "L", "end2"),
				ids(new BpmnProcessSequenceOrganizer(d, FLOW, false).getSequentializedNodes()));
	}

	@Test
	public void subprocessChildrenFollowTheSubprocess() throws Exception {
		Diagram d = subprocessDiagram();
		// The subprocess's children s2, x and e2 come right after sp and before e1, which follows
		// sp on the outer level.
		assertEquals(Arrays.asList("s1", "t", "sp", "s2", "x", "e2", "e1"),
				ids(new BpmnProcessSequenceOrganizer(d, FLOW, false).getSequentializedNodes()));
	}

	@Test
	public void mergeThatNeverCompletesFailsFastUnlessAppending() throws Exception {
		// y waits for x, but x lies on a cycle without a start
		Diagram d = bpmn("s1:StartNoneEvent:0:0 y:Task:200:0 x:Task:200:300 z:Task:400:300",
				"s1>y x>y x>z z>x");
		// With false, the merge y never gets all its inputs, and the organizer throws
		// IllegalStateException.
		assertThrows(IllegalStateException.class,
				() -> new BpmnProcessSequenceOrganizer(d, FLOW, false).getSequentializedNodes());
		// With true, s1 comes first and the other three nodes are appended once each, in an order
		// the test does not fix.
		List<String> all = ids(new BpmnProcessSequenceOrganizer(d, FLOW, true).getSequentializedNodes());
		assertEquals(Arrays.asList("s1"), all.subList(0, 1));
		assertEquals(new HashSet<>(Arrays.asList("s1", "x", "y", "z")), new HashSet<>(all));
		assertEquals(4, all.size());
	}

	// --- U6 ---

	@Test
	public void perProcessOrganizerNumbersTableShapesAndWritesGatewayTexts() throws Exception {
		Diagram d = TestData.orderProcess();
		PerProcessBpmnProcessSequenceOrganizer org = new PerProcessBpmnProcessSequenceOrganizer(d);
		// Results requested before classify throw IllegalStateException, so classify must come
		// first.
		assertThrows(IllegalStateException.class, org::getSequentializedNodesPerProcess);
		org.classify();
		assertEquals(1, org.getSequentializedNodesPerProcess().size());
		// Start and end events are kept out of the numbered sequence and returned in separate
		// lists.
		assertEquals(Arrays.asList("t1", "g1", "t2", "t3"), ids(org.getSequentializedNodesPerProcess().get(0)));
		// A number is the process index and the position, both counted from 1: t2 is third in
		// process 1.
		assertEquals("1.3", org.getStringifiedNumberForShapeInTable(d.getShapeById("t2")));
		// s1 has no table number and gets null.
		assertEquals(null, org.getStringifiedNumberForShapeInTable(d.getShapeById("s1")));
		// For g1, each flow label is quoted and followed by a tab-indented jump text with its
		// target's number: "yes" to t2 (1.3) and "no" to t3 (1.4).
		assertEquals("\n\"yes\":\n\tgehe zu 1.3\n\"no\":\n\tgehe zu 1.4",
				org.getStringifiedXorStatementForShapeInTable(d.getShapeById("g1")));
		assertEquals(Arrays.asList("s1"), ids(org.getStartEventListsPerProcess().get(0)));
		assertEquals(Arrays.asList("e1"), ids(org.getEndEventListsPerProcess().get(0)));
	}

	@Test
	public void subprocessGetsItsOwnNumbering() throws Exception {
		Diagram d = subprocessDiagram();
		PerProcessBpmnProcessSequenceOrganizer org = new PerProcessBpmnProcessSequenceOrganizer(d);
		org.classify();
		// The subprocess's children form a second process, numbered 2, while sp itself stays in
		// process 1 at position 2.
		assertEquals(Arrays.asList(Arrays.asList("t", "sp"), Arrays.asList("x")),
				Arrays.asList(ids(org.getSequentializedNodesPerProcess().get(0)),
						ids(org.getSequentializedNodesPerProcess().get(1))));
		assertEquals("1.2", org.getStringifiedNumberForShapeInTable(d.getShapeById("sp")));
		assertEquals("2.1", org.getStringifiedNumberForShapeInTable(d.getShapeById("x")));
		assertEquals(Arrays.asList("s2"), ids(org.getStartEventListsPerProcess().get(1)));
	}

	// --- U7 ---

	@Test
	public void unconnectedFragmentsBecomeTwoPartialProcesses() throws Exception {
		Diagram d = bpmn("a:Task:0:0 b:Task:200:0 c:Task:0:300 e:Task:200:300", "a>b c>e");
		// Two fragments with no flow between them get two distinct partial process numbers.
		Map<Shape, Integer> map = new ShapeToPartialProcessClassifier(new BpmnProcessClassificationHelper())
				.generateShapeMapping(d);
		assertEquals(map.get(d.getShapeById("a")), map.get(d.getShapeById("b")));
		assertEquals(map.get(d.getShapeById("c")), map.get(d.getShapeById("e")));
		assertNotEquals(map.get(d.getShapeById("a")), map.get(d.getShapeById("c")));
		assertEquals(2, new HashSet<>(map.values()).size());
	}

	@Test
	public void flowAcrossLanesStaysInOnePartialProcess() throws Exception {
		// p holds lanes l1 and l2, with a in l1 and b in l2; the flow a>b is placed in l1, its
		// source's parent.
		Diagram d = bpmn("p:Pool:0:0 l1:Lane:30:0:p l2:Lane:30:200:p a:Task:10:10:l1 b:Task:10:10:l2", "a>b");
		Map<Shape, Integer> map = new ShapeToPartialProcessClassifier(new BpmnProcessClassificationHelper())
				.generateShapeMapping(d);
		assertEquals(map.get(d.getShapeById("a")), map.get(d.getShapeById("b")));
		// The pool does not share the tasks' partial process number.
		assertNotEquals(map.get(d.getShapeById("p")), map.get(d.getShapeById("a")));
	}

	// --- U8 ---

	@Test
	public void loopCounterCountsTheLoopBack() throws Exception {
		Diagram d = orderProcessWithLoopFromRejectToCheck();
		BpmnProcessClassificationHelper helper = new BpmnProcessClassificationHelper();
		// Counts loops reached from s1. The map can hold zero counts, so only non-zero counts are
		// compared.
		Map<Shape, Integer> loops = new ProcessShapeLoopCounter(helper)
				.countLoopsToShapes(Collections.singletonList(d.getShapeById("s1")), d);
		Map<String, Integer> nonZero = new HashMap<>();
		loops.forEach((s, n) -> {
			if (n != 0) {
				nonZero.put(s.getResourceId(), n);
			}
		});
		// Only t1, where the loop from t3 comes back in, counts one.
		assertEquals(Collections.singletonMap("t1", 1), nonZero);
	}

	// --- helpers ---

	private static Diagram orderProcessWithLoopFromRejectToCheck() throws Exception {
		Diagram d = TestData.orderProcess();
		// Adds a flow from t3 ("Reject order") back to t1 ("Check order"), closing a loop through
		// g1.
		Edge.connectShapes(d.getShapeById("t3"), d.getShapeById("t1"), FLOW);
		return d;
	}

	/** s1 -> t -> sp (s2 -> x -> e2) -> e1 */
	private static Diagram subprocessDiagram() throws Exception {
		return bpmn("s1:StartNoneEvent:0:0 t:Task:100:0 sp:Subprocess:200:0 e1:EndNoneEvent:700:0"
				+ " s2:StartNoneEvent:10:10:sp x:Task:100:10:sp e2:EndNoneEvent:300:10:sp",
				"s1>t t>sp sp>e1 s2>x x>e2");
	}

	/**
	 * Builds a BPMN 2 diagram from nodes "id:Stencil:x:y[:parentId]" (100x80 each, bounds relative
	 * to the parent) and flows "source>target"; a flow lies in its source's parent.
	 */
	private static Diagram bpmn(String nodes, String flows) throws Exception {
		// A 2000 by 2000 canvas holds everything. byId maps ids to JSON objects, and parentOf maps
		// each node id to the object whose childShapes hold it.
		JSONObject canvas = shape("canvas", "BPMNDiagram", 0, 0, 2000, 2000);
		canvas.put("stencilset", new JSONObject().put("url", "").put("namespace", "http://b3mn.org/stencilset/bpmn2.0#"));
		Map<String, JSONObject> byId = new HashMap<>();
		Map<String, JSONObject> parentOf = new HashMap<>();
		byId.put("canvas", canvas);
		for (String n : nodes.split(" ")) {
			// The fields are id, stencil, x, y and an optional fifth field, the parent id.
			String[] p = n.split(":");
			int x = Integer.parseInt(p[2]);
			int y = Integer.parseInt(p[3]);
			// The canvas is the default parent. A named parent must be declared earlier in the
			// string, since the lookup only sees nodes already added.
			JSONObject parent = byId.get(p.length > 4 ? p[4] : "canvas");
			JSONObject s = shape(p[0], p[1], x, y, x + 100, y + 80);
			parent.getJSONArray("childShapes").put(s);
			byId.put(p[0], s);
			parentOf.put(p[0], parent);
		}
		int i = 0;
		for (String f : flows.split(" ")) {
			String[] p = f.split(">");
			// Flows are numbered f1, f2 and so on in the order given, with empty bounds; the
			// pre-increment makes the first one f1.
			JSONObject e = shape("f" + ++i, FLOW, 0, 0, 0, 0);
			e.put("target", new JSONObject().put("resourceId", p[1])).getJSONArray("outgoing").put(p[1]);
			// Both dockers sit at 50,40, the center of a 100 by 80 node, relative to the source
			// and the target.
			e.put("dockers", new JSONArray().put(new JSONObject().put("x", 50).put("y", 40))
					.put(new JSONObject().put("x", 50).put("y", 40)));
			byId.get(p[0]).getJSONArray("outgoing").put(e.getString("resourceId"));
			// The flow goes into its source's parent, so flows inside a subprocess stay inside it.
			parentOf.get(p[0]).getJSONArray("childShapes").put(e);
		}
		return DiagramBuilder.parseJson(canvas);
	}

	/**
	 * Each shape's name equals its id, and the empty childShapes and outgoing arrays are there for
	 * bpmn to fill later.
	 */
	private static JSONObject shape(String id, String stencil, int x1, int y1, int x2, int y2) throws Exception {
		return new JSONObject().put("resourceId", id).put("stencil", new JSONObject().put("id", stencil))
				.put("properties", new JSONObject().put("name", id))
				.put("bounds", new JSONObject().put("upperLeft", new JSONObject().put("x", x1).put("y", y1))
						.put("lowerRight", new JSONObject().put("x", x2).put("y", y2)))
				.put("childShapes", new JSONArray()).put("outgoing", new JSONArray());
	}

	private static List<String> ids(Collection<? extends Shape> shapes) {
		List<String> ids = new ArrayList<>();
		for (Shape s : shapes) {
			ids.add(s.getResourceId());
		}
		return ids;
	}
}
