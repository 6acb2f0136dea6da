/*
 * Exercises the in-memory diagram model. Shapes are created, attached with addChildShape and
 * connected through the Edge factories or connectToNode, then queried, moved, resized, deleted,
 * hidden and morphed. Several tests start from TestData.orderProcess, whose nodes e1, g1, s1 and
 * t1 to t3 and edges f1 to f6 give fixed ids and coordinates; the rest build small diagrams with
 * the node helper. Results are compared through the string helpers, so the order of collections
 * and the identity of Point objects don't matter.
 */
package com.zenvolor.diagram.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvolor.diagram.TestData;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.util.ShapeNameAlphanumericComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.NullArgumentException;
import org.junit.Test;
import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;

/**
 * Building, walking, moving and deleting shapes of the diagram model (jobs M6 to M10, M20).
 */
public class ShapeModelTest {

	/**
	 * Sorts the ids before joining them, so assertions don't depend on the order in which a
	 * collection returns its shapes.
	 */
	private static String ids(Collection<? extends Shape> shapes) {
		return shapes.stream().map(Shape::getResourceId).sorted().collect(Collectors.joining(","));
	}

	private static String xy(Point p) {
		return p.getX() + "," + p.getY();
	}

	private static String box(Shape s) {
		return xy(s.getBounds().getUpperLeft()) + "-" + xy(s.getBounds().getLowerRight());
	}

	/**
	 * Every node made here is a Task with a 100 by 80 box whose upper left is x,y; it is added to
	 * parent before being returned.
	 */
	private static Node node(Shape parent, String id, double x, double y) {
		Node n = new Node(id, "Task");
		n.setBounds(new Bounds(new Point(x, y), new Point(x + 100, y + 80)));
		parent.addChildShape(n);
		return n;
	}

	@Test
	public void buildDiagramAndConnectShapes() {
		Diagram d = new Diagram("d", "BPMNDiagram");
		Node a = node(d, "a", 0, 0);
		Node b = node(d, "b", 200, 0);
		// Both edges become children of the diagram. Each end docker is the centre of its 100 by
		// 80 node in that node's own coordinates, which is why b at 200,0 still gives 50,40.
		Edge e = Edge.connectShapes(a, b, "SequenceFlow");
		Edge back = b.connectToNode(a);

		assertEquals(ids(List.of(e, back)), ids(d.getAllEdges()));
		assertSame(d, e.getParent());
		assertEquals("SequenceFlow", e.getStencilId());
		assertSame(a, e.getSource());
		assertSame(b, e.getTarget());
		assertEquals(List.of(e), a.getOutgoingEdgesReadOnly());
		assertEquals(List.of(e), b.getIncomingEdgesReadOnly());
		assertEquals("50.0,40.0 50.0,40.0", xy(e.getDockerAt(0)) + " " + xy(e.getDockerAt(1)));
		assertSame(a, back.getTarget());
	}

	@Test
	public void connectShapesWithNullShapeThrowsBeforeCreatingEdge() {
		Diagram d = new Diagram("d");
		Node a = node(d, "a", 0, 0);
		try {
			Edge.connectShapes(a, null, "SequenceFlow");
			fail("null target accepted");
		} catch (NullArgumentException expected) {
		}
		try {
			Edge.connectNodes(null, a);
			fail("null source accepted");
		} catch (NullArgumentException expected) {
		}
		// The null argument is rejected before any edge exists: the diagram holds no edges
		// afterwards, and a has no links in either direction.
		assertTrue(d.getAllEdges().isEmpty());
		assertEquals(0, a.getNumOutgoings() + a.getNumIncomings());
	}

	@Test
	public void findShapesAndWalkTheGraph() throws Exception {
		Diagram d = TestData.orderProcess();
		Node t1 = (Node) d.getShapeById("t1");
		Node g1 = (Node) d.getShapeById("g1");

		assertEquals("e1,g1,s1,t1,t2,t3", ids(d.getAllNodes()));
		assertEquals("f1,f2,f3,f4,f5,f6", ids(d.getAllEdges()));
		assertEquals("f3,f4", ids(g1.getOutgoingEdgesReadOnly()));
		assertEquals("f2", ids(g1.getIncomingEdgesReadOnly()));
		// getConnectingEdge is directional, looking for an edge from this node to the argument, so
		// t1 to g1 gives f2 while g1 to t1 gives nothing.
		assertEquals("f2", t1.getConnectingEdge(g1).getResourceId());
		assertNull(g1.getConnectingEdge(t1));
		assertEquals("t1,t2,t3", ids(d.getShapesByStencilInfos(List.of(Bpmn2Stencil.TASK))));
		assertTrue(((Edge) d.getShapeById("f1")).crossesRectangle(t1.getAbsoluteBounds()));
		assertFalse(((Edge) d.getShapeById("f5")).crossesRectangle(t1.getAbsoluteBounds()));
	}

