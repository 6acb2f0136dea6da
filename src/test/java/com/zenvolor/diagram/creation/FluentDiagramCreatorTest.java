/*
 * Exercises the fluent diagram creator against BPMN 2 stencils by building small diagrams through
 * chained calls and checking the resulting shapes, edges, dockers and labels. Most tests start
 * from newCreator, which fixes SequenceFlow as the connection type, and place 100 x 80 tasks
 * through the task helper, whose coordinates give the node's center. The creator keeps a cursor, a
 * focused node and a work context between calls, so the order of the chained calls decides where
 * each node lands, what its parent is and what it connects to.
 */
package com.zenvolor.diagram.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zenvolor.diagram.TestData;
import com.zenvolor.diagram.creation.impl.FluentDiagramCreatorImpl;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.oryxeditor.server.diagram.Point;
import org.oryxeditor.server.diagram.label.HorizontalAlign;
import org.oryxeditor.server.diagram.label.LabelSettings;
import org.oryxeditor.server.diagram.label.VerticalAlign;

/**
 * Tests the generic fluent diagram creator (jobs C1 to C8) with BPMN 2 stencils.
 */
public class FluentDiagramCreatorTest {

	/**
	 * Without setConnectionType the creator has no edge stencil, which
	 * connectingWithoutConnectionTypeFails relies on.
	 */
	private static FluentDiagramCreator newCreator() {
		return FluentDiagramCreatorFactory.create(StencilsetInfos.BPMN2_0)
				.setConnectionType(Bpmn2Stencil.SEQUENCE_FLOW);
	}

	/** Creates a 100 x 80 task centered at (x, y), labelled and marked with label. */
	private static FluentDiagramCreator task(FluentDiagramCreator creator, String label, double x, double y) {
		// atPosition places the node's center, so (200, 150) gives the upper left (150, 110); the
		// label also works as a marker, which is why getMarkedShape(label) finds these tasks later
		// without a mark call.
		return creator.createNode(Bpmn2Stencil.TASK).withSize(100, 80).atPosition(x, y).withLabel(label).insert();
	}

	private static void assertUpperLeft(double x, double y, Shape shape) {
		// Bounds are compared as stored on the shape, which for a nested node are relative to its
		// parent, as the inner task in workContextIsDefaultParent shows.
		assertEquals(new Point(x, y), shape.getBounds().getUpperLeft());
	}

	/**
	 * Both ends are checked for identity rather than equality, and the stencil is compared by its
	 * id string.
	 */
	private static void assertConnects(Shape source, Shape target, Bpmn2Stencil stencil, Edge edge) {
		assertSame(source, edge.getSource());
		assertSame(target, edge.getTarget());
		assertEquals(stencil.getId(), edge.getStencilId());
	}

	@Test
	public void buildsDiagramWithNodes() {
		// No edge is created here, so the creator needs no connection type.
		Diagram diagram = task(FluentDiagramCreatorFactory.create(StencilsetInfos.BPMN2_0), "Check", 200, 150)
				.getDiagram();

		assertEquals("BPMNDiagram", diagram.getStencilId());
		assertEquals(1, diagram.getChildShapesReadOnly().size());
		Shape task = diagram.getChildShapesReadOnly().get(0);
		assertEquals("Task", task.getStencilId());
		assertEquals("Check", task.getProperty("name"));
		// The center (200, 150) minus half of 100 x 80 gives the upper left (150, 110).
		assertUpperLeft(150, 110, task);
		assertEquals(100, task.getWidth(), 0);
	}

