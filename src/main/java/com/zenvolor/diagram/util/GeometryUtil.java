package com.zenvolor.diagram.util;

import com.zenvolor.util.NumberUtil;

import org.oryxeditor.server.diagram.Point;

/**
 * Static 2D helpers where a Point also serves as a vector.
 */
public class GeometryUtil {

	/**
	 * Get the vector that results of the given points.
	 * Simply calculated as <code>point2-point1</code>.
	 *
	 * @param point1 the first point
	 * @param point2 the second point
	 * @return the vector going from point1 to point2
	 */
	public static Point getVector(Point point1, Point point2) {
		// Example: (1,2) to (4,6) gives (3,4).
		return new Point(point2.getX()-point1.getX(), point2.getY()-point1.getY());
	}

	/**
	 * Get the identity vector going from point1 to point2,
	 * i.e. the resulting vector has a length of one.
	 *
	 * @param point1 the first point
	 * @param point2 the second point
	 * @return the normalized vector going from point1 to point2
	 */
	public static Point getIdentityVector(Point point1, Point point2) {
		return getIdentityVector(getVector(point1, point2));
	}

	/**
	 * Transforms the given vector to an identity vector,
	 * i.e. one of length 1.
	 *
	 * @param vector the vector to normalize
	 * @return the normalized vector
	 */
	public static Point getIdentityVector(Point vector) {
		double length = Math.sqrt(vector.getX()*vector.getX() + vector.getY()*vector.getY());
		// A zero-length vector is returned as it is instead of being divided by zero, so the
		// result does not always have length one. Example: (3,4) has length 5 and becomes
		// (0.6,0.8).
		if(NumberUtil.isZero(length)) {
			return vector;
		} else {
			return new Point(vector.getX()/length, vector.getY()/length);
		}
	}

	/**
	 * Get the orthogonal identity vector between the given two points.
	 * Actually this returns the normalized vector obtained by swapping&inverting
	 * the x and y coordinates of the vector returned by {@link #getIdentityVector(Point, Point)}.
	 *
	 * @param point1 the first point
	 * @param point2 the second point
	 * @return the normalized orthogonal vector
	 */
	public static Point getOrthogonalIdentityVector(Point point1, Point point2) {
		return getOrthogonalIdentityVector(getIdentityVector(point1, point2));
	}

	/**
	 * Calculates the orthogonal vector to the given vector.
	 * This does only work if the given vector is already normalized
	 * (and has therefore a length of 1).
	 *
	 * @param vector the vector for which to get the orthogonal vector
	 * @return the orthogonal vector
	 */
	public static Point getOrthogonalIdentityVector(Point vector) {
		// Turns the vector by a quarter turn: (0.6,0.8) becomes (0.8,-0.6). The length is kept, so
		// a non-normalized input gives a non-normalized result.
		return new Point(vector.getY(), -vector.getX());
	}

	/**
	 * Get the angle between the two given points.
	 * The angle 0 denotes a vector from point1 to point2 which has the
	 * same direction as the x-axis of the coordinate system.
	 */
	public static Float getAngleBetweenPoints(Point p1, Point p2) {
		// Equal points would give 0/0 inside asin, so they return 0.
		if (Double.compare(p1.getX(), p2.getX()) == 0
				&& Double.compare(p1.getY(), p2.getY()) == 0) {
			return 0.0f;
		}
		// get angle between the x-axis and the line between the two points
		float angle = (float) (Math.asin(Math.sqrt(Math.pow(p1.getY()
							- p2.getY(), 2.0)) / Math.sqrt(Math.pow(p2.getX()
									- p1.getX(), 2.0) + Math.pow(p1.getY() - p2.getY(), 2.0))) * 180
				/ Math.PI);
		// asin yields 0 to 90 degrees from the absolute y difference; the branches map it to 0 up
		// to 360, with decreasing y as the positive turn. Relative to p1, (1,-1) gives 45, (-1,-1)
		// gives 135, (-1,1) gives 225, (1,1) gives 315, and (0,1) gives 270.
		if ((p2.getX() >= p1.getX()) && (p2.getY() <= p1.getY())) {
			return angle;
		} else if ((p2.getX() < p1.getX()) && (p2.getY() <= p1.getY())) {
			return 180 - angle;
		} else if ((p2.getX() < p1.getX()) && (p2.getY() > p1.getY())) {
			return 180 + angle;
		} else {
			return 360 - angle;
		}
	}

