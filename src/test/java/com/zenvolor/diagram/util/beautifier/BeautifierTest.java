/*
 * Runs DiagramBeautifier and DiagramFreeSpaceAdjuster on the order process fixture and on small
 * JSON diagrams. It checks absolute upper-left corners, single dockers and the diagram's
 * lower-right corner. Bend dockers are absolute, while the first and last docker of an edge are
 * relative to the shape they attach to, and several assertions depend on that difference. The
 * RangeContainer tests start from a fully taken span, mark free ranges in it, and let
 * removeFreeRangesFromDiagram close them.
 */
package com.zenvolor.diagram.util.beautifier;

import static org.junit.Assert.assertEquals;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.TestData;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.DiagramBuilder;
import com.zenvolor.diagram.model.Shape;

import org.junit.Test;
import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;

/**
 * Beautifying a BPMN 2 diagram and inserting, removing and cropping free space (jobs U1, U2), on
 * the order process.
 */
public class BeautifierTest {

	private static void assertPoint(double x, double y, Point p) {
		assertEquals(x, p.getX(), 1e-9);
		assertEquals(y, p.getY(), 1e-9);
	}

	/**
	 * Uses absolute bounds, so nested shapes are compared with their parents' offsets added.
	 */
	private static Point upperLeft(Diagram diagram, String id) {
		return diagram.getShapeById(id).getAbsoluteBounds().getUpperLeft();
	}

	/**
	 * Returns the docker as stored on the edge: absolute for bends, relative to the attached shape
	 * for the ends.
	 */
	private static Point docker(Diagram diagram, String id, int index) {
		return diagram.getShapeById(id).getDockerAt(index);
	}

	@Test
	public void beautifyClosesFreeSpaceDownToTheDistance() throws Exception {
		Diagram diagram = TestData.orderProcess();

		// The distance between shapes is 20, and the second argument is passed as null.
		new DiagramBeautifier(20).beautify(diagram, null);

		// half the distance before the first shapes, the distance between neighbours
		assertPoint(10, 105, upperLeft(diagram, "s1"));
		// s1 is 30 wide, so t1 starts at 10 + 30 + 20 = 60; the centers of s1 and t1 line up at y
		// 120.
		assertPoint(60, 80, upperLeft(diagram, "t1"));
		// t1 ends at 160, so g1 starts at 180, and its 40 height puts its center at 120 too.
		assertPoint(180, 100, upperLeft(diagram, "g1"));
		// g1 ends at 220, so t2 starts at 240; y 10 is half the distance from the top.
		assertPoint(240, 10, upperLeft(diagram, "t2"));
		// the bend of "yes" stays above the gateway's center and level with t2's center
		assertPoint(200, 50, docker(diagram, "f3", 1));
		assertPoint(398, 240, diagram.getBounds().getLowerRight());
	}

	@Test
	public void beautifyKeepsLooseEdgeEndsInsideTheDiagram() throws Exception {
		String json = TestData.read(TestData.ORDER_PROCESS);
		// Splices a sequence flow x1 into the fixture's top-level childShapes, just before the
		// last closing bracket. x1 is connected to no shape and lies far from the rest, at
		// 700..800 on y 500.
		json = json.substring(0, json.lastIndexOf(']')) + ", {'resourceId': 'x1', 'stencil': {'id': 'SequenceFlow'},"
				+ " 'properties': {}, 'childShapes': [], 'outgoing': [],"
				+ " 'bounds': {'upperLeft': {'x': 700, 'y': 500}, 'lowerRight': {'x': 800, 'y': 500}},"
				+ " 'dockers': [{'x': 700, 'y': 500}, {'x': 800, 'y': 500}]}]}";
		Diagram diagram = DiagramBuilder.parseJson(json);

		new DiagramBeautifier(20).beautify(diagram, null);

		// each loose end keeps half the distance around it, like a node's border
		assertPoint(408, 250, docker(diagram, "x1", 0));
		assertPoint(428, 250, docker(diagram, "x1", 1));
		// The canvas ends 10 beyond the loose end docker: 428 + 10 and 250 + 10.
		assertPoint(438, 260, diagram.getBounds().getLowerRight());
	}

