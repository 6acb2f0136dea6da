package com.zenvolor.diagram.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;

/**
 * Computes intersections between different elements.
 * 
 */
public class IntersectionUtil {

	/**
	 * Absolute tolerance on the quadratic discriminant in the circle and ellipse solvers. It does
	 * not scale with coordinate size, so for very small shapes near-tangent cases collapse to a
	 * single touching point.
	 */
	private static final double ZERO_COMPARISON_EPSILON = 0.01;

	/**
	 * Returns the point of intersection between the two line segments
	 * seg1=(seg1Point1, seg1Point2) and seg2=(seg2Point1, seg2Point2).
	 * 
	 * @return {@link Point} of intersection or <code>null</code> if the line
	 *         segments don't intersect or are exactly parallel.
	 */
	public static Point getIntersectionOfLineSegments(final Point seg1Point1,
			final Point seg1Point2, final Point seg2Point1,
			final Point seg2Point2) {
		// Get vectors of the two line segments:
		// seg1 = vector p0 + vector s1 * t
		// seg2 = vector p0' + vector s2 * t'
		final Point vectorSeg1 = GeometryUtil.getVector(seg1Point1, seg1Point2);
		final Point vectorSeg2 = GeometryUtil.getVector(seg2Point1, seg2Point2);

		// Check for the two line segments being exactly parallel. In our case
		// we also return null if they're the same line.
		final Point vectorStartPoints = GeometryUtil.getVector(seg2Point1,
				seg1Point1);
		// Cross product of the two direction vectors. It is exactly 0 for parallel or collinear
		// segments and when either segment has zero length. Nearly parallel segments pass this
		// test and produce large u values, which the range check then rejects unless the crossing
		// lies on both segments.
		final double divisor = vectorSeg2.getY() * vectorSeg1.getX()
				- vectorSeg2.getX() * vectorSeg1.getY();
		if (divisor == 0) {
			return null;
		}

		// u1 is the parameter along seg1 and u2 the one along seg2; each is 0 at the first point
		// and 1 at the second. Example: seg1 (0,0)-(2,0) and seg2 (1,-1)-(1,1) give divisor 4, u1
		// = u2 = 0.5 and the point (1,0).
		final double u1 = (vectorSeg2.getX() * vectorStartPoints.getY() - vectorSeg2
				.getY()
				* vectorStartPoints.getX())
				/ divisor;
		final double u2 = (vectorSeg1.getX() * vectorStartPoints.getY() - vectorSeg1
				.getY()
				* vectorStartPoints.getX())
				/ divisor;
		// Check for being on the same line
		if (Double.compare(u1, 0) == 0 && Double.compare(u2, 0) == 0) {
			// Both parameters exactly 0 means the crossing lies on seg1Point1 and on seg2Point1 at
			// once. Only this shared-start case returns null; other shared endpoints fall through.
			return null;
		}
		// The bounds are inclusive, so a touch at any endpoint (u = 0 or 1) counts. The single |
		// evaluates both operands but yields the same result as ||.
		if (u1 > 1 || u1 < 0 | u2 > 1 || u2 < 0) {
			return null;
		} else {
			return GeometryUtil.getPointAlongLine(seg1Point1, vectorSeg1, u1);
		}
	}