	@Test
	public void connectsNodesInTwoStepsOneStepAndDetailed() {
		FluentDiagramCreator creator = task(task(newCreator(), "A", 100, 100), "B", 300, 100);
		Shape a = creator.getMarkedShape("A");
		Shape b = creator.getMarkedShape("B");

		// Three ways to connect: connect().fromMarker().toMarker() links two existing nodes;
		// connect().fromMarker("B") on a node being built links B to it when it is inserted;
		// createConnection() opens an edge builder whose withLabel and mark apply to the edge, and
		// its connect() returns to the node, which becomes the edge's source.
		creator.connect().fromMarker("A").toMarker("B")
				.createNode(Bpmn2Stencil.END_NONE_EVENT).connect().fromMarker("B").insert()
				.createNode(Bpmn2Stencil.TASK).createConnection().toMarker("A").withLabel("back").mark("loop").connect()
				.insert();

		Diagram diagram = creator.getDiagram();
		List<Edge> edges = diagram.getAllEdges();
		assertEquals(3, edges.size());
		// Nodes come back in insertion order A, B, end event, unnamed task, so index 2 is the end
		// event and index 3 the new task.
		List<Node> nodes = diagram.getAllNodes();
		assertConnects(a, b, Bpmn2Stencil.SEQUENCE_FLOW, edges.get(0));
		assertConnects(b, nodes.get(2), Bpmn2Stencil.SEQUENCE_FLOW, edges.get(1));
		assertConnects(nodes.get(3), a, Bpmn2Stencil.SEQUENCE_FLOW, edges.get(2));
		assertEquals("back", edges.get(2).getProperty("name"));
		assertSame(edges.get(2), creator.getMarkedShape("loop"));
		// source docker at the source's relative center, target docker at the target's
		assertEquals(new Point(50, 40), edges.get(0).getDockerAt(0));
		// Both ends read (50, 40), half of the 100 x 80 task size, because each docker is stored
		// in its own shape's coordinates.
		assertEquals(new Point(50, 40), edges.get(0).getDockerAt(1));
	}

	@Test
	public void connectingWithoutConnectionTypeFails() {
		FluentDiagramCreator creator = task(task(FluentDiagramCreatorFactory.create(StencilsetInfos.BPMN2_0),
				"A", 100, 100), "B", 300, 100);

		// The lambda covers the whole connect chain, and the next assertion checks that no partial
		// edge was left in the diagram.
		assertThrows(IllegalStateException.class, () -> creator.connect().fromMarker("A").toMarker("B"));
		assertTrue(creator.getDiagram().getAllEdges().isEmpty());
	}

	@Test
	public void connectingFocusedNodeToUnknownMarkerCreatesNoEdge() {
		// connectFocusedNodeWith is only on the implementation class, hence the cast; the focused
		// node is B, the task inserted last.
		FluentDiagramCreatorImpl creator = (FluentDiagramCreatorImpl) task(task(newCreator(), "A", 100, 100),
				"B", 300, 100);

		// An unknown marker makes the call add nothing rather than throw.
		creator.connectFocusedNodeWith("nowhere");
		assertTrue(creator.getDiagram().getAllEdges().isEmpty());

		// With a known marker the focused node B becomes the source and the marked node A the
		// target.
		creator.connectFocusedNodeWith("A");
		assertConnects(creator.getMarkedShape("B"), creator.getMarkedShape("A"), Bpmn2Stencil.SEQUENCE_FLOW,
				creator.getDiagram().getAllEdges().get(0));
	}

	@Test
	public void steersCursorAndFocus() throws Exception {
		// The parsed order process supplies shapes whose resource ids focusShape can address.
		FluentDiagramCreator creator = FluentDiagramCreatorFactory.create(TestData.orderProcess());

		// t1 spans (130,110)-(230,190): focusing it moves the cursor to its center (180,150)
		creator.focusShape("t1").createNode(Bpmn2Stencil.TASK).withSize(100, 80).placeBelow(150).mark("below")
				.insert().markFocusedNode("focused").focusPreviousNode().markFocusedNode("previous")
				.moveTo(500, 500).move(10, 0).moveHorizontally(5).moveVertically(-5)
				.createNode(Bpmn2Stencil.TASK).withSize(100, 80).mark("moved").insert();

		// placeBelow(150) puts the new center 150 below t1's center (180, 150), at (180, 300), so
		// a 100 x 80 task has upper left (130, 260).
		assertUpperLeft(130, 260, creator.getMarkedShape("below"));
		// Inserting moves the focus to the new node, so markFocusedNode right after insert marks
		// it.
		assertSame(creator.getMarkedShape("below"), creator.getMarkedShape("focused"));
		// focusPreviousNode returns to t1, the node focused before the insertion.
		assertEquals("t1", creator.getMarkedShape("previous").getResourceId());
		// The cursor goes to (500, 500), then (510, 500), (515, 500) and (515, 495); centering a
		// 100 x 80 task there gives (465, 455).
		assertUpperLeft(465, 455, creator.getMarkedShape("moved"));
	}

	@Test
	public void placeRelativeAddsThePointToTheFocusedCenter() {
		FluentDiagramCreator creator = task(newCreator(), "A", 200, 100).createNode(Bpmn2Stencil.TASK)
				.withSize(40, 40).placeRelative(new Point(0, 150)).mark("n").insert();

		// A's center (200, 100) plus (0, 150) is (200, 250); a 40 x 40 node centered there has
		// upper left (180, 230).
		assertUpperLeft(180, 230, creator.getMarkedShape("n"));
	}