	@Test
	public void beautifyLeavesOtherNotationsAsTheyAre() throws Exception {
		// Only the namespace is swapped to DMN, so notation alone decides; s1 stays at its
		// original 50,135 and the canvas stays 1500 by 1000.
		Diagram diagram = DiagramBuilder.parseJson(TestData.read(TestData.ORDER_PROCESS)
				.replace("http://b3mn.org/stencilset/bpmn2.0#", "http://zenvolor.com/stencilsets/dmn-1.0#"));

		new DiagramBeautifier(20).beautify(diagram, null);

		assertPoint(50, 135, upperLeft(diagram, "s1"));
		assertPoint(1500, 1000, diagram.getBounds().getLowerRight());
	}

	@Test
	public void addFreeSpaceAtCoordinateMovesShapesAndDockersBeyondIt() throws Exception {
		Diagram diagram = TestData.orderProcess();

		// Inserts 100 of horizontal space at x 300. t2 (370) and e1 (540) move right by 100, while
		// t1 (130) and g1 (280) start before 300 and stay, even though g1 reaches past 300.
		new DiagramFreeSpaceAdjuster().addFreeSpaceAtCoordinate(diagram, 300, 100, Orientation.HORIZONTAL);

		assertPoint(130, 110, upperLeft(diagram, "t1"));
		assertPoint(280, 130, upperLeft(diagram, "g1"));
		assertPoint(470, 40, upperLeft(diagram, "t2"));
		assertPoint(640, 136, upperLeft(diagram, "e1"));
		// bends at or after x 300 go along; end dockers are relative to their shapes
		assertPoint(400, 80, docker(diagram, "f3", 1));
		assertPoint(654, 80, docker(diagram, "f5", 1));
		// f3's end docker is relative to t2, so it stays at t2's center (50,40) although t2 moved.
		assertPoint(50, 40, docker(diagram, "f3", 2));
	}

	@Test
	public void addFreeSpaceAtCoordinateMovesAPoolsContentOnlyWithThePool() throws Exception {
		Diagram diagram = DiagramBuilder.parseJson("{'resourceId': 'c', 'stencil': {'id': 'BPMNDiagram'}, 'properties': {},"
				+ " 'bounds': {'upperLeft': {'x': 0, 'y': 0}, 'lowerRight': {'x': 1000, 'y': 800}}, 'childShapes': ["
				+ "{'resourceId': 'p', 'stencil': {'id': 'Pool'}, 'properties': {}, 'outgoing': [],"
				+ " 'bounds': {'upperLeft': {'x': 300, 'y': 100}, 'lowerRight': {'x': 800, 'y': 300}}, 'childShapes': ["
				+ "{'resourceId': 't', 'stencil': {'id': 'Task'}, 'properties': {}, 'outgoing': [], 'childShapes': [],"
				+ " 'bounds': {'upperLeft': {'x': 50, 'y': 50}, 'lowerRight': {'x': 150, 'y': 130}}}]}]}");

		// Pool p starts at 300, past x 200, so it moves by 100; its task keeps its relative 50,50
		// and so reaches 450,150 only through p's move.
		new DiagramFreeSpaceAdjuster().addFreeSpaceAtCoordinate(diagram, 200, 100, Orientation.HORIZONTAL);

		assertPoint(400, 100, upperLeft(diagram, "p"));
		assertPoint(450, 150, upperLeft(diagram, "t"));
	}

	@Test
	public void addFreeSpaceMovesOnlyWhatStartsInTheArea() throws Exception {
		Diagram diagram = TestData.orderProcess();

		// The area runs from 290,0 to 480,150 and gets 50 of vertical space. t2 (starting at
		// 370,40) moves down to 90 and f3's bend (300,80) moves down to 130.
		new DiagramFreeSpaceAdjuster().addFreeSpace(diagram, new Bounds(new Point(290, 0), new Point(480, 150)), 50,
				Orientation.VERTICAL);

		assertPoint(370, 90, upperLeft(diagram, "t2"));
		assertPoint(300, 130, docker(diagram, "f3", 1));
		// g1 reaches into the area but starts left of it
		assertPoint(280, 130, upperLeft(diagram, "g1"));
		assertPoint(370, 180, upperLeft(diagram, "t3"));
		// f5's bend at x 554 lies right of the area's 480, so it stays.
		assertPoint(554, 80, docker(diagram, "f5", 1));
	}