	/**
	 * Returns the point of intersection between the ray
	 * ray=(rayPoint1,rayPoint2) and the line segment (seg1Point1,
	 * seg1Point2)<br>
	 * <br>
	 * Note: The ray is considered to be the segment starting from rayPoint1 and
	 * where rayPoint2 defines the direction of the even infinitely continuing
	 * ray.
	 * 
	 * @return {@link Point} of intersection or <code>null</code> if the ray and
	 *         the line segment don't intersect or are exactly parallel.
	 */
	public static Point getIntersectionOfRayWithLineSegment(
			final Point rayPoint1, final Point rayPoint2,
			final Point seg1Point1, final Point seg1Point2) {
		// Get vectors of the two line segments:
		// seg1 = vector p0 + vector s1 * t
		// seg2 = vector p0' + vector s2 * t'
		final Point vectorRay = GeometryUtil.getVector(rayPoint1, rayPoint2);
		final Point vectorSeg = GeometryUtil.getVector(seg1Point1, seg1Point2);

		// Check for the two line segments being exactly parallel. In our case
		// we also return null if they're the same line.
		final Point vectorStartPoints = GeometryUtil.getVector(seg1Point1,
				rayPoint1);
		// Same parallel test as for two segments. A ray whose rayPoint1 equals rayPoint2 also
		// gives 0 and thus null.
		final double divisor = vectorSeg.getY() * vectorRay.getX()
				- vectorSeg.getX() * vectorRay.getY();
		if (divisor == 0) {
			return null;
		}

		final double uRay = (vectorSeg.getX() * vectorStartPoints.getY() - vectorSeg
				.getY()
				* vectorStartPoints.getX())
				/ divisor;
		final double u2 = (vectorRay.getX() * vectorStartPoints.getY() - vectorRay
				.getY()
				* vectorStartPoints.getX())
				/ divisor;
		// Check for being on the same line
		if (Double.compare(uRay, 0) == 0 && Double.compare(u2, 0) == 0) {
			// uRay and u2 both 0 means rayPoint1 coincides with seg1Point1, which yields null.
			return null;
		}

		// Only the segment is bounded on both sides. uRay may exceed 1 because the ray continues
		// past rayPoint2, and uRay = 0 (a ray starting on the segment) is accepted.
		if (uRay < 0 || u2 > 1 || u2 < 0) {
			return null;
		} else {
			return GeometryUtil.getPointAlongLine(rayPoint1, vectorRay, uRay);
		}
	}

	/**
	 * Returns the points where the ray ray=(rayPoint1,rayPoint2) crosses or
	 * touches the bounds defined by the given {@link Bounds}.<br>
	 * <br>
	 * Note: The ray is considered to be the segment starting from rayPoint1 and
	 * where rayPoint2 defines the direction of the even infinitely continuing
	 * ray.
	 */
	public static Set<Point> getIntersectionOfRayWithBounds(
			final Point rayPoint1, final Point rayPoint2, final Bounds bounds) {
		Set<Point> intersections = new HashSet<Point>();
		// A ray starting inside the rectangle leaves it at most once, so only the sides it heads
		// towards are tested. Y grows downwards, hence a negative y means "top". A zero component
		// adds no side for that axis, and a zero vector yields an empty set.
		boolean startPointIncluded = bounds.isPointIncluded(rayPoint1);
		Point rayVector = GeometryUtil.getVector(rayPoint1, rayPoint2);
		List<String> directions = new LinkedList<String>();
		int maxResults;
		if (startPointIncluded) {
			maxResults = 1;
			if (rayVector.getX() < 0) {
				directions.add("left");
			} else if (rayVector.getX() > 0) {
				directions.add("right");
			}
			if (rayVector.getY() < 0) {
				directions.add("top");
			} else if (rayVector.getY() > 0) {
				directions.add("bottom");
			}

		} else {
			// From outside, the ray can enter and leave, so up to two points are searched over all
			// four sides.
			maxResults = 2;
			directions.addAll(Arrays.asList("left", "top", "bottom", "right"));
		}

		Point segPoint1 = null, segPoint2 = null;

		// The loop stops as soon as maxResults points are collected, so side order decides which
		// hit is kept when the ray passes through a corner.
		for (Iterator<String> directionIt = directions.iterator(); intersections
				.size() < maxResults && directionIt.hasNext();) {
			String direction = directionIt.next();
			if (direction.equals("left")) {
				segPoint1 = bounds.getUpperLeft();
				segPoint2 = bounds.getLowerLeft();
			} else if (direction.equals("top")) {
				segPoint1 = bounds.getUpperLeft();
				segPoint2 = bounds.getUpperRight();
			} else if (direction.equals("bottom")) {
				segPoint1 = bounds.getLowerLeft();
				segPoint2 = bounds.getLowerRight();
			} else {
				// Any direction other than left, top or bottom is treated as the right side.
				segPoint1 = bounds.getUpperRight();
				segPoint2 = bounds.getLowerRight();
			}
			Point tmp = IntersectionUtil
					.getIntersectionOfRayWithLineSegment(rayPoint1, rayPoint2,
							segPoint1, segPoint2);
			if (tmp != null) {
				intersections.add(tmp);
			}
		}
		return intersections;
	}