	@Test
	public void workContextIsDefaultParent() {
		FluentDiagramCreator creator = newCreator();
		// The subprocess goes into the diagram, the starting work context, and is marked so that
		// workIn can address it.
		Diagram diagram = creator.createNode(Bpmn2Stencil.SUBPROCESS).withSize(400, 300).atPosition(300, 300)
				.mark("sub").insert().getDiagram();

		// workIn makes the marked shape the default parent, workInDiagram makes the diagram the
		// parent again, and focusMarkedShape refocuses inner across contexts.
		creator.workIn("sub").createNode(Bpmn2Stencil.TASK).withSize(100, 80).mark("inner").insert()
				.workInDiagram().createNode(Bpmn2Stencil.TASK).mark("outer").insert()
				.focusMarkedShape("inner").markFocusedNode("refocused");

		Shape sub = creator.getMarkedShape("sub");
		assertSame(sub, creator.getMarkedShape("inner").getParent());
		// a new work context resets the cursor to its origin
		assertUpperLeft(-50, -40, creator.getMarkedShape("inner"));
		// outer has no size or position of its own and still lands in the diagram, showing that
		// workInDiagram restored the parent.
		assertSame(diagram, creator.getMarkedShape("outer").getParent());
		assertSame(creator.getMarkedShape("inner"), creator.getMarkedShape("refocused"));
		// focusing a shape in another context makes its parent the work context
		creator.createNode(Bpmn2Stencil.TASK).mark("sibling").insert();
		// The sibling is created without asChildOf, so its parent comes only from the work context
		// set by focusing inner.
		assertSame(sub, creator.getMarkedShape("sibling").getParent());
	}

	@Test
	public void positionsLabelOnEachSide() {
		// Each side method of the label positioner adds one label setting and returns to the node
		// builder; revealNode hands back the node so its settings can be read.
		Shape task = newCreator().createNode(Bpmn2Stencil.TASK).withSize(100, 80)
				.positionLabel().top().positionLabel().bottom().positionLabel().left().positionLabel().right()
				.revealNode();

		List<LabelSettings> settings = task.getLabelSettings();
		assertEquals(4, settings.size());
		// Each label sits 5 units outside the 100 x 80 box in the task's own coordinates: top at
		// (50, -5) aligned to its bottom, bottom at (50, 85), left at (-5, 40) right-aligned,
		// right at (105, 40) left-aligned.
		assertLabel(50, -5, HorizontalAlign.CENTER, VerticalAlign.BOTTOM, settings.get(0));
		assertLabel(50, 85, HorizontalAlign.CENTER, VerticalAlign.TOP, settings.get(1));
		assertLabel(-5, 40, HorizontalAlign.RIGHT, VerticalAlign.MIDDLE, settings.get(2));
		assertLabel(105, 40, HorizontalAlign.LEFT, VerticalAlign.MIDDLE, settings.get(3));
	}

	private static void assertLabel(double x, double y, HorizontalAlign horizontal, VerticalAlign vertical,
			LabelSettings settings) {
		assertEquals(new Point(x, y), settings.getPosition());
		assertEquals(horizontal, settings.getAlignHorizontal());
		assertEquals(vertical, settings.getAlignVertical());
		// Every generated setting refers to the text element of the name property.
		assertEquals("text_name", settings.getReference());
	}

	@Test
	public void linksNodeToDiagramAndDictionaryItem() {
		// withDiagramLink writes the entry property; withLabelAndItemLink writes the name and
		// records the item id as a glossary link for name.
		Shape task = newCreator().createNode(Bpmn2Stencil.TASK).withDiagramLink("diagram-7")
				.withLabelAndItemLink("Order", "item-3").revealNode();

		assertEquals("diagram-7", task.getProperty("entry"));
		assertEquals("Order", task.getProperty("name"));
		assertEquals(Arrays.asList("item-3"), task.getGlossaryIdsForProperty("name"));
	}

