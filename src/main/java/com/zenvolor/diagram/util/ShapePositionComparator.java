package com.zenvolor.diagram.util;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.model.Shape;

import java.io.Serializable;
import java.util.Comparator;

import org.oryxeditor.server.diagram.Point;

/**
 * Orders two {@link Shape}s according to their position. Two shapes are ordered
 * according to their upper left coordinates. If they have the same positions,
 * the shapes will be sorted by their resource IDs.
 * 
 * 
 */
public class ShapePositionComparator implements Comparator<Shape>,
		Serializable {

	private static final long serialVersionUID = 1L;
	private final Orientation orientation;

	/**
	 * Creates a new ShapePositionComparator which is suited for the given
	 * {@link Orientation}.
	 * 
	 * @param orientation
	 *            {@link Orientation}
	 */
	public ShapePositionComparator(final Orientation orientation) {
		this.orientation = orientation;
	}

	@Override
	public int compare(Shape o1, Shape o2) {
		Point ul1 = o1.getAbsoluteBounds().getUpperLeft();
		Point ul2 = o2.getAbsoluteBounds().getUpperLeft();
		// VERTICAL compares y before x; any other orientation, including null, compares x before
		// y.
		if (Orientation.VERTICAL.equals(orientation)) {
			return compareValues(ul1.getY(), ul2.getY(), ul1.getX(),
					ul2.getX(), o1.getResourceId(), o2.getResourceId());
		} else {
			return compareValues(ul1.getX(), ul2.getX(), ul1.getY(),
					ul2.getY(), o1.getResourceId(), o2.getResourceId());
		}
	}

	private int compareValues(final Double o1Num1, final Double o2Num1,
			final Double o1Num2, final Double o2Num2, final String o1Id,
			final String o2Id) {
		int num1Result = Double.compare(o1Num1, o2Num1);
		if (num1Result == 0) {
			int num2Result = Double.compare(o1Num2, o2Num2);
			// Resource IDs break ties between shapes at the same position; IDs differing only in
			// case still compare 0.
			if (num2Result == 0) {
				// Case insensitive:
				return String.CASE_INSENSITIVE_ORDER.compare(o1Id, o2Id);
			} else {
				return num2Result;
			}
		} else {
			return num1Result;
		}
	}
}
