/*
 * Exercises DmnShapeReplacer and EdgeLayouter on small diagrams built from JSON strings. The
 * helpers node, requirement and dmn assemble DMN shape and canvas JSON with single-quoted keys,
 * which org.json accepts, and DiagramBuilder.parseJson turns that JSON into Diagram objects.
 * assertPoint and assertOrthogonal then check absolute corners and docker paths. The replacer
 * tests pair a root diagram that holds a linking shape with a separate linked diagram, and check
 * where the linked content lands. The layouter tests start from the shared order process fixture,
 * connect or bend an edge, and check the resulting dockers.
 */
package com.zenvolor.diagram.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvolor.diagram.TestData;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.DiagramBuilder;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.model.ShapeLink;
import com.zenvolor.diagram.stencilset.StencilSetBuilder;
import com.zenvolor.diagram.stencilset.access.stencils.DMNStencil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.oryxeditor.server.diagram.Point;

/**
 * Replacing DMN linking shapes by the linked diagram's content and laying out edges orthogonally
 * (jobs U3, U4).
 */
public class LayoutTest {

	/**
	 * Model path put into linking shapes' entry property; the first test expects it back as the
	 * model in the entry object of an inserted shape.
	 */
	private static final String MODEL_HREF = "/model/0123456789abcdef0123456789abcdef";

	/**
	 * Bounds are given as upper-left plus width and height, so lowerRight becomes x + w, y + h.
	 * props and out are spliced raw into properties and outgoing, so callers pass ready JSON
	 * fragments such as "'ir1'" or an empty string.
	 */
	private static String node(String id, DMNStencil stencil, int x, int y, int w, int h, String props, String out) {
		return String.format("{'resourceId': '%s', 'stencil': {'id': '%s'}, 'properties': {%s}, 'childShapes': [],"
				+ " 'bounds': {'upperLeft': {'x': %d, 'y': %d}, 'lowerRight': {'x': %d, 'y': %d}}, 'outgoing': [%s]}",
				id, stencil.getId(), props, x, y, x + w, y + h, out);
	}

	/** An information requirement with the given bounds, from the shape listing it to target. */
	private static String requirement(String id, String target, int x1, int y1, int x2, int y2) {
		// Unlike node, bounds come as two corners; the target id is written both into outgoing and
		// target, and the two dockers are always (50,30) and (50,40).
		return String.format("{'resourceId': '%s', 'stencil': {'id': 'InformationRequirement'}, 'properties': {},"
				+ " 'childShapes': [], 'bounds': {'upperLeft': {'x': %d, 'y': %d}, 'lowerRight': {'x': %d, 'y': %d}},"
				+ " 'outgoing': ['%s'], 'target': {'resourceId': '%s'}, 'dockers': [{'x': 50, 'y': 30}, {'x': 50, 'y': 40}]}",
				id, x1, y1, x2, y2, target, target);
	}

	/**
	 * Wraps the shapes in a 1000 by 800 canvas whose stencil set namespace marks it as DMN; the
	 * url stays empty.
	 */
	private static Diagram dmn(String id, String... shapes) throws Exception {
		return DiagramBuilder.parseJson(new JSONObject("{'resourceId': '" + id + "', 'stencil': {'id': 'Diagram'},"
				+ " 'stencilset': {'url': '', 'namespace': 'http://zenvolor.com/stencilsets/dmn-1.0#'}, 'properties': {},"
				+ " 'bounds': {'upperLeft': {'x': 0, 'y': 0}, 'lowerRight': {'x': 1000, 'y': 800}},"
				+ " 'childShapes': [" + String.join(",", shapes) + "]}"));
	}

	private static void assertPoint(double x, double y, Point p) {
		assertEquals(x, p.getX(), 1e-9);
		assertEquals(y, p.getY(), 1e-9);
	}

