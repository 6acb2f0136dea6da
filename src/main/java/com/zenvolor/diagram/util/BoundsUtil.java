package com.zenvolor.diagram.util;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.util.beautifier.ShapeComparatorLowerRight;
import com.zenvolor.diagram.util.beautifier.ShapeComparatorUpperLeft;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;

public class BoundsUtil {
	
	/**
	 * Checks two bounds for an overlap. Bounds are considered to be
	 * overlapping if some of their area is geometrically within the other
	 * bounds. Touching bounds are not considered to be overlapping.
	 * 
	 * @return true if the bounds' interior overlap
	 */
	public static boolean areBoundsOverlapping(Bounds b1, Bounds b2) {
		Point ul, lr;
		ul = new Point(Math.min(b1.getUpperLeft().getX(), b2.getUpperLeft().getX()),
				Math.min(b1.getUpperLeft().getY(), b2.getUpperLeft().getY()));
		
		lr = new Point(Math.max(b1.getLowerRight().getX(), b2.getLowerRight().getX()),
				Math.max(b1.getLowerRight().getY(), b2.getLowerRight().getY()));
		
		// The surrounding box is the smallest box that covers both bounds.
		Bounds surrounding = new Bounds(ul, lr);
		
		// The surrounding box is shorter than the two sizes added together only if the bounds
		// share interior space. In x, 0..10 and 5..15 give 15 < 20. Edges that only touch, 0..10
		// and 10..20, give 20, which is not < 20, so touching is not an overlap.
		return surrounding.getWidth() < (b1.getWidth() + b2.getWidth())
				&& surrounding.getHeight() < (b1.getHeight() + b2.getHeight());
	}
	
	public static Bounds getOverlap(Bounds b1, Bounds b2) {
		
		double xMin = Math.max(b1.getUpperLeft().getX(), b2.getUpperLeft().getX());
		double yMin = Math.max(b1.getUpperLeft().getY(), b2.getUpperLeft().getY());
		double xMax =  Math.min(b1.getLowerRight().getX(), b2.getLowerRight().getX());
		double yMax =  Math.min(b1.getLowerRight().getY(), b2.getLowerRight().getY());

		// The comparison is strict, so bounds that share only an edge give zero-width or
		// zero-height bounds, not null.
		if (xMin > xMax || yMin > yMax)
			return null;

		else
			return new Bounds(new Point(xMin,yMin), new Point(xMax,yMax));
	}
	
	/**
	 * returns true if b1 completely contains b2
	 */
	public static boolean areFirstBoundsContainingSecondBounds(Bounds b1, Bounds b2) {
		
		Point b1UpperLeft = b1.getUpperLeft();
		Point b2UpperLeft = b2.getUpperLeft();
		
		Point b1LowerRight = b1.getLowerRight();
		Point b2LowerRight = b2.getLowerRight();
		// Comparisons are strict, so a shared edge means b2 is not contained.
		if ((b1UpperLeft.getX() < b2UpperLeft.getX()) && (b1UpperLeft.getY() < b2UpperLeft.getY()) && (b1LowerRight.getX() > b2LowerRight.getX()) 
				&& (b1LowerRight.getY() > b2LowerRight.getY())) {
			return true;
		}
		return false;
	}
	
	/**
	 * returns true if b1 completely contains b2 with padding of x pixels
	 */
	public static boolean areFirstBoundsContainingSecondBoundsWithPadding(Bounds b1, Bounds b2, double x) {
		
		Point b1UpperLeft = b1.getUpperLeft();
		Point b2UpperLeft = b2.getUpperLeft();
		
		Point b1LowerRight = b1.getLowerRight();
		Point b2LowerRight = b2.getLowerRight();
		
		// The padding applies to every side. With b1 from 0 to 100 and x = 10, b2 must lie
		// strictly inside 10..90 on both axes.
		if ((b1UpperLeft.getX() + x < b2UpperLeft.getX()) && 
				(b1UpperLeft.getY() + x < b2UpperLeft.getY()) && 
				(b1LowerRight.getX() - x > b2LowerRight.getX()) &&
				(b1LowerRight.getY() - x > b2LowerRight.getY())) {
			return true;
		}
		return false;
	}
	/**
	 * Returns true if the Point p2 is contained within the bounds b
	 */
	public static boolean areBoundsContainingPoint(Bounds b, Point p2) {
		Point b1UpperLeft = b.getUpperLeft();
		
		//Get biggest Point --> we could also store the biggest point in
		//Bounds but we are not sure that the Bounds will allways be immutable
		Point b1LowerRight = b.getLowerRight();
		
		// Comparisons are inclusive, so points on the border count as contained.
		if (((p2.getX() >= b1UpperLeft.getX()) && (p2.getY() >= b1UpperLeft.getY())) 
				&& ((p2.getX() <= b1LowerRight.getX()) && (p2.getY() <= b1LowerRight.getY()))) {
			return true;
		}
		return false;		
	}
	