	@Test
	public void addFreeSpaceTestsAbsolutePositionsAndMovesChildrenOnlyWithTheirParent() throws Exception {
		Diagram diagram = DiagramBuilder.parseJson("{'resourceId': 'c', 'stencil': {'id': 'BPMNDiagram'}, 'properties': {},"
				+ " 'bounds': {'upperLeft': {'x': 0, 'y': 0}, 'lowerRight': {'x': 1000, 'y': 800}}, 'childShapes': ["
				+ "{'resourceId': 'sp', 'stencil': {'id': 'Subprocess'}, 'properties': {}, 'outgoing': [],"
				+ " 'bounds': {'upperLeft': {'x': 100, 'y': 100}, 'lowerRight': {'x': 500, 'y': 400}}, 'childShapes': ["
				+ "{'resourceId': 't', 'stencil': {'id': 'Task'}, 'properties': {}, 'outgoing': [], 'childShapes': [],"
				+ " 'bounds': {'upperLeft': {'x': 50, 'y': 200}, 'lowerRight': {'x': 150, 'y': 280}}}]}]}");
		// One adjuster serves both calls, and the second call works on the diagram as the first
		// left it.
		DiagramFreeSpaceAdjuster adjuster = new DiagramFreeSpaceAdjuster();

		// t starts at (150,300): inside this area, while its parent-relative (50,200) is not
		adjuster.addFreeSpace(diagram, new Bounds(new Point(120, 250), new Point(1000, 800)), 30, Orientation.VERTICAL);
		// Only t moves by 30, because its absolute start 150,300 is in the area while sp's 100,100
		// is not.
		assertPoint(150, 330, upperLeft(diagram, "t"));
		// This area covers everything. sp moves by 30 and t moves only along with sp, not a second
		// time, so t ends another 30 lower at 360.
		adjuster.addFreeSpace(diagram, new Bounds(new Point(0, 0), new Point(1000, 800)), 30, Orientation.VERTICAL);
		assertPoint(100, 130, upperLeft(diagram, "sp"));
		assertPoint(150, 360, upperLeft(diagram, "t"));
	}

	@Test
	public void cropDiagramLeavesOnlyThePaddingAroundTheShapes() throws Exception {
		Diagram diagram = TestData.orderProcess();

		new DiagramFreeSpaceAdjuster().cropDiagram(diagram, 20);

		// Everything shifts by -30 in x and -20 in y, so the minimum corner 50,40 lands on 20,20;
		// t2 goes from 370,40 to 340,20 and f3's bend from 300,80 to 270,60.
		assertPoint(20, 115, upperLeft(diagram, "s1"));
		assertPoint(340, 20, upperLeft(diagram, "t2"));
		assertPoint(270, 60, docker(diagram, "f3", 1));
		// shapes span x 50..568 and y 40..260
		assertPoint(558, 260, diagram.getBounds().getLowerRight());
	}

	@Test
	public void removeFreeRangesShiftsShapesAndShrinksThoseAroundARange() throws Exception {
		Diagram diagram = TestData.orderProcess();
		// The whole span 0..1500 starts out taken, and addFreeRange then marks parts of it free.
		RangeContainer ranges = new RangeContainer(0, 1500, RangeContainer.Type.TAKEN);
		ranges.addFreeRange(90, 120);
		// inside t1 (x 130..230), left of its center
		ranges.addFreeRange(150, 170);

		// Each coordinate shifts left by the free length before it. s1 (50..80) has none; t1 (130)
		// moves by 30; g1 (280) and f3's bend (300) move by 50. t1 contains the 20 long range
		// 150..170 and shrinks from 100 to 80.
		new DiagramFreeSpaceAdjuster().removeFreeRangesFromDiagram(diagram, ranges, Orientation.HORIZONTAL);

		Shape t1 = diagram.getShapeById("t1");
		assertPoint(50, 135, upperLeft(diagram, "s1"));
		assertPoint(100, 110, t1.getAbsoluteBounds().getUpperLeft());
		assertEquals(80, t1.getAbsoluteBounds().getWidth(), 1e-9);
		assertPoint(230, 130, upperLeft(diagram, "g1"));
		// dockers on t1 right of the removed range keep their place on t1's content
		assertPoint(30, 40, docker(diagram, "f2", 0));
		assertPoint(30, 40, docker(diagram, "f1", 1));
		assertPoint(250, 80, docker(diagram, "f3", 1));
		// 1500 minus the 50 of free space.
		assertEquals(1450, diagram.getWidth(), 1e-9);
	}