	private static void assertOrthogonal(List<Point> dockers) {
		for (int i = 1; i < dockers.size(); i++) {
			Point a = dockers.get(i - 1);
			Point b = dockers.get(i);
			// Each consecutive pair of dockers must share x or y, so every segment is horizontal
			// or vertical; equals on the boxed values demands exact equality, with no tolerance.
			assertTrue("segment " + i, a.getX().equals(b.getX()) || a.getY().equals(b.getY()));
		}
	}

	@Test
	public void linkingShapeIsReplacedByTheLinkedDiagramsContent() throws Exception {
		// k1 links to the model holding decision r1, which needs input i1
		Diagram root = dmn("root", node("d1", DMNStencil.DECISION, 100, 100, 100, 80, "", ""),
				node("k1", DMNStencil.DECISION, 300, 100, 100, 80, "'entry': '" + MODEL_HREF + "'", "'ir1'"),
				requirement("ir1", "d1", 200, 140, 300, 140));
		// In the linked diagram i1 (y 50..110) lies above r1 (y 200..280), and ir2 joins them.
		Diagram linked = dmn("risk", node("i1", DMNStencil.INPUT_DATA, 50, 50, 100, 60, "", "'ir2'"),
				node("r1", DMNStencil.DECISION, 50, 200, 100, 80, "", ""),
				requirement("ir2", "r1", 100, 110, 100, 200));

		// The ShapeLink pairs the linking shape in root with the target shape in the linked
		// diagram, and its label becomes the name of the generated group.
		new DmnShapeReplacer().replaceLinkingShapes(root,
				List.of(new ShapeLink(root.getShapeById("k1"), linked.getShapeById("r1"), "Risk model")));

		assertNull(root.getShapeById("k1"));
		// the linked diagram is cropped to a padding of 20, room is made above and left of k1
		// (170 and 20) and r1 takes k1's place
		assertPoint(100, 270, root.getShapeById("d1").getAbsoluteBounds().getUpperLeft());
		Shape r1 = root.getShapeById("r1");
		// r1 sits at (20,170) in the cropped linked diagram, so placing that diagram at k1's
		// original corner (300,100) puts r1 at 320,270.
		assertPoint(320, 270, r1.getAbsoluteBounds().getUpperLeft());
		// i1 keeps its 150 offset above r1 from the linked diagram (y 50 against 200).
		assertPoint(320, 120, root.getShapeById("i1").getAbsoluteBounds().getUpperLeft());
		// Inserted shapes must belong to root, not to the diagram they came from.
		assertSame(root, root.getShapeById("i1").getDiagram());
		// ir1 was outgoing from k1, so its source must now be r1, the shape that took k1's place.
		assertSame(r1, ((Edge) root.getShapeById("ir1")).getSource());
		assertEquals(MODEL_HREF, root.getShapeById("i1").getPropertyJsonObject("entry").getString("model"));

		Shape group = root.getShapeById("group-r1");
		assertEquals("Risk model", group.getProperty("name"));
		// The group covers the cropped linked diagram, 140 by 270 (content 100 by 230 plus 20 on
		// each side), placed at k1's original corner: 300 + 140 = 440 and 100 + 270 = 370.
		assertPoint(300, 100, group.getAbsoluteBounds().getUpperLeft());
		assertPoint(440, 370, group.getAbsoluteBounds().getLowerRight());
	}

	@Test
	public void roomIsMadeBelowTheLinkingShapeForWhatLiesBelowTheTarget() throws Exception {
		// d2 lies right under k1 (y 100..180), starting at y 200.
		Diagram root = dmn("root", node("k1", DMNStencil.DECISION, 300, 100, 100, 80, "'entry': '" + MODEL_HREF + "'", ""),
				node("d2", DMNStencil.DECISION, 300, 200, 100, 80, "", ""));
		Diagram linked = dmn("risk", node("r1", DMNStencil.DECISION, 50, 50, 100, 80, "", ""),
				node("i1", DMNStencil.INPUT_DATA, 50, 200, 100, 80, "", ""));

		new DmnShapeReplacer().replaceLinkingShapes(root,
				List.of(new ShapeLink(root.getShapeById("k1"), linked.getShapeById("r1"), "Risk model")));

		// i1 lands at y 270 to 350; d2 moves down by the 210 below r1's center and by the 20 above it
		assertPoint(320, 270, root.getShapeById("i1").getAbsoluteBounds().getUpperLeft());
		// Cropped, the linked diagram is 270 high and r1's center is at y 60, which leaves 210
		// below it; 200 + 210 + 20 gives 430.
		assertPoint(320, 430, root.getShapeById("d2").getAbsoluteBounds().getUpperLeft());
	}

