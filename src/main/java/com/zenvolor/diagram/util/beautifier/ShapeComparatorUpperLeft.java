package com.zenvolor.diagram.util.beautifier;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.model.Shape;

import java.util.Comparator;

/**
 * Compares two shapes by the position of the upper left corner. If the upper
 * left corners are the same for both of the shapes (=meaning the coordinates
 * along the orientation are the same for both shapes), the order is determined
 * by the more general shape (getAncestorShapesReadOnly().contains(otherShape)).
 * If shape A is an ancestor of shape B, then shape B is "after" shape A. All
 * other shapes are equal.
 * 
 */
public class ShapeComparatorUpperLeft implements Comparator<Shape> {

	private final Orientation orientation;

	public ShapeComparatorUpperLeft(Orientation orientation) {
		this.orientation = orientation;
	}

	@Override
	public int compare(Shape o1, Shape o2) {
		Double loc1 = 0.0, loc2 = 0.0;

		// The orientation picks the axis: X for HORIZONTAL, Y for VERTICAL.
		switch (orientation) {
		case HORIZONTAL:
			loc1 = o1.getAbsoluteBounds().getUpperLeft().getX();
			loc2 = o2.getAbsoluteBounds().getUpperLeft().getX();
			break;

		case VERTICAL:
			loc1 = o1.getAbsoluteBounds().getUpperLeft().getY();
			loc2 = o2.getAbsoluteBounds().getUpperLeft().getY();
			break;
		}

		if (loc1 < loc2) {
			return -1;
		} else if (loc1 > loc2) {
			return 1;
		} else if (o1.getAncestorShapesReadOnly().contains(o2)) {
			// On equal coordinates an ancestor sorts before its descendant. Unrelated shapes at
			// the same coordinate compare as 0.
			return 1;
		} else if (o2.getAncestorShapesReadOnly().contains(o1)) {
			return -1;
		} else {
			return 0;
		}
	}

}