	/**
	 * Returns the points where the line segment
	 * seg=(lineSegmentPoint1,lineSegmentPoint2) crosses the bounds defined by
	 * the given {@link Bounds}.
	 */
	public static Set<Point> getLineSegmentIntersectionWithBounds(
			final Point lineSegmentPoint1, final Point lineSegmentPoint2,
			final Bounds bounds) {
		Set<Point> intersections = new HashSet<Point>();
		List<String> directions = new LinkedList<String>();
		// In case of exactly one of the line points is outside of the given
		// bounds, store it here.
		Point outsidePoint = null;

		// Look which of the two line's points is part of the bounds. In case of
		// both points being part of the bounds, return no intersection at all,
		// because the line will always be entirely within the bounds.
		if (bounds.isPointIncluded(lineSegmentPoint1)) {
			// Only the first endpoint is inside, so the second is the outside point. If neither
			// endpoint is inside, outsidePoint stays null and the two-crossing search below is
			// used.
			outsidePoint = lineSegmentPoint2;
		}
		if (bounds.isPointIncluded(lineSegmentPoint2)) {
			if (outsidePoint != null) {
				// Both endpoints inside means the segment lies wholly within the rectangle, so no
				// crossing is reported.
				return intersections;
			} else {
				outsidePoint = lineSegmentPoint1;
			}
		}

		int maxResults;
		// If one of the points is outside of the bounds, only one intersection
		// can be found.
		// Otherwise, there are two intersections at most.
		if (outsidePoint != null) {
			maxResults = 1;
			// Only the sides the outside point lies beyond are tested. With bounds (0,0)-(10,10),
			// the point (15,5) tests just the right side, while (15,-5) tests right, then top.
			if (outsidePoint.getX() < bounds.getUpperLeft().getX()) {
				directions.add("left");
			} else if (outsidePoint.getX() > bounds.getLowerRight().getX()) {
				directions.add("right");
			}
			if (outsidePoint.getY() < bounds.getUpperLeft().getY()) {
				directions.add("top");
			} else if (outsidePoint.getY() > bounds.getLowerRight().getY()) {
				directions.add("bottom");
			}

		} else {
			maxResults = 2;
			directions.addAll(Arrays.asList("left", "top", "bottom", "right"));
		}

		Point segPoint1 = null, segPoint2 = null;

		for (Iterator<String> directionIt = directions.iterator(); intersections
				.size() < maxResults && directionIt.hasNext();) {
			String direction = directionIt.next();
			if (direction.equals("left")) {
				segPoint1 = bounds.getUpperLeft();
				segPoint2 = bounds.getLowerLeft();
			} else if (direction.equals("top")) {
				segPoint1 = bounds.getUpperLeft();
				segPoint2 = bounds.getUpperRight();
			} else if (direction.equals("bottom")) {
				segPoint1 = bounds.getLowerLeft();
				segPoint2 = bounds.getLowerRight();
			} else {
				segPoint1 = bounds.getUpperRight();
				segPoint2 = bounds.getLowerRight();
			}
			// Crossings exactly at a corner or a segment endpoint are included because the segment
			// test is inclusive.
			Point tmp = IntersectionUtil.getIntersectionOfLineSegments(
					lineSegmentPoint1, lineSegmentPoint2, segPoint1, segPoint2);
			if (tmp != null) {
				intersections.add(tmp);
			}
		}
		return intersections;
	}

