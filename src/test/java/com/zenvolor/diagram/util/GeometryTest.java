/*
 * Checks the geometry helpers on small numeric cases in screen coordinates, where y grows
 * downwards. It covers vectors, distances, angles and rotation in GeometryUtil, overlap and border
 * intercepts in BoundsUtil, and segment intersections in IntersectionUtil. It also sorts the
 * order-process nodes by position for each orientation and compares rules by name. It breaks ties
 * between a pool and its lane of equal bounds, and maps horizontal pool and lane stencils to
 * vertical ones.
 */
package com.zenvolor.diagram.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.TestData;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.diagram.stencilset.rules.AbstractRule;
import com.zenvolor.diagram.util.beautifier.ShapeComparatorLowerRight;
import com.zenvolor.diagram.util.beautifier.ShapeComparatorUpperLeft;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;

/**
 * Geometry helpers, shape and rule ordering and the BPMN 2 horizontal-to-vertical stencil mapping
 * (jobs U12, U13, U14).
 */
public class GeometryTest {

	/**
	 * A 100 by 100 square at the origin, used by the intercept and intersection tests.
	 */
	private static final Bounds SQUARE = bounds(0, 0, 100, 100);

	/**
	 * The upper left corner is (x1, y1) and the lower right corner is (x2, y2).
	 */
	private static Bounds bounds(double x1, double y1, double x2, double y2) {
		return new Bounds(new Point(x1, y1), new Point(x2, y2));
	}

	/**
	 * Coordinates are doubles, compared within 1e-9.
	 */
	private static void assertPoint(double x, double y, Point p) {
		assertEquals(x, p.getX(), 1e-9);
		assertEquals(y, p.getY(), 1e-9);
	}

	@Test
	public void vectorsAnglesAndRotation() {
		// (4,6) minus (1,2) gives (3,4).
		assertPoint(3, 4, GeometryUtil.getVector(new Point(1, 2), new Point(4, 6)));
		// (3,4) has length 5, so the unit vector is (0.6, 0.8).
		assertPoint(0.6, 0.8, GeometryUtil.getIdentityVector(new Point(0, 0), new Point(3, 4)));
		assertEquals(5.0, GeometryUtil.getDistanceBetweenPoints(new Point(1, 2), new Point(4, 6)), 1e-9);
		// y grows downwards, so "up and right" is 45 degrees and "down and left" 225
		assertEquals(45f, GeometryUtil.getAngleBetweenPoints(new Point(0, 0), new Point(1, -1)), 1e-3);
		assertEquals(225f, GeometryUtil.getAngleBetweenPoints(new Point(0, 0), new Point(-1, 1)), 1e-3);
		// (2,1) lies one unit right of the centre (1,1). Turned by 90 it lands one unit below the
		// centre, at (1,2).
		assertPoint(1, 2, GeometryUtil.rotatePointAroundPoint(new Point(2, 1), new Point(1, 1), 90));
	}

	@Test
	public void areBoundsOverlappingOnlyForSharedInterior() {
		assertFalse(BoundsUtil.areBoundsOverlapping(bounds(0, 0, 10, 10), bounds(20, 20, 30, 30)));
		// apart on one axis only
		assertFalse(BoundsUtil.areBoundsOverlapping(bounds(0, 0, 10, 10), bounds(5, 20, 15, 30)));
		// These boxes share the square from (5,5) to (10,10).
		assertTrue(BoundsUtil.areBoundsOverlapping(bounds(0, 0, 10, 10), bounds(5, 5, 15, 15)));
		// The boxes touch only along x = 10 and share no interior, so they do not overlap.
		assertFalse(BoundsUtil.areBoundsOverlapping(bounds(0, 0, 10, 10), bounds(10, 0, 20, 10)));
	}

	@Test
	public void interceptPointIsWhereLineCrossesBorder() {
		// A horizontal line at y = 50 coming from the left meets the left border at (0,50).
		assertPoint(0, 50, BoundsUtil.calculateInterceptPoint(new Point(-50, 50), new Point(50, 50), SQUARE));
		// leaving the bounds from inside
		assertPoint(100, 75, BoundsUtil.calculateInterceptPoint(new Point(50, 50), new Point(150, 100), SQUARE));
		// The line at y = 150 runs below the square.
		assertNull(BoundsUtil.calculateInterceptPoint(new Point(-50, 150), new Point(150, 150), SQUARE));
		// a diagonal passing by the corner without touching the bounds
		assertNull(BoundsUtil.calculateInterceptPoint(new Point(50, -100), new Point(200, 50), SQUARE));
		// Both points are inside, so no border is crossed and the result is null.
		assertNull(BoundsUtil.calculateInterceptPoint(new Point(10, 10), new Point(90, 90), SQUARE));
	}