	@Test
	public void containedEdgesAndEdgesLeadingOutsideOfAContainer() {
		Diagram d = new Diagram("d");
		Node sub = node(d, "sub", 0, 0);
		Node a = node(sub, "a", 10, 10);
		Node b = node(sub, "b", 50, 10);
		Node c = node(d, "c", 300, 0);
		Edge inner = a.connectToNode(b);
		Edge out = b.connectToNode(c);

		// The contained edges of sub include out, whose target c lies outside sub, and
		// leadsOutside tells the two edges apart; both are still parented by the diagram.
		assertEquals(ids(List.of(inner, out)), ids(sub.getContainedEdges()));
		assertFalse(sub.leadsOutside(inner));
		assertTrue(sub.leadsOutside(out));
		assertSame(d, inner.getParent());
	}

	@Test
	public void moveAndResizeShapesAndDockers() throws Exception {
		Diagram d = TestData.orderProcess();
		Node t2 = (Node) d.getShapeById("t2");
		Edge f3 = (Edge) d.getShapeById("f3");

		assertEquals("300.0,150.0", xy(f3.getAbsoluteDockerAt(0)));
		assertEquals("420.0,80.0", xy(f3.getAbsoluteDockerAt(2)));
		assertEquals("300.0,80.0", xy(f3.getCenterAlongEdge()));
		assertEquals("300.0,115.0", xy(f3.getCenterOfMiddleSegment()));

		// Each step keeps or sets the size as shown: moving to 400,50 and then by 10,10 gives
		// 410,60, and centring on 500,300 gives 450,260. Growing to 200 by 100 keeps that corner,
		// and shrinking back around the centre 550,310 gives 500,270 to 600,350.
		t2.moveTo(400, 50);
		t2.moveBy(10, 10);
		assertEquals("410.0,60.0-510.0,140.0", box(t2));
		t2.centerMoveTo(500, 300);
		assertEquals("450.0,260.0-550.0,340.0", box(t2));
		t2.resizeWithFixedUpperLeft(200, 100);
		assertEquals("450.0,260.0-650.0,360.0", box(t2));
		t2.resizeWithFixedCenter(100, 80);
		assertEquals("500.0,270.0-600.0,350.0", box(t2));
		// the connected end follows the moved target, the free middle docker stays
		assertEquals("550.0,310.0", xy(f3.getAbsoluteDockerAt(2)));

		// Moving the edge shifts the free middle docker from 300,80 to 310,80. The first docker
		// stays at 20,20 because it is held relative to the source g1, whose upper left is 280,130
		// (300,150 minus 20,20).
		f3.moveBy(10, 0);
		assertEquals("310.0,80.0", xy(f3.getDockerAt(1)));
		assertEquals("20.0,20.0", xy(f3.getDockerAt(0)));
		f3.moveFirstDockerTo(0, 0);
		f3.moveLastDockerBy(0, -40);
		// First docker 0,0 is g1's corner 280,130, and the last docker drops from 550,310 to
		// 550,270. The edge's bounds are the box around all three dockers: x runs from 280 to 550,
		// and y from 80 (the middle docker) to 270.
		assertEquals("280.0,130.0 550.0,270.0", xy(f3.getAbsoluteDockerAt(0)) + " " + xy(f3.getAbsoluteDockerAt(2)));
		assertEquals("280.0,80.0-550.0,270.0", box(f3));
	}

	@Test
	public void deleteKeepsAttachedEdgesUnlessDeletedToo() throws Exception {
		Diagram d = TestData.orderProcess();
		Node t1 = (Node) d.getShapeById("t1");
		Edge f1 = (Edge) d.getShapeById("f1");
		// Deleting a node leaves its edges in the diagram: f1 stays, loses its target and is still
		// an outgoing of s1.
		t1.delete();
		assertNull(d.getShapeById("t1"));
		assertSame(d, f1.getParent());
		assertNull(f1.getTarget());
		assertTrue(d.getShapeById("s1").getOutgoingsReadOnly().contains(f1));
		assertNull(((Node) d.getShapeById("s1")).getConnectingEdge((Node) d.getShapeById("g1")));

		Node g1 = (Node) d.getShapeById("g1");
		// Only through deleteAttachedEdges do g1's edges f2, f3 and f4 go as well, which also
		// empties t2's incomings.
		g1.deleteAttachedEdges();
		g1.delete();
		assertEquals("f1,f5,f6", ids(d.getAllEdges()));
		assertTrue(d.getShapeById("t2").getIncomingsReadOnly().isEmpty());
	}