	/**
	 * Calculates all intersections of the line segment seg=(segmentPoint1,
	 * segmentPoint2) with the polyline defined by the given points.
	 * 
	 * @param segmentPoint1
	 *            The start point of the given line segment.
	 * @param segmentPoint2
	 *            The end point of the given line segment.
	 * @param points
	 *            The ordered list of points defining the polyline.
	 * @return A set of intersections or an empty set if no point was found.
	 */
	public static Set<Point> getLineSegmentIntersectionsWithPolyline(
			final Point segmentPoint1, final Point segmentPoint2,
			final List<Point> points) {

		Set<Point> intersections = new HashSet<Point>();
		Point intersect = null, lastPoint = null;

		// Each pair of consecutive points forms one piece of the polyline; fewer than two points
		// give an empty set.
		for (Point point : points) {
			if (lastPoint != null) {
				intersect = IntersectionUtil.getIntersectionOfLineSegments(
						segmentPoint1, segmentPoint2, lastPoint, point);
				if (intersect != null) {
					intersections.add(intersect);
				}
			}
			lastPoint = point;
		}
		return intersections;
	}

	/**
	 * Calculates all intersections of the line segment seg=(segmentPoint1,
	 * segmentPoint2) with the given circle.
	 * 
	 * @param segmentPoint1
	 *            The start point of the given line segment.
	 * @param segmentPoint2
	 *            The end point of the given line segment.
	 * @param center
	 *            The center of the circle.
	 * @param radius
	 *            The radius of the circle.
	 */
	public static Set<Point> getLineSegmentIntersectionsWithCircle(
			Point segmentPoint1, Point segmentPoint2, Point center, double radius) {
		Set<Point> intersections = new HashSet<Point>();

		Point segmentVector = GeometryUtil.getVector(segmentPoint1,
				segmentPoint2);
		Point centerVector = GeometryUtil.getVector(segmentPoint1, center);

		// Parameter of the projection of center onto the segment's line: dot(centerVector,
		// segmentVector) / |segmentVector|². A zero-length segment gives 0/0, i.e. NaN.
		double uCent = (centerVector.getX() * segmentVector.getX() + centerVector
				.getY() * segmentVector.getY())
				/ (segmentVector.getX() * segmentVector.getX() + segmentVector.getY()
						* segmentVector.getY());
		// Point on the line closest to the circle center
		Point closestToCenter = new Point(segmentVector);
		closestToCenter.multiply(uCent);

		closestToCenter.add(segmentPoint1);

		// If even the nearest point of the infinite line lies outside the circle, there is no
		// crossing and the set stays empty.
		if (GeometryUtil.isWithinCircle(closestToCenter, center, radius)) {
			double u1, u2;

			Point to = GeometryUtil.getVector(center, segmentPoint1);

			// Coefficients of |segmentPoint1 + u*segmentVector - center|² = radius²; c expands
			// |segmentPoint1 - center|² - radius². Example: segment (-2,0)-(2,0), center (0,0) and
			// radius 1 give a 16, b -16, c 3, roots 0.75 and 0.25, and the points (1,0) and
			// (-1,0).
			double a = segmentVector.getX() * segmentVector.getX()
					+ segmentVector.getY() * segmentVector.getY();
			double b = 2 * (segmentVector.getX() * to.getX() + segmentVector
					.getY()
					* to.getY());
			double c = center.getX() * center.getX() + center.getY()
					* center.getY() + segmentPoint1.getX()
					* segmentPoint1.getX() + segmentPoint1.getY()
					* segmentPoint1.getY() - 2
					* (center.getX() * segmentPoint1.getX() + center.getY()
							* segmentPoint1.getY()) - radius * radius;

			// Near-zero discriminants become exactly 0 so a tangent line gives one double root.
			// Math.sqrt of anything at or below -ZERO_COMPARISON_EPSILON is NaN.
			double sqrtExpression = b * b - 4 * a * c;
			// Values close to zero are treated as zero:
			if (sqrtExpression < ZERO_COMPARISON_EPSILON
					&& sqrtExpression > -ZERO_COMPARISON_EPSILON) {
				sqrtExpression = 0;
			} else {
				sqrtExpression = Math.sqrt(sqrtExpression);
			}
			if (Double.isNaN(sqrtExpression)) {
				// The line is outside the circle, although the closest point
				// was found to lie within it.
				String message = "Expression within squareroot was negative, meaning that there are no intersections."
						+ "However, previous test indicated that there are intersections!";
				// When rounding makes the two tests disagree, callers get an unchecked exception
				// rather than an empty set.
				throw new RuntimeException(message);
			}
			// The bounds here are exclusive: hits exactly at u = 0 or 1 are dropped, unlike in
			// getIntersectionOfLineSegments.
			u1 = (0 - b + sqrtExpression) / (2 * a);
			u2 = (0 - b - sqrtExpression) / (2 * a);
			// Check for intersection with segment if u is >0 and <1
			if (u1 < 1 && u1 > 0) {
				intersections.add(GeometryUtil.getPointAlongLine(
						segmentPoint1, segmentVector, u1));
			}
			// Equal roots, such as after snapping the discriminant to 0, add the point only once.
			if (Double.compare(u2, u1) != 0 && u2 < 1 && u2 > 0) {
				intersections.add(GeometryUtil.getPointAlongLine(
						segmentPoint1, segmentVector, u2));
			}
		}
		return intersections;
	}