	@Test
	public void lineSegmentsIntersectOnlyWithinBothSegments() {
		// A horizontal and a vertical segment meet at (1,0), which lies inside both.
		assertPoint(1, 0, IntersectionUtil.getIntersectionOfLineSegments(
				new Point(0, 0), new Point(2, 0), new Point(1, -1), new Point(1, 1)));
		// the lines cross at (3,0), beyond the end of the first segment
		assertNull(IntersectionUtil.getIntersectionOfLineSegments(
				new Point(0, 0), new Point(2, 0), new Point(3, -1), new Point(3, 1)));
		// Parallel segments give null.
		assertNull(IntersectionUtil.getIntersectionOfLineSegments(
				new Point(0, 0), new Point(2, 0), new Point(0, 1), new Point(2, 1)));
	}

	@Test
	public void segmentCrossesBoundsOnceFromInsideAndTwiceThrough() {
		// A line passing through crosses the left and right borders, giving two points. The set
		// comparison relies on Point equality by value.
		Set<Point> through = IntersectionUtil.getLineSegmentIntersectionWithBounds(new Point(-50, 50), new Point(150, 50), SQUARE);
		assertEquals(Set.of(new Point(0, 50), new Point(100, 50)), through);
		Set<Point> fromInside = IntersectionUtil.getLineSegmentIntersectionWithBounds(new Point(50, 50), new Point(50, 150), SQUARE);
		assertEquals(Set.of(new Point(50, 100)), fromInside);
		// Both ends are inside, so the result is an empty set, not null.
		assertTrue(IntersectionUtil.getLineSegmentIntersectionWithBounds(new Point(10, 10), new Point(90, 20), SQUARE).isEmpty());
	}

	@Test
	public void shapesAndRulesAreOrderedByPosition() throws Exception {
		Diagram diagram = TestData.orderProcess();
		List<Shape> nodes = new ArrayList<Shape>(diagram.getAllNodes());

		// Horizontal order compares x first.
		nodes.sort(new ShapePositionComparator(Orientation.HORIZONTAL));
		// t2 and t3 share x; y decides
		assertEquals(List.of("s1", "t1", "g1", "t2", "t3", "e1"), ids(nodes));
		nodes.sort(new ShapePositionComparator(Orientation.VERTICAL));
		// Vertical order compares y first, so t2 and t3, which share x, end up far apart.
		assertEquals(List.of("t2", "t1", "g1", "s1", "e1", "t3"), ids(nodes));

		// Names are compared ignoring case: alpha sorts before Beta, although 'B' comes before 'a'
		// in plain string order.
		assertTrue(new RuleComparator().compare(new AbstractRule("alpha"), new AbstractRule("Beta")) < 0);
	}

	@Test
	public void onEqualCornersAncestorComesFirstByUpperLeftAndLastByLowerRight() {
		Node pool = new Node("pool", Bpmn2Stencil.POOL);
		pool.setBounds(bounds(0, 0, 500, 200));
		Node lane = new Node("lane", Bpmn2Stencil.LANE);
		lane.setBounds(bounds(0, 0, 500, 200));
		// The lane is a child of the pool with identical bounds.
		pool.addChildShape(lane);

		// Both corners tie, so ancestry decides: the pool comes first by upper left, and the lane
		// comes first by lower right.
		assertTrue(new ShapeComparatorUpperLeft(Orientation.HORIZONTAL).compare(pool, lane) < 0);
		assertTrue(new ShapeComparatorLowerRight(Orientation.VERTICAL).compare(lane, pool) < 0);
	}

	@Test
	public void horizontalPoolsAndLanesMapToVerticalOnes() {
		assertEquals(Bpmn2Stencil.VERTICAL_POOL, Bpmn2HorizontalToVerticalStencilMapper.getVerticalStencil("Pool"));
		// Lookup is by stencil id string, as LANE.getId() shows.
		assertEquals(Bpmn2Stencil.VERTICAL_LANE, Bpmn2HorizontalToVerticalStencilMapper.getVerticalStencil(Bpmn2Stencil.LANE.getId()));
		// A stencil without a vertical form maps to null.
		assertNull(Bpmn2HorizontalToVerticalStencilMapper.getVerticalStencil("Task"));
	}

	private static List<String> ids(List<Shape> shapes) {
		List<String> ids = new ArrayList<String>();
		for (Shape shape : shapes) {
			ids.add(shape.getResourceId());
		}
		return ids;
	}
}