	@Test
	public void removeFreeRangesMovesDockersOfChildrenByTheirOwnFreeSpace() throws Exception {
		StringBuilder json = new StringBuilder("{'resourceId': 'c', 'stencil': {'id': 'BPMNDiagram'}, 'properties': {},"
				+ " 'bounds': {'upperLeft': {'x': 0, 'y': 0}, 'lowerRight': {'x': 1000, 'y': 800}}, 'childShapes': ["
				+ "{'resourceId': 'sp', 'stencil': {'id': 'Subprocess'}, 'properties': {}, 'outgoing': [],"
				+ " 'bounds': {'upperLeft': {'x': 100, 'y': 100}, 'lowerRight': {'x': 800, 'y': 400}}, 'childShapes': [");
		// The free range 50..100 lies left of sp (100), so sp moves left by 50.
		RangeContainer ranges = new RangeContainer(0, 1500, RangeContainer.Type.TAKEN);
		ranges.addFreeRange(50, 100);
		// tasks t1..t3 at x 200, 400 and 600 in sp, each after a free range and with one inside
		for (int i = 1; i <= 3; i++) {
			json.append("{'resourceId': 't" + i + "', 'stencil': {'id': 'Task'}, 'properties': {}, 'childShapes': [],"
					+ " 'outgoing': [" + (i < 3 ? "'f" + i + "'" : "") + "], 'bounds': {'upperLeft': {'x': " + (i * 200 - 100)
					+ ", 'y': 50}, 'lowerRight': {'x': " + (i * 200) + ", 'y': 130}}},");
			// In absolute terms task i spans i*200 to i*200 + 100. A 30 long free range ends
			// exactly at its left edge, and a 10 long one lies 80..90 into it, right of the
			// dockers at relative x 30.
			ranges.addFreeRange(i * 200 - 30, i * 200);
			ranges.addFreeRange(i * 200 + 80, i * 200 + 90);
		}
		for (int i = 1; i <= 2; i++) {
			// Flow fi runs from ti to t(i+1) inside sp, with both end dockers at relative 30,40 on
			// their tasks.
			json.append("{'resourceId': 'f" + i + "', 'stencil': {'id': 'SequenceFlow'}, 'properties': {}, 'childShapes': [],"
					+ " 'outgoing': ['t" + (i + 1) + "'], 'target': {'resourceId': 't" + (i + 1) + "'},"
					+ " 'bounds': {'upperLeft': {'x': 0, 'y': 0}, 'lowerRight': {'x': 0, 'y': 0}},"
					+ " 'dockers': [{'x': 30, 'y': 40}, {'x': 30, 'y': 40}]},");
		}
		// Closes sp's childShapes, sp, the canvas's childShapes and the canvas.
		Diagram diagram = DiagramBuilder.parseJson(json.append("]}]}").toString());

		new DiagramFreeSpaceAdjuster().removeFreeRangesFromDiagram(diagram, ranges, Orientation.HORIZONTAL);

		// no free space lies between a task's upper-left and its dockers, whatever moves first
		for (int i = 1; i <= 2; i++) {
			assertPoint(30, 40, docker(diagram, "f" + i, 0));
			assertPoint(30, 40, docker(diagram, "f" + i, 1));
		}
		// t1 at absolute 200 loses the 50 before sp and the 30 just before itself, giving 120; y
		// is sp's 100 plus 50.
		assertPoint(120, 150, upperLeft(diagram, "t1"));
	}

	@Test
	public void freeRangeFromTheMinimumOverTwoRangesLeavesNoEmptyRange() throws Exception {
		RangeContainer ranges = new RangeContainer(0, 100, RangeContainer.Type.TAKEN);
		ranges.addFreeRange(50, 60);
		// The second range overlaps the first, so the free parts merge into 0..60; one taken
		// range, 60..100, remains, and the free sum is 60.
		ranges.addFreeRange(0, 55);

		assertEquals(1, ranges.getTakenRanges().size());
		assertEquals(60, ranges.getSumOfFreeRanges(), 1e-9);
	}

	@Test
	public void removeFreeRangesPullsBothEndDockersInsideARangeToItsStart() throws Exception {
		Diagram diagram = TestData.orderProcess();
		RangeContainer ranges = new RangeContainer(0, 1500, RangeContainer.Type.TAKEN);
		// around t1's center (x 180), where f1 ends and f2 starts
		ranges.addFreeRange(170, 190);

		new DiagramFreeSpaceAdjuster().removeFreeRangesFromDiagram(diagram, ranges, Orientation.HORIZONTAL);

		// f2's start and f1's end sit at relative x 50 (absolute 180), inside the removed range,
		// so both are pulled to its start 170, which is relative 40 on t1 (130).
		assertPoint(40, 40, docker(diagram, "f2", 0));
		assertPoint(40, 40, docker(diagram, "f1", 1));
	}
}
