/*
 * Builds BPMN 2 diagrams through the facade's typed create methods and checks bounds, stencil ids
 * and the kind of each flow. The facade creates nodes centered at its cursor with default sizes
 * per stencil (30 x 30 start event, 150 x 50 task, 40 x 40 gateway in these cases) and picks the
 * edge stencil from the pair of shapes it connects. Shapes are looked up by marker or by label
 * through the underlying diagram creator.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.zenvolor.diagram.creation.FluentDiagramCreator;
import com.zenvolor.diagram.creation.FluentDiagramCreatorFactory;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;

import java.util.List;

import org.junit.Test;
import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;

/**
 * Tests the BPMN 2 creator facade: flow elements, artifacts and flows (C9), pools and lanes (C10).
 */
public class Bpmn2FacadeTest {

	private static Shape marked(Bpmn2DiagramCreatorFacade bpmn, String marker) {
		return bpmn.revealDiagramCreator().getMarkedShape(marker);
	}

	private static void assertBounds(double x1, double y1, double x2, double y2, Shape shape) {
		Bounds bounds = shape.getBounds();
		assertEquals(new Point(x1, y1), bounds.getUpperLeft());
		assertEquals(new Point(x2, y2), bounds.getLowerRight());
	}

	private static void assertFlow(String stencil, Shape source, Shape target, Edge edge) {
		assertEquals(stencil, edge.getStencilId());
		assertSame(source, edge.getSource());
		assertSame(target, edge.getTarget());
	}

	@Test
	public void buildsProcessWithFlowsArtifactsAndData() {
		Bpmn2DiagramCreatorFacade bpmn = FluentDiagramCreatorFactory.createBpmnCreator();
		// Each moveHorizontally(150) shifts the cursor right before the next create, so the
		// centers run (100, 100), (250, 100) and (400, 100); each connect().fromMarker links the
		// named node to the node being created.
		bpmn.moveTo(100, 100).createStart().mark("start").insert()
				.moveHorizontally(150).createTask().withLabel("Check").connect().fromMarker("start").insert()
				.moveHorizontally(150).createExclusiveDatabasedGateway().mark("gw").connect().fromMarker("Check")
				.insert()
				.moveHorizontally(150).createEndWithTrigger().forTermination().mark("end").createConnection()
				.fromMarker("gw").withLabel("yes").connect().insert()
				.createTextAnnotation().withLabel("Note").mark("note").connect().fromMarker("Check").insert()
				.createDataObject().mark("data").connect().toMarker("Check").insert()
				.createSubprocessCollappsedWithEvent().forTimer().mark("sub").insert();

		Diagram diagram = bpmn.revealDiagramCreator().getDiagram();
		// A 30 x 30 start event centered at (100, 100) spans (85, 85) to (115, 115); the 150 x 50
		// task at (250, 100) spans (175, 75) to (325, 125); the 40 x 40 gateway at (400, 100)
		// spans (380, 80) to (420, 120).
		assertBounds(85, 85, 115, 115, marked(bpmn, "start"));
		assertBounds(175, 75, 325, 125, marked(bpmn, "Check"));
		assertBounds(380, 80, 420, 120, marked(bpmn, "gw"));
		// forTermination turns the end event with trigger into the terminate end stencil.
		assertEquals("EndTerminateEvent", marked(bpmn, "end").getStencilId());
		// forTimer on the collapsed subprocess writes Timer into its startevent property.
		assertEquals("Timer", marked(bpmn, "sub").getProperty("startevent"));
		assertEquals(150, marked(bpmn, "sub").getWidth(), 0);
		List<Edge> edges = diagram.getAllEdges();
		assertEquals(5, edges.size());
		assertFlow("SequenceFlow", marked(bpmn, "start"), marked(bpmn, "Check"), edges.get(0));
		assertFlow("SequenceFlow", marked(bpmn, "Check"), marked(bpmn, "gw"), edges.get(1));
		assertFlow("SequenceFlow", marked(bpmn, "gw"), marked(bpmn, "end"), edges.get(2));
		assertEquals("yes", edges.get(2).getProperty("name"));
		// A flow into a text annotation becomes an undirected association rather than a sequence
		// flow.
		assertFlow("Association_Undirected", marked(bpmn, "Check"), marked(bpmn, "note"), edges.get(3));
		// an edge into a text annotation docks at its left side
		assertEquals(new Point(1, 30), edges.get(3).getDockerAt(1));
		// A data object linked to a task gives a directed association from the data object to the
		// task.
		assertFlow("Association_Unidirectional", marked(bpmn, "data"), marked(bpmn, "Check"), edges.get(4));
	}

