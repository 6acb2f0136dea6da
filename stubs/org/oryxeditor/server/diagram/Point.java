// Stand-in for the diagram library's Point class, written from this project's callers.
package org.oryxeditor.server.diagram;

/**
 * A mutable point with double coordinates. Equality is by value.
 */
public class Point {

	private double x;
	private double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Copy constructor.
	 */
	public Point(Point p) {
		this(p.x, p.y);
	}

	public Double getX() {
		return x;
	}

	public Double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Translates this point in place.
	 */
	public void moveBy(double dx, double dy) {
		this.x += dx;
		this.y += dy;
	}

	/**
	 * Adds the given point to this one, in place.
	 */
	public void add(Point p) {
		moveBy(p.x, p.y);
	}

	public void add(double dx, double dy) {
		moveBy(dx, dy);
	}

	/**
	 * Subtracts the given point from this one, in place.
	 */
	public void subtract(Point p) {
		moveBy(-p.x, -p.y);
	}

	public void multiply(double factor) {
		this.x *= factor;
		this.y *= factor;
	}

	public void divide(double divisor) {
		this.x /= divisor;
		this.y /= divisor;
	}

	public Point copy() {
		return new Point(this);
	}

	/**
	 * Returns a new point a - b.
	 */
	public static Point getDifference(Point a, Point b) {
		return new Point(a.x - b.x, a.y - b.y);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Point)) {
			return false;
		}
		Point other = (Point) obj;
		return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(x) + Double.hashCode(y);
	}
}