	@Test
	public void diagonalEdgeIsRoutedOrthogonally() throws Exception {
		// t1 and t2 have different heights, so a direct connection between them would be diagonal.
		Diagram diagram = TestData.orderProcess();
		Edge edge = Edge.connectShapes(diagram.getShapeById("t1"), diagram.getShapeById("t2"), "SequenceFlow");

		EdgeLayouter.layoutEdges(diagram, List.of(edge));

		List<Point> dockers = edge.getAbsoluteDockersReadOnly();
		// More than two dockers means that at least one bend was inserted between the ends.
		assertTrue(dockers.size() > 2);
		assertOrthogonal(dockers);
		// The ends are the absolute centers of t1 (130..230 by 110..190) and t2 (370..470 by
		// 40..120).
		assertPoint(180, 150, dockers.get(0));
		assertPoint(420, 80, dockers.get(dockers.size() - 1));
	}

	@Test
	public void layoutWeightsChooseTheRoute() throws Exception {
		// activities are left on the right and entered on the left
		String set = TestData.read(TestData.BPMN2_STENCILSET);
		// Cuts the stock stencil set JSON just before its layoutRules key and appends a single
		// rule for the ActivitiesMorph role, and the trailing braces close the objects left open
		// by the cut. outs weights only the right side and ins only the left.
		set = set.substring(0, set.indexOf("\"layoutRules\"")) + "'layoutRules': [{'role': 'ActivitiesMorph',"
				+ " 'outs': [{'t': 0, 'r': 2, 'b': 0, 'l': 0}], 'ins': [{'t': 0, 'r': 0, 'b': 0, 'l': 2}]}]}}";
		Diagram diagram = DiagramBuilder.parseJson(TestData.read(TestData.ORDER_PROCESS));
		// The parsed diagram gets the altered stencil set, so the new weights are the ones
		// applied.
		diagram.setStencilset(StencilSetBuilder.parseJson(set));
		Edge edge = Edge.connectShapes(diagram.getShapeById("t1"), diagram.getShapeById("t2"), "SequenceFlow");

		EdgeLayouter.doLayout(edge);

		// t1 ends at x 230 and t2 starts at 370: the edge turns in the middle of the gap
		List<Point> dockers = edge.getAbsoluteDockersReadOnly();
		assertEquals(4, dockers.size());
		// Both bends share x 300 = (230 + 370) / 2 and take their y from t1's center (150) and
		// t2's center (80).
		assertPoint(300, 150, dockers.get(1));
		assertPoint(300, 80, dockers.get(2));
	}

	@Test
	public void edgeWithAlignedEndsBecomesStraight() throws Exception {
		Diagram diagram = TestData.orderProcess();
		Edge f2 = (Edge) diagram.getShapeById("f2");
		// A bend at absolute (250,100) is inserted between f2's two end dockers.
		f2.addDocker(new Point(250, 100), 1);

		EdgeLayouter.doLayout(f2);

		// Both ends of f2 sit at y 150, the centers of t1 and g1, so doLayout drops the bend. The
		// remaining dockers are relative to their shapes: (50,40) is the center of the 100 by 80
		// task and (20,20) the center of the 40 by 40 gateway.
		assertEquals(2, f2.getDockersReadOnly().size());
		assertPoint(50, 40, f2.getDockerAt(0));
		assertPoint(20, 20, f2.getDockerAt(1));
	}
}