	@Test
	public void flowsToPoolsAreMessageFlows() {
		Bpmn2DiagramCreatorFacade bpmn = FluentDiagramCreatorFactory.createBpmnCreator();
		// The task sits at the cursor's starting point, and each pool is placed 300 further down.
		bpmn.createTask().withLabel("Send").insert()
				.moveVertically(300).createPool().mark("pool").connect().fromMarker("Send").insert()
				.moveVertically(300).createPoolCollapsed().mark("collapsed").insert()
				.connect().fromMarker("collapsed").toMarker("Send");

		List<Edge> edges = bpmn.revealDiagramCreator().getDiagram().getAllEdges();
		// Both flows touch a pool, one as target and one as source, and both come out as message
		// flows.
		assertFlow("MessageFlow", marked(bpmn, "Send"), marked(bpmn, "pool"), edges.get(0));
		assertFlow("MessageFlow", marked(bpmn, "collapsed"), marked(bpmn, "Send"), edges.get(1));
	}

	@Test
	public void focusReturnsToFlowNodeAfterArtifact() {
		Bpmn2DiagramCreatorFacade bpmn = FluentDiagramCreatorFactory.createBpmnCreator();
		// Artifacts do not take the focus: after the annotation is inserted, placeRight(300) still
		// measures from A's center (100, 100), giving B's center (400, 100) and, at 150 x 50, the
		// box (325, 75) to (475, 125).
		bpmn.moveTo(100, 100).createTask().withLabel("A").insert()
				.createTextAnnotation().placeBelow(200).insert()
				.createTask().withLabel("B").placeRight(300).insert();

		// B is placed relative to A, not to the annotation
		assertBounds(325, 75, 475, 125, marked(bpmn, "B"));
	}

	@Test
	public void poolWithLanesStacksLanesAndGrows() {
		Bpmn2DiagramCreatorFacade bpmn = FluentDiagramCreatorFactory.createBpmnCreator();
		// withLanes creates one lane per name, and each name then works as a marker.
		bpmn.moveTo(400, 100).createPool().withSize(600, 100).mark("pool").withLanes("Sales", "Shipping").insert();

		Shape pool = marked(bpmn, "pool");
		assertEquals(2, pool.getChildShapesReadOnly().size());
		// Lanes start 30 in from the pool's left edge and span the rest of its 600 width; each
		// lane is 150 high and they stack, so the pool, first (100, 50) to (700, 150), grows to a
		// height of 300 and ends at (700, 350).
		assertBounds(30, 0, 600, 150, marked(bpmn, "Sales"));
		assertBounds(30, 150, 600, 300, marked(bpmn, "Shipping"));
		assertBounds(100, 50, 700, 350, pool);

		// a task beyond the lane's right and lower edge (padding 40) grows lane and pool
		bpmn.workIn("Sales").createTask().atPosition(600, 140).insert();

		// The task, 150 x 50 centered at (600, 140) in lane coordinates, reaches (675, 165); with
		// padding 40 the lane becomes 715 wide and 205 high, ending at 30 + 715 = 745. Shipping
		// moves down to start at 205, and the pool ends at (100 + 745, 50 + 355) = (845, 405).
		assertBounds(100, 50, 845, 405, pool);
		assertBounds(30, 0, 745, 205, marked(bpmn, "Sales"));
		assertBounds(30, 205, 745, 355, marked(bpmn, "Shipping"));
	}

	@Test
	public void laneCreatedByPoolMarker() {
		Bpmn2DiagramCreatorFacade bpmn = FluentDiagramCreatorFactory.createBpmnCreator();
		// A lane added with asChildOf on a pool gets the same 150 height as lanes from withLanes,
		// and the pool grows to fit just that lane: 50 + 150 = 200.
		bpmn.moveTo(400, 100).createPool().withSize(600, 100).mark("pool").insert()
				.createLane().asChildOf("pool").withLabel("Sales").insert();

		Shape pool = marked(bpmn, "pool");
		assertSame(pool, marked(bpmn, "Sales").getParent());
		assertBounds(30, 0, 600, 150, marked(bpmn, "Sales"));
		assertBounds(100, 50, 700, 200, pool);
	}

	@Test
	public void laneNeedsPoolParent() {
		Bpmn2DiagramCreatorFacade bpmn = FluentDiagramCreatorFactory.createBpmnCreator();
		FluentDiagramCreator creator = bpmn.createTask().withLabel("T").insert().revealDiagramCreator();

		// A lane with no pool parent, whether none at all or a task, is rejected with
		// IllegalStateException somewhere in its chain, and the node count shows that no lane was
		// left behind.
		assertThrows(IllegalStateException.class, () -> bpmn.createLane().withLabel("L").insert());
		assertThrows(IllegalStateException.class, () -> bpmn.createLane().asChildOf("T").insert());
		assertEquals(1, creator.getDiagram().getAllNodes().size());
	}
}