	@Test
	public void deletingAContainerRemovesItsContentFromTheDiagram() {
		Diagram d = new Diagram("d");
		Node sub = node(d, "sub", 0, 0);
		Node a = node(sub, "a", 10, 10);
		node(a, "inner", 0, 0);
		Node c = node(d, "c", 300, 0);
		// Deleting sub removes its nested content down to inner and detaches a from its parent,
		// leaving only c.
		sub.delete();
		assertEquals("c", ids(d.getAllNodes()));
		assertEquals(List.of(c), d.getChildShapesReadOnly());
		assertNull(a.getParent());
	}

	@Test
	public void hideRemovesTheNodeWithItsEdges() throws Exception {
		Diagram d = TestData.orderProcess();
		Node g1 = (Node) d.getShapeById("g1");
		// Unlike delete, hide takes the node's edges with it; hideAttachedEdges removes only the
		// edges and keeps the node in the diagram.
		g1.hide();
		assertEquals("e1,s1,t1,t2,t3", ids(d.getAllNodes()));
		assertEquals("f1,f5,f6", ids(d.getAllEdges()));
		assertTrue(d.getShapeById("t1").getOutgoingsReadOnly().isEmpty());

		Node t2 = (Node) d.getShapeById("t2");
		t2.hideAttachedEdges();
		assertEquals("f1,f6", ids(d.getAllEdges()));
		assertSame(d, t2.getParent());
	}

	@Test
	public void morphToAnotherStencilKeepsIdAndProperties() throws Exception {
		Diagram d = TestData.orderProcess();
		Node t1 = (Node) d.getShapeById("t1");
		// Morphing swaps the stencil and the stencil info, but the same object stays under the
		// same id with its properties and edges.
		t1.morphTo(d.getStencilset().getStencil("Subprocess"));
		assertEquals("Subprocess", t1.getStencilId());
		assertEquals("Subprocess", t1.getStencil().getId());
		assertSame(t1, d.getShapeById("t1"));
		assertEquals("Check order", t1.getProperty("name"));
		assertEquals("Look at the order", t1.getProperty("documentation"));
		assertEquals("f2", ids(t1.getOutgoingEdgesReadOnly()));
		assertEquals(Bpmn2Stencil.SUBPROCESS, t1.getStencilInfo());
	}

	@Test
	public void smallHelpersSortShapesAndCompareLinks() throws Exception {
		Diagram d = TestData.orderProcess();
		List<Shape> shapes = new ArrayList<>();
		for (int i = 12; i >= 1; i--) {
			Node n = new Node("n" + i, "Task");
			n.setProperty("name", "Task " + i);
			d.addChildShape(n);
			shapes.add(n);
		}
		Node unnamed = new Node("u", "DataObject");
		d.addChildShape(unnamed);
		shapes.add(unnamed);
		Collections.shuffle(shapes);
		// Numbers inside names compare numerically, so Task 10 follows Task 9, and the unnamed
		// shape sorts first.
		shapes.sort(new ShapeNameAlphanumericComparator());
		assertEquals("u,n1,n2,n3,n4,n5,n6,n7,n8,n9,n10,n11,n12",
				shapes.stream().map(Shape::getResourceId).collect(Collectors.joining(",")));

		Shape t1 = d.getShapeById("t1");
		// ShapeLink equality goes by the shapes' resource ids, not by object identity, and the
		// third argument also takes part.
		assertEquals(new ShapeLink(t1, new Node("x"), "other"), new ShapeLink(new Node("t1"), new Node("x"), "other"));
		assertFalse(new ShapeLink(t1, null, "other").equals(new ShapeLink(t1, null, "third")));

		Directory root = new Directory("root");
		Directory sub = new Directory("sub");
		root.addSubDirectory(sub);
		sub.addDiagram(d);
		assertEquals(Collections.singleton(sub), root.getSubdirs());
		assertTrue(sub.getDiagrams().contains(d));
	}
}
