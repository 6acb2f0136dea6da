// Stand-in for the diagram library's GenericEdge class, written from this project's callers.
package org.oryxeditor.server.diagram.generic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;

/**
 * An edge of a diagram. Its incomings hold its source and its outgoings its target. The first
 * and last dockers of a connected end are relative to the connected shape's upper-left corner;
 * the other dockers are absolute.
 *
 * @param <S> the shape type
 * @param <D> the diagram type
 */
public class GenericEdge<S extends GenericShape<S, D>, D extends GenericDiagram<S, D>>
		extends GenericShapeImpl<S, D> {

	private S source;
	private S target;

	/**
	 * Creates a detached, unconnected edge with empty bounds at the origin.
	 */
	public GenericEdge(String resourceId, String stencilId) {
		super(resourceId, stencilId);
	}

	@Override
	public boolean isNode() {
		return false;
	}

	@Override
	public boolean isEdge() {
		return true;
	}

	public S getSource() {
		return source;
	}

	public S getTarget() {
		return target;
	}

	/**
	 * Replaces the source and updates the incomings/outgoings of both sides.
	 */
	public void connectToASource(S newSource) {
		disconnectFromSource();
		if (newSource != null) {
			source = newSource;
			linkIncoming(newSource);
			impl(newSource).linkOutgoing(self());
		}
	}

	/**
	 * Replaces the target and updates the incomings/outgoings of both sides.
	 */
	public void connectToATarget(S newTarget) {
		disconnectFromTarget();
		if (newTarget != null) {
			target = newTarget;
			linkOutgoing(newTarget);
			impl(newTarget).linkIncoming(self());
		}
	}

	public void disconnectFromSource() {
		if (source != null) {
			removeIncomingAndUpdateItsOutgoings(source);
		}
	}

	public void disconnectFromTarget() {
		if (target != null) {
			removeOutgoingAndUpdateItsIncomings(target);
		}
	}

	@Override
	void unlinkIncoming(S shape) {
		super.unlinkIncoming(shape);
		if (shape == source) {
			source = null;
		}
	}

	@Override
	void unlinkOutgoing(S shape) {
		super.unlinkOutgoing(shape);
		if (shape == target) {
			target = null;
		}
	}

	/**
	 * Returns the source and/or target, where set.
	 */
	public List<S> getConnectedShapesReadOnly() {
		List<S> result = new ArrayList<S>(2);
		if (source != null) {
			result.add(source);
		}
		if (target != null) {
			result.add(target);
		}
		return Collections.unmodifiableList(result);
	}

	public int getNumDockers() {
		return dockers.size();
	}

	/**
	 * Appends a docker.
	 */
	public void addDocker(Point docker) {
		dockers.add(docker);
	}

	/**
	 * Inserts a docker at the index.
	 */
	public void addDocker(Point docker, int index) {
		dockers.add(index, docker);
	}

	public void removeDockerAt(int index) {
		dockers.remove(index);
	}

	/**
	 * Replaces the dockers and recomputes the bounds.
	 */
	public void setDockers(Point[] newDockers) {
		List<Point> list = new ArrayList<Point>();
		if (newDockers != null) {
			Collections.addAll(list, newDockers);
		}
		setDockers(list);
	}

	/**
	 * Replaces the dockers and recomputes the bounds.
	 */
	@Override
	public void setDockers(List<Point> newDockers) {
		super.setDockers(newDockers);
		updateBounds();
	}

	/**
	 * Sets new bounds (relative to the parent) that enclose the absolute dockers. Without
	 * dockers the bounds are left as they are.
	 */
	protected void updateBounds() {
		List<Point> abs = getAbsoluteDockers();
		if (abs.isEmpty()) {
			return;
		}
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (Point p : abs) {
			minX = Math.min(minX, p.getX());
			minY = Math.min(minY, p.getY());
			maxX = Math.max(maxX, p.getX());
			maxY = Math.max(maxY, p.getY());
		}
		Point offset = getParentOffset();
		Bounds b = new Bounds(new Point(minX, minY), new Point(maxX, maxY));
		b.moveBy(new Point(-offset.getX(), -offset.getY()));
		setBounds(b);
	}

	/**
	 * The dockers in diagram coordinates: a connected end is the connected node's absolute
	 * upper-left corner plus the docker, or the centre of a connected edge's middle segment.
	 */
	private List<Point> getAbsoluteDockers() {
		List<Point> result = new ArrayList<Point>(dockers.size());
		int last = dockers.size() - 1;
		for (int i = 0; i <= last; i++) {
			S end = null;
			if (i == 0 && source != null) {
				end = source;
			} else if (i == last && target != null) {
				end = target;
			}
			result.add(toAbsolute(dockers.get(i), end));
		}
		return result;
	}

	private Point toAbsolute(Point docker, S connected) {
		if (connected == null) {
			return docker.copy();
		}
		if (connected instanceof GenericEdge) {
			List<Point> other = ((GenericEdge<?, ?>) connected).getAbsoluteDockers();
			if (other.size() >= 2) {
				int middle = other.size() / 2;
				Point center = other.get(middle - 1).copy();
				center.add(other.get(middle));
				center.divide(2.0);
				return center;
			}
		}
		Point abs = connected.getAbsoluteBounds().getUpperLeft();
		abs.add(docker);
		return abs;
	}
}