	/**
	 * Get the distance between the two points, that is the length
	 * of the vector going from point1 to point2.
	 *
	 * @param point1 the first point
	 * @param point2 the second point
	 * @return the distance between the two points
	 *
	 * @see #getLength(Point)
	 */
	public static Double getDistanceBetweenPoints(Point point1, Point point2) {
		return getLength(getVector(point1, point2));
	}

	/**
	 * Get the length of the given vector.
	 *
	 * @param vector the vector which length is to be determined
	 * @return the length of the vector
	 */
	public static Double getLength(Point vector) {
		return Math.sqrt(Math.pow(vector.getX(),2) + Math.pow(vector.getY(),2));
	}

	/**
	 * Get the slope of the vector that we get by considering
	 * the coordinates of the given point as a vector.
	 *
	 * @param vector the vector for which to get the slope
	 * @return the slope of the vector
	 */
	public static Double getSlope(Point vector) {
		// A vertical vector gives positive or negative infinity by the sign of y. The zero vector
		// gives NaN, since 0 times infinity is NaN.
		return (vector.getX().compareTo(0.0) == 0
				? vector.getY()*Double.POSITIVE_INFINITY
				: vector.getY()/vector.getX());
	}

	/**
	 * Decides whether the point is within the circle given by a center and a radius.
	 *
	 * @param point the point to check
	 * @param circleCenter the center of the circle
	 * @param circleRadius the radius of the circle
	 * @return true iff the point is within or on the circle
	 */
	public static boolean isWithinCircle(Point point, Point circleCenter, double circleRadius) {
		double distance = getDistanceBetweenPoints(point, circleCenter);
		// The boundary counts as inside.
		return distance<=circleRadius;
	}

	/**
	 * Get a point along a line, that is given by a supporting point and
	 * a direction vector.
	 *
	 * @param supportPoint the supporting point of the line
	 * @param directionVector the vector giving the direction of the line
	 * @param vectorMultiplier the number of times to go along the direction vector (negative values are possible)
	 * @return the resulting point
	 */
	public static Point getPointAlongLine(Point supportPoint, Point directionVector, double vectorMultiplier) {
		// The result is supportPoint + vectorMultiplier * directionVector; e.g. (1,1), (2,0) and
		// -1.5 give (-2,1).
		Point point = new Point(directionVector);
		point.multiply(vectorMultiplier);
		point.add(supportPoint);

		return point;
	}

	/**
	 * Rotate the given point around another point, given a rotation angle.
	 * See also {@link #rotatePointAroundOrigin(Point, double)}; the values listed
	 * there apply also here if the rotationOrigin is set to: 0|0.
	 *
	 * @param pointToRotate the point to rotate
	 * @param rotationOrigin the origin around which to rotate the point
	 * @param angleDegrees the angle for the rotation in degrees
	 * @return the resulting point
	 */
	public static Point rotatePointAroundPoint(Point pointToRotate, Point rotationOrigin, double angleDegrees) {
		Point result = new Point(pointToRotate);
		// Example: (2,1) rotated 90 degrees around (1,1) moves to (1,0), becomes (0,1) and ends at
		// (1,2).
		result.subtract(rotationOrigin); // move both points to have the rotation origin at 0|0
		result = rotatePointAroundOrigin(result, angleDegrees);
		result.add(rotationOrigin); // move them back to their correct positions

		return result;
	}

	/**
	 * Rotate the given point around the origin of the coordinate system, given a rotation angle.
	 * The following are some values for easy reference:
	 * <ul>
	 * <li>0° results in the same values</li>
	 * <li>90° results in: -y|x</li>
	 * <li>180° results in: -x|-y</li>
	 * <li>270° results in: y|-x</li>
	 * </ul>
	 *
	 * @param pointToRotate the point to rotate
	 * @param angleDegrees the angle for the rotation in degrees
	 * @return the resulting point
	 */
	public static Point rotatePointAroundOrigin(Point pointToRotate, double angleDegrees) {
		// transform the angle to radians and calculate sin and cos
		double radians = Math.toRadians(angleDegrees);
		// Floating-point sin and cos are inexact, so 90 degrees leaves a residue near 6e-17 where
		// an exact 0 would be expected.
		double sin = Math.sin(radians);
		double cos = Math.cos(radians);

		// calculate the values for the rotation
		Point result = new Point(pointToRotate.getX()*cos - pointToRotate.getY()*sin,
								pointToRotate.getX()*sin + pointToRotate.getY()*cos);

		return result;
	}

}
