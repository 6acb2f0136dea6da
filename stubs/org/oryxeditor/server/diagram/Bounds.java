// Stand-in for the diagram library's Bounds class, written from this project's callers.
package org.oryxeditor.server.diagram;

/**
 * A rectangle given by its upper-left and lower-right corners. The corners are kept as given
 * (not normalised); width and height are lower-right minus upper-left.
 */
public class Bounds {

	private final Point upperLeft;
	private final Point lowerRight;

	/**
	 * Copies the given corner points.
	 */
	public Bounds(Point upperLeft, Point lowerRight) {
		this.upperLeft = upperLeft.copy();
		this.lowerRight = lowerRight.copy();
	}

	/**
	 * Returns the live upper-left corner.
	 */
	public Point getUpperLeft() {
		return upperLeft;
	}

	/**
	 * Returns the live lower-right corner.
	 */
	public Point getLowerRight() {
		return lowerRight;
	}

	public Point getUpperRight() {
		return new Point(lowerRight.getX(), upperLeft.getY());
	}

	public Point getLowerLeft() {
		return new Point(upperLeft.getX(), lowerRight.getY());
	}

	/**
	 * Returns a new point at the centre, in the same coordinates as the corners.
	 */
	public Point getCenter() {
		return new Point((upperLeft.getX() + lowerRight.getX()) / 2.0,
				(upperLeft.getY() + lowerRight.getY()) / 2.0);
	}

	/**
	 * Returns a new point at the centre relative to the upper-left corner.
	 */
	public Point getRelativeCenter() {
		return new Point(getWidth() / 2.0, getHeight() / 2.0);
	}

	public double getWidth() {
		return lowerRight.getX() - upperLeft.getX();
	}

	public double getHeight() {
		return lowerRight.getY() - upperLeft.getY();
	}

	/**
	 * Whether the point lies inside the rectangle, border included.
	 */
	public boolean isPointIncluded(Point p) {
		return isPointIncluded(p.getX(), p.getY());
	}

	public boolean isPointIncluded(double x, double y) {
		return upperLeft.getX() <= x && x <= lowerRight.getX()
				&& upperLeft.getY() <= y && y <= lowerRight.getY();
	}

	/**
	 * Grows the rectangle by dx/dy on each side.
	 */
	public void widen(double dx, double dy) {
		upperLeft.moveBy(-dx, -dy);
		lowerRight.moveBy(dx, dy);
	}

	/**
	 * Moves only the lower-right corner by dx/dy.
	 */
	public void extend(double dx, double dy) {
		lowerRight.moveBy(dx, dy);
	}

	public void extend(Point delta) {
		extend(delta.getX(), delta.getY());
	}

	/**
	 * Grows this rectangle in place to the union with the other one.
	 */
	public void extendToInclude(Bounds other) {
		upperLeft.set(Math.min(upperLeft.getX(), other.upperLeft.getX()),
				Math.min(upperLeft.getY(), other.upperLeft.getY()));
		lowerRight.set(Math.max(lowerRight.getX(), other.lowerRight.getX()),
				Math.max(lowerRight.getY(), other.lowerRight.getY()));
	}

	/**
	 * Moves the upper-left corner to the point and keeps the size.
	 */
	public void moveTo(Point newUpperLeft) {
		moveBy(Point.getDifference(newUpperLeft, upperLeft));
	}

	/**
	 * Translates both corners.
	 */
	public void moveBy(Point delta) {
		double dx = delta.getX();
		double dy = delta.getY();
		upperLeft.moveBy(dx, dy);
		lowerRight.moveBy(dx, dy);
	}

	/**
	 * Sets both corners to the values of the given points.
	 */
	public void setCoordinates(Point newUpperLeft, Point newLowerRight) {
		upperLeft.set(newUpperLeft.getX(), newUpperLeft.getY());
		lowerRight.set(newLowerRight.getX(), newLowerRight.getY());
	}
}
