package com.zenvolor.diagram.util;

import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;

/**
 * Line algorithms on bounds (rectangles).
 */
public class LineAlgorithmsUtil {

	private static final int INSIDE = 0;
	private static final int LEFT = 1;
	private static final int RIGHT = 2;
	private static final int TOP = 4;
	private static final int BOTTOM = 8;

	/**
	 * Clips the line segment source&rarr;target against the bounds (Cohen-Sutherland) and returns
	 * the point where the segment crosses the border of the bounds.
	 * <ul>
	 * <li>If the segment misses the bounds, null is returned.</li>
	 * <li>If source lies outside, the upper-left corner of the result is the point where the
	 * segment enters the bounds and the lower-right corner the other end of the clipped segment
	 * (where it leaves the bounds, or target if target lies inside).</li>
	 * <li>If only target lies outside, the upper-left corner is the point where the segment
	 * leaves the bounds and the lower-right corner is source.</li>
	 * <li>If both points lie inside (the border counts as inside), the segment does not cross
	 * the border: the upper-left corner is (Integer.MIN_VALUE, Integer.MIN_VALUE) and the
	 * lower-right corner is target.</li>
	 * </ul>
	 * The corners of the result are not ordered by position.
	 */
	public static Bounds cohenSutherland(Point source, Point target, Bounds bounds) {
		double xMin = Math.min(bounds.getUpperLeft().getX(), bounds.getLowerRight().getX());
		double xMax = Math.max(bounds.getUpperLeft().getX(), bounds.getLowerRight().getX());
		double yMin = Math.min(bounds.getUpperLeft().getY(), bounds.getLowerRight().getY());
		double yMax = Math.max(bounds.getUpperLeft().getY(), bounds.getLowerRight().getY());

		double x0 = source.getX();
		double y0 = source.getY();
		double x1 = target.getX();
		double y1 = target.getY();
		int code0 = outCode(x0, y0, xMin, xMax, yMin, yMax);
		int code1 = outCode(x1, y1, xMin, xMax, yMin, yMax);
		boolean sourceOutside = code0 != INSIDE;
		boolean targetOutside = code1 != INSIDE;

		while (code0 != INSIDE || code1 != INSIDE) {
			if ((code0 & code1) != 0) {
				// both ends on the same outer side: the segment misses the bounds
				return null;
			}
			int code = code0 != INSIDE ? code0 : code1;
			double x;
			double y;
			if ((code & TOP) != 0) {
				x = x0 + (x1 - x0) * (yMin - y0) / (y1 - y0);
				y = yMin;
			} else if ((code & BOTTOM) != 0) {
				x = x0 + (x1 - x0) * (yMax - y0) / (y1 - y0);
				y = yMax;
			} else if ((code & RIGHT) != 0) {
				y = y0 + (y1 - y0) * (xMax - x0) / (x1 - x0);
				x = xMax;
			} else {
				y = y0 + (y1 - y0) * (xMin - x0) / (x1 - x0);
				x = xMin;
			}
			if (code == code0) {
				x0 = x;
				y0 = y;
				code0 = outCode(x0, y0, xMin, xMax, yMin, yMax);
			} else {
				x1 = x;
				y1 = y;
				code1 = outCode(x1, y1, xMin, xMax, yMin, yMax);
			}
		}

		if (sourceOutside) {
			return new Bounds(new Point(x0, y0), new Point(x1, y1));
		} else if (targetOutside) {
			return new Bounds(new Point(x1, y1), new Point(x0, y0));
		} else {
			return new Bounds(new Point(Integer.MIN_VALUE, Integer.MIN_VALUE), new Point(x1, y1));
		}
	}

	private static int outCode(double x, double y, double xMin, double xMax, double yMin, double yMax) {
		int code = INSIDE;
		if (x < xMin) {
			code |= LEFT;
		} else if (x > xMax) {
			code |= RIGHT;
		}
		if (y < yMin) {
			code |= TOP;
		} else if (y > yMax) {
			code |= BOTTOM;
		}
		return code;
	}

}