	@Test
	public void usesPluggedInPolicies() {
		List<String> events = new ArrayList<>();
		FluentDiagramCreator creator = FluentDiagramCreatorFactory.create(StencilsetInfos.BPMN2_0);
		// The provider ignores setConnectionType and decides per edge from the target's stencil
		// id, giving MessageFlow for a pool target and SequenceFlow otherwise.
		creator.setConnectionTypeProvider(new ConnectionTypeProvider() {
			public void setConnectionType(StencilInfo type) {
			}

			public StencilInfo determineConnectionType(Shape source, Shape target) {
				return Bpmn2Stencil.POOL.equals(target.getStencilId()) ? Bpmn2Stencil.MESSAGE_FLOW
						: Bpmn2Stencil.SEQUENCE_FLOW;
			}
		}).setDockerCreator((edge, type) -> {
			// The docker creator adds two fixed points, and the later assertion expects exactly
			// these on the edge.
			edge.addDocker(new Point(1, 1));
			edge.addDocker(new Point(2, 2));
		}).setEdgeFilter(edges -> Collections.emptyList());
		creator.addNodeCreationListener(new NodeCreationListener() {
			public void nodeWillBeInserted(Node node, FluentNodeCreator nodeCreator) {
				// Logs whether the node has a parent yet: before insertion it has none, afterwards
				// it has one, as the expected event list shows.
				events.add("will " + node.getStencilId() + " " + (node.getParent() == null));
			}

			public void nodeInserted(Node node) {
				events.add("did " + node.getStencilId() + " " + (node.getParent() == null));
			}
		});

		task(creator, "A", 100, 100).createNode(Bpmn2Stencil.POOL).withSize(600, 200).atPosition(400, 400)
				.mark("P").insert().connect().fromMarker("A").toMarker("P");

		Edge edge = creator.getDiagram().getAllEdges().get(0);
		assertEquals("MessageFlow", edge.getStencilId());
		assertEquals(Arrays.asList(new Point(1, 1), new Point(2, 2)), edge.getDockersReadOnly());
		// One will/did pair per node in insertion order; creating the edge adds no listener
		// events.
		assertEquals(Arrays.asList("will Task true", "did Task false", "will Pool true", "did Pool false"), events);
	}

	@Test
	public void growsAutoExpandingContainers() {
		// Only subprocesses are listed, so the pool created below is not auto-expanding.
		FluentDiagramCreator creator = newCreator()
				.setAutoExpandingShapes(Arrays.<StencilInfo>asList(Bpmn2Stencil.SUBPROCESS));
		creator.createNode(Bpmn2Stencil.SUBPROCESS).withBounds(0, 0, 200, 100).mark("sub").insert()
				.createNode(Bpmn2Stencil.POOL).withBounds(0, 300, 200, 400).mark("pool").insert()
				.createNode(Bpmn2Stencil.TASK).asChildOf("sub").withBounds(150, 20, 250, 100).insert()
				.createNode(Bpmn2Stencil.TASK).asChildOf("pool").withBounds(150, 20, 250, 100).insert();

		// child lower right (250,100) plus padding 40 beyond a 200 x 100 subprocess
		assertEquals(290, creator.getMarkedShape("sub").getWidth(), 0);
		// The height follows the same rule: the child's bottom at 100 plus padding 40 gives 140.
		assertEquals(140, creator.getMarkedShape("sub").getHeight(), 0);
		// The pool holds an equally large child that reaches past its 200 width, but it is not
		// auto-expanding and keeps that width.
		assertEquals(200, creator.getMarkedShape("pool").getWidth(), 0);
	}

	@Test
	public void layoutGivesEdgesOrthogonalDockers() throws Exception {
		FluentDiagramCreator creator = task(task(newCreator(), "A", 100, 100), "B", 400, 300)
				.connect().fromMarker("A").toMarker("B");

		// layoutDiagram takes the parsed stencil set and returns the laid-out diagram.
		Edge edge = creator.layoutDiagram(TestData.bpmn2StencilSet()).getAllEdges().get(0);

		List<Point> dockers = edge.getAbsoluteDockersReadOnly();
		// More than two dockers means the layout inserted bends between the two ends.
		assertTrue(dockers.size() > 2);
		// The first and last absolute dockers are the centers of A at (100, 100) and B at (400,
		// 300).
		assertEquals(new Point(100, 100), dockers.get(0));
		assertEquals(new Point(400, 300), dockers.get(dockers.size() - 1));
		for (int i = 1; i < dockers.size(); i++) {
			Point from = dockers.get(i - 1);
			Point to = dockers.get(i);
			// Each consecutive pair must share x or y, so every segment is horizontal or vertical.
			assertTrue("segment " + i, from.getX().equals(to.getX()) || from.getY().equals(to.getY()));
		}
	}
}
