/*
 * Grows a lane and its pool when a node inside the lane, plus 40 units of padding, no longer fits.
 * An ExpansionGuard measures the shortfall. The component along the lanes (the open bound) is
 * added to the pool and to every lane. The component across the lanes (the after bound) is added
 * to the pool and to the node's own lane, and the lanes after that lane are moved by the same
 * amount. The orientation decides which axis is which: horizontal means lanes run along x and
 * stack along y.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.creation.impl.ExpansionGuard;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;

import java.util.LinkedList;
import java.util.List;

import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;

/**
 * The Expander expands the Lane and Pool of a node by itself.
 * 
 * Be careful with the orientation, because you could choose expansion in x
 * direction, e.g. by choosing {@link Orientation#HORIZONTAL}, in a vertical
 * Pool. This would result in extending the pool to the left and/or right
 * instead of expanding at its bottom.
 */
public class Bpmn2PoolExpander {

	/**
	 * Defaults to true, so the no-argument constructor expands as for horizontal lanes.
	 */
	private boolean isHorizontal = true;

	private static final double PADDING = 40;

	/**
	 * The expander expands the shape horizontal if {@link Orientation#HORIZONTAL}
	 * was passed, vertical otherwise.
	 * 
	 * @param orientation
	 */
	public Bpmn2PoolExpander(Orientation orientation) {
		// Any orientation other than HORIZONTAL, including null, selects vertical handling.
		this.isHorizontal = (orientation == Orientation.HORIZONTAL);
	}

	public Bpmn2PoolExpander() {
	}

	public void expandLaneAndPool(Node nodeInLane) {
		ExpansionGuard expansionGuard = new ExpansionGuard(nodeInLane, PADDING);
		// Nothing changes while the parent lane is still large enough.
		if (expansionGuard.isParentToSmall()) {
			Point neededExpansion = expansionGuard.calculateNeededExpansion();

			// The two checks are independent, so one call can grow both axes. For a horizontal
			// setup, a needed expansion of (60, 25) extends the pool and every lane by 60 in x. It
			// then extends the pool and the node's lane by 25 in y and moves each lane after it by
			// 25 along y.
			if (exceedsOpenBound(neededExpansion)) {
				expandOpenBound(expansionGuard, neededExpansion);
			}
			if (exceedsAfterBound(neededExpansion)) {
				expandAfterBound(expansionGuard, neededExpansion);
			}

		}
	}

	private void expandAfterBound(ExpansionGuard expansionGuard,
			Point neededExpansion) {
		Shape laneToInvestigate = expansionGuard.getParent();
		Shape pool = laneToInvestigate.getParent();
		
		// Only the axis across the lanes is kept, so this step never changes lane length.
		double xExpansion = isHorizontal ? 0 : neededExpansion.getX()
				.doubleValue();
		double yExpansion = isHorizontal ? neededExpansion.getY()
				.doubleValue() : 0;

		neededExpansion = new Point(xExpansion, yExpansion);
		
		expandPool(pool, neededExpansion);
		expandLane(expansionGuard, neededExpansion);

		shiftLanes(findAfterLanes(laneToInvestigate), neededExpansion);
	}

	private void shiftLanes(List<Shape> lanes, Point shift) {
		for (Shape lane : lanes) {
			lane.moveBy(shift.getX(), shift.getY());
		}
	}

	private List<Shape> findAfterLanes(Shape lane) {
		List<Shape> afterLanes = new LinkedList<>();
		for (Shape candidate : lane.getParent().getChildShapesReadOnly()) {

			// The strict comparison leaves out the lane itself and any lane starting at the same
			// coordinate.
			if (isLaneAfterOtherLane(lane, candidate)) {
				afterLanes.add(candidate);
			}
		}
		return afterLanes;
	}

	private boolean isLaneAfterOtherLane(Shape referenceShape, Shape afterCandidate) {
		if (isHorizontal) {
			return referenceShape.getUpperLeft().getY() < afterCandidate.getUpperLeft().getY(); 
		}
		else {
			return referenceShape.getUpperLeft().getX() < afterCandidate.getUpperLeft().getX(); 
		}
	}

	private void expandPool(Shape pool, Point expansion) {
		Bounds newPoolBounds = pool.getBounds();
		newPoolBounds.extend(expansion.getX().doubleValue(), expansion.getY()
				.doubleValue());
		pool.setBounds(newPoolBounds);
	}

	private void expandOpenBound(ExpansionGuard expansionGuard,
			Point neededExpansion) {
		Shape laneToInvestigate = expansionGuard.getParent();
		Shape pool = laneToInvestigate.getParent();
		
		double xExpansion = isHorizontal ? neededExpansion.getX()
				.doubleValue() : 0;
		double yExpansion = isHorizontal ? 0 : neededExpansion.getY()
				.doubleValue();

		neededExpansion = new Point(xExpansion, yExpansion);
		
		expandPool(pool, neededExpansion);
		
		// Every lane in the pool is extended, not just the node's lane, so all lanes keep the
		// pool's length.
		expandLanes(pool.getChildShapesReadOnly(), neededExpansion);
	}

	private void expandLanes(List<Shape> lanes, Point expansion) {
		for (Shape lane : lanes) {
			expandLane(lane, expansion);
		}
	}

	private void expandLane(Shape lane, Point expansion) {
		Bounds newLaneBounds = lane.getBounds();
		newLaneBounds.extend(expansion);
		lane.setBounds(newLaneBounds);
	}

	/**
	 * The node's lane is grown through the guard rather than by setting its bounds here.
	 */
	private void expandLane(ExpansionGuard expansionGuard, Point expansion) {
		expansionGuard.expandParent(expansion);
	}

	private boolean exeedsBeforeBound(Bounds parent, Bounds child) {
		return (isHorizontal ? (child.getUpperLeft().getY().doubleValue() < 0)
				: (child.getUpperLeft().getX().doubleValue() < 0));
	}

	private boolean exceedsAfterBound(Point neededExpansion) {
		return isHorizontal ? (neededExpansion.getY().doubleValue() > 0)
				: (neededExpansion.getX().doubleValue() > 0);
	}

	private boolean exceedsPoolLabelBound(Bounds parent, Bounds child) {
		return isHorizontal ? (child.getUpperLeft().getX().doubleValue() < 0)
				: (child.getUpperLeft().getY().doubleValue() < 0);
	}

	private boolean exceedsOpenBound(Point neededExpansion) {
		return isHorizontal ? (neededExpansion.getX().doubleValue() > 0)
				: (neededExpansion.getY().doubleValue() > 0);
	}
}