	/**
	 * Intersections of the line segment with the axis-aligned ellipse whose half-axes are the x
	 * and y of ellipseRadii. Returns at most two points. Zero radii divide by zero.
	 */
	public static Set<Point> getLineSegmentIntersectionsWithEllipse(
			Point lineSegmentPoint1, Point lineSegmentPoint2,
			Point ellipseCenterPoint, Point ellipseRadii) {
		Set<Point> intersections = new HashSet<Point>();

		// Solves ((x2*u + x1*(1-u) - xc)^2 / rx^2 + (y2*u + y1*(1-u) - yc)^2 / ry^2 = 1) for u
		double x1 = lineSegmentPoint1.getX();
		double y1 = lineSegmentPoint1.getY();
		double x2 = lineSegmentPoint2.getX();
		double y2 = lineSegmentPoint2.getY();
		double xc = ellipseCenterPoint.getX();
		double yc = ellipseCenterPoint.getY();
		double xr = ellipseRadii.getX();
		double yr = ellipseRadii.getY();

		// a, b and c form the quadratic in u expanded from the equation above. Example: segment
		// (-4,0)-(4,0), center (0,0) and radii (2,1) give a 16, b -16, c 3, roots 0.75 and 0.25,
		// and the points (2,0) and (-2,0). A zero-length segment makes a and b 0, so u is NaN and
		// nothing is added.
		double a = (x2 * x2 - 2 * x1 * x2 + x1 * x1) / (xr * xr)
				+ (y2 * y2 - 2 * y1 * y2 + y1 * y1) / (yr * yr);
		double b = (-2 * x1 * x1 + 2 * x1 * x2 + 2 * x1 * xc - 2 * x2 * xc)
				/ (xr * xr)
				+ (-2 * y1 * y1 + 2 * y1 * y2 + 2 * y1 * yc - 2 * y2 * yc)
				/ (yr * yr);
		double c = (x1 * x1 - 2 * xc * x1 + xc * xc) / (xr * xr)
				+ (y1 * y1 - 2 * yc * y1 + yc * yc) / (yr * yr) - 1;

		double sqrtExpression = b * b - 4 * a * c;
		// Values close to zero are treated as zero:
		if (sqrtExpression < ZERO_COMPARISON_EPSILON
				&& sqrtExpression > -ZERO_COMPARISON_EPSILON) {
			sqrtExpression = 0;
		} else {
			sqrtExpression = Math.sqrt(sqrtExpression);
		}
		// A clearly negative discriminant means no crossing and returns an empty set, not an
		// exception as in the circle variant.
		if (!Double.isNaN(sqrtExpression)) {
			double u1 = (0 - b + sqrtExpression) / (2 * a);
			double u2 = (0 - b - sqrtExpression) / (2 * a);

			Point segmentVector = GeometryUtil.getVector(lineSegmentPoint1,
					lineSegmentPoint2);
			// Check for intersection with segment if u is >0 and <1
			if (u1 < 1 && u1 > 0) {
				intersections.add(GeometryUtil.getPointAlongLine(
						lineSegmentPoint1, segmentVector, u1));
			}
			if (Double.compare(u2, u1) != 0 && u2 < 1 && u2 > 0) {
				intersections.add(GeometryUtil.getPointAlongLine(
						lineSegmentPoint1, segmentVector, u2));
			}
		}
		return intersections;
	}
}