	/**
	 * The range runs from the top of the higher bounds to the bottom of the lower one, ends
	 * included. A point in a gap between the two bounds also counts.
	 */
	public boolean isPointYBetweenBounds(Point p, Bounds b1, Bounds b2) {
		
		double minY = Math.min(b1.getUpperLeft().getY(), b2.getUpperLeft().getY());
		double maxY = Math.max(b1.getLowerRight().getY(), b2.getLowerRight().getY());
		
		return (minY <= p.getY() && p.getY() <= maxY);
		
	}

	public boolean isPointXBetweenBounds(Point p, Bounds b1, Bounds b2) {
		
		double minX = Math.min(b1.getUpperLeft().getX(), b2.getUpperLeft().getX());
		double maxX = Math.max(b1.getLowerRight().getX(), b2.getLowerRight().getX());
		
		return (minX <= p.getX() && p.getX() <= maxX);
		
	}

	/**
	 * This method calculates the intercept point to a Bounds (rectangle). The
	 * intercept point is the point at which the line defined by the source and target
	 * interferes with the bounds. In case there is no interception point, for example
	 * when the target is fully contained within the bounds, then null is returned.
	 * @param source - An origin point of the line defining the direction.
	 * @param target - A destination point of the line defining the direction.
	 * @param bounds - The bounds to be intercepted.
	 * @return The point of interception or null, if no intercept point was found.
	 */
	public static Point calculateInterceptPoint(Point source, Point target, Bounds bounds) {
		Bounds b = LineAlgorithmsUtil.cohenSutherland(source, target, bounds);

		if (b != null) {
		  Point point = b.getUpperLeft();
		  // An x of Integer.MIN_VALUE from cohenSutherland means there is no intercept.
		  return (point.getX() == Integer.MIN_VALUE) ? null : point;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns null for an empty collection. The remaining shapes are merged into the Bounds object
	 * taken from the first shape, not into a new Bounds.
	 */
	public static Bounds calculateSurroundingAbsoluteBounds(Collection<Shape> shapes){
		Bounds allChildrenBounds = null;
		for(Shape c : shapes){
			if(allChildrenBounds == null){
				allChildrenBounds = c.getAbsoluteBounds();
			} else {
				allChildrenBounds.extendToInclude(c.getAbsoluteBounds());
			}
		}
		
		return allChildrenBounds;
	}

	/**
	 * Sorts the caller's list in place as a side effect. Returns -1.0 for a null or empty list.
	 * The same holds for the three methods below.
	 */
	public static double getMaximumShapeBoundValueVertical(List<Shape> shapes) {
		// only ask for maximum if not empty shapes
		if (shapes != null && shapes.size() > 0) {
			Collections.sort(shapes, new ShapeComparatorLowerRight(
					Orientation.VERTICAL));
			Shape lastShapeVertical = shapes.get(shapes.size() - 1);
			double maxValueVertical = lastShapeVertical.getAbsoluteBounds()
					.getLowerRight().getY();
			return maxValueVertical;
		} else {
			return -1.0;
		}
	}

	public static double getMaximumShapeBoundValueHorizontal(List<Shape> shapes) {
		// only ask for maximum if not empty shapes
		if (shapes != null && shapes.size() > 0) {
			Collections.sort(shapes, new ShapeComparatorLowerRight(
					Orientation.HORIZONTAL));
			Shape lastShapeHorizontal = shapes.get(shapes.size() - 1);
			double maxValueHorizontal = lastShapeHorizontal.getAbsoluteBounds()
					.getLowerRight().getX();
			return maxValueHorizontal;
		} else {
			return -1.0;
		}
	}

	public static double getMinimumShapeBoundValueVertical(List<Shape> shapes) {
		// only ask for minimum if not empty shapes
		if (shapes != null && shapes.size() > 0) {
			Collections.sort(shapes, new ShapeComparatorUpperLeft(
					Orientation.VERTICAL));
			Shape firstShapeVertical = shapes.get(0);
			double minValueVertical = firstShapeVertical.getAbsoluteBounds()
					.getUpperLeft().getY();
			return minValueVertical;
		} else {
			return -1.0;
		}
	}

	public static double getMinimumShapeBoundValueHorizontal(List<Shape> shapes) {
		// only ask for minimum if not empty shapes
		if (shapes != null && shapes.size() > 0) {
			Collections.sort(shapes, new ShapeComparatorUpperLeft(
					Orientation.HORIZONTAL));
			Shape firstShapeHorizontal = shapes.get(0);
			double minValueHorizontal = firstShapeHorizontal
					.getAbsoluteBounds().getUpperLeft().getX();
			return minValueHorizontal;
		} else {
			return -1.0;
		}
	}
}
