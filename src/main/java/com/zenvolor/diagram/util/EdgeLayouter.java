package com.zenvolor.diagram.util;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.model.exception.StencilNotAppliedException;
import com.zenvolor.diagram.stencilset.Stencil;
import com.zenvolor.diagram.stencilset.StencilSet;
import com.zenvolor.diagram.stencilset.rules.specific.LayoutRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;

/**
 * Computes orthogonal routes for edges. Candidate bend points are scored from the stencil set's
 * layout weights, and the best one replaces the edge's interior dockers; the first and last
 * dockers are kept.
 */
public class EdgeLayouter {
	// this class encapsulates the points, where the edge shall be connected to the source shape and the target shape
	// and a weight indicating the weight, how "good" this is (things like style guide is regarded here)
	public static class PointsAndWeight implements Comparable<PointsAndWeight>{
		public List<Point> points;
		public Double weight=0.0;

		public PointsAndWeight(){
			points=new ArrayList<Point>();
		}

		@Override
		public int compareTo(PointsAndWeight o) {
			// The natural order is ascending weight; getPositions sorts with reverseOrder so the
			// best candidate comes first.
			return this.weight.compareTo(o.weight);
		}
	}

	private static final Logger LOGGER = Logger.getLogger(EdgeLayouter.class);

	/**
	 * A wrapper for edge layouting: just call doLayout for each edge in the given collection,
	 * do some checks first though
	 */
	public static void layoutEdges(Diagram d, Collection<Edge> edges){
		// Without a stencil set nothing is laid out and nothing is logged. Edges lacking a stencil
		// are skipped with a warning, and the rest are still processed.
		if(d.hasStencilset())
			for(Edge edge:edges){
				if(edge.hasStencil())
					EdgeLayouter.doLayout(edge);
				else
					LOGGER.warn("No stencil has been applied to edge with id: " + edge.getResourceId());
			}
	}

	/**
	 * This is the algorithm for automatic layout for an edge:
	 * @param edge the edge that is to be layouted
	 */
	public static void doLayout(Edge edge){

		Shape from=edge.getSource();
		Shape to=edge.getTarget();
		// An edge that is not connected at both ends is left exactly as it is.
		if(from==null || to==null)
			return;

		try{
			List<PointsAndWeight> positions=getPositions(from, to, edge);
			if(!positions.isEmpty()){
				setDockers(edge, positions.get(0)); // choose the item with the highest weight and set the edge accordingly
			}else{
				// No candidate means a straight link: setDockers with no points just removes every
				// interior docker.
				setDockers(edge, new PointsAndWeight());
			}
		}catch(StencilNotAppliedException e){
			LOGGER.warn("Could not layout edge with id "+edge.getResourceId()+" because no stencil has been applied to it.",e);
		}
	}


	/**
	 *  This methods returns a collection of possible "layouts" for the given edge.
	 * @param from the source node
	 * @param to the target node
	 * @return a collection of positions, where the edge is to be connected to "from" and "to"
	 */
	public static List<PointsAndWeight> getPositions(Shape from, Shape to, Edge edge) throws StencilNotAppliedException{
		List<PointsAndWeight> pointsAndWeights=new ArrayList<PointsAndWeight>();
		// With fewer than two dockers the empty result makes doLayout call setDockers, whose
		// removal loop then runs zero times.
		if(edge.getNumDockers()<2)
			return pointsAndWeights; // if there are not at least two points to modify, we can't do anything

		Bounds ab=from.getAbsoluteBounds();
		Bounds bb=to.getAbsoluteBounds();

		Point a=ab.getCenter();
		Point b=bb.getCenter();

		// am and bm are each shape's center relative to its own upper-left corner. For example,
		// bounds (100,50)-(200,130) have center (150,90), so am = (50,40).
		Point am=ab.getCenter();
		am.subtract(from.getAbsoluteBounds().getUpperLeft());
		Point bm=bb.getCenter();
		bm.subtract(to.getAbsoluteBounds().getUpperLeft());

		boolean isMessageFlow = edge.getStencilId() != null
				&& edge.getStencilId().equals("MessageFlow");

		// if the message flow overlaps an node it should get connected directly, so we don't have to search
		// on this page for possible positions
		if (isMessageFlow && edge.getNumDockers() <= 3) {
			// Only overlapping shapes are handled here. If either rounded overlap exceeds 12 and
			// both end dockers fall inside the overlap, the edge stays straight. A smaller overlap
			// instead pins both ends to the shape centers, and normal routing continues.
			if (BoundsUtil.areBoundsOverlapping(
					from.getAbsoluteBounds(), to.getAbsoluteBounds())) {

				// get the absolute width and height of the overlapping part and round it
				Bounds overlap = BoundsUtil.getOverlap(
					from.getAbsoluteBounds(), to.getAbsoluteBounds());
				double xOverlap = Math.round(Math.min(
						ab.getLowerRight().getX(),
						bb.getLowerRight().getX()) -
						Math.max(
								ab.getUpperLeft().getX(),
								bb.getUpperLeft().getX()));
				double yOverlap = Math.round(Math.min(
						ab.getLowerRight().getY(),
						bb.getLowerRight().getY()) -
						Math.max(
								ab.getUpperLeft().getY(),
								bb.getUpperLeft().getY()));
				double threshold = 12.0;
				if (xOverlap > threshold ||
						yOverlap > threshold) {
					// get the dockers
					Point firstRef = edge.getDockerAt(0).copy();
					firstRef.add(edge.getSource().getAbsoluteBounds().getUpperLeft());
					Point lastRef = edge.getDockerAt(edge.getNumDockers() - 1).copy();
					lastRef.add(edge.getTarget().getAbsoluteBounds().getUpperLeft());
					double tempX = xOverlap > 0 ? firstRef.getX() :
						overlap.getCenter().getX();
					double tempY = xOverlap > 0 ? overlap.getCenter().getY() :
						firstRef.getY();
					double tempX2 = xOverlap > 0 ? lastRef.getX() :
						overlap.getCenter().getX();
					double tempY2 = xOverlap > 0 ? overlap.getCenter().getY() :
						lastRef.getY();

					// when both of them are within the overlapped area stop
					if (overlap.isPointIncluded(tempX, tempY) &&
							overlap.isPointIncluded(tempX2, tempY2)) {
						return pointsAndWeights;
					}
				} else {
					// Inserting at index 0 and at the end makes the new dockers the first and
					// last, so the reads below use them.
					edge.addDocker(am, 0);
					edge.addDocker(bm, edge.getNumDockers());
				}
			}
		}

		// End dockers are relative to their shape's upper-left corner, so only the absolute copies
		// can be compared across shapes.
		Point first=edge.getDockerAt(0).copy();
		Point last=edge.getDockerAt(edge.getNumDockers()-1).copy();
		// additionally we need the absolute values
		Point absoluteFirst = edge.getDockerAt(0).copy();
		absoluteFirst.add(edge.getSource().getAbsoluteBounds().getUpperLeft());
		Point absoluteLast = edge.getDockerAt(edge.getNumDockers() - 1).copy();
		absoluteLast.add(edge.getTarget().getAbsoluteBounds().getUpperLeft());

		// Ends aligned within one unit on either axis already form a straight horizontal or
		// vertical line, so no bend is offered.
		if (
			(Math.abs(absoluteFirst.getX() - absoluteLast.getX()) < 1) ||
			(Math.abs(absoluteFirst.getY() - absoluteLast.getY()) < 1) ) {

			// there is no way to position this in an acceptable manner, so we use a straight link
			return pointsAndWeights;
		}


		// m is the middle of the gap between the shapes on each axis. Source centered at x=100
		// with width 40 ends at 120; target centered at x=300 with width 60 starts at 270; m.x =
		// (270-120)/2+120 = 195.
		Point m=new Point(0.0,0.0);
		// the most important idea for "drawing" a connection between two shapes...
		if(a.getX()<b.getX())
			m.setX(((b.getX()-bb.getWidth()/2)-(a.getX()+ab.getWidth()/2))/2+(a.getX()+ab.getWidth()/2));
		else
			m.setX(((a.getX()-ab.getWidth()/2)-(b.getX()+bb.getWidth()/2))/2+(b.getX()+bb.getWidth()/2));
		if(a.getY()<b.getY())
			m.setY(((b.getY()-bb.getHeight()/2)-(a.getY()+ab.getHeight()/2))/2+(a.getY()+ab.getHeight()/2));
		else
			m.setY(((a.getY()-ab.getHeight()/2)-(b.getY()+bb.getHeight()/2))/2+(b.getY()+bb.getHeight()/2));

		// widen the rectangles
		ab.widen(5.0, 5.0);
		// The target gets a larger margin (20) than the source (5), so the inclusion checks below
		// reject bends near the entered shape sooner.
		bb.widen(20.0, 20.0);

		// Single bend at (b.x, a.y): the edge leaves the source horizontally and enters the target
		// vertically. The offsets shift the bend by how far each end docker sits from its shape
		// center, keeping both segments straight. Only these one-bend routes have their weight
		// doubled for message flows.
		if(!ab.isPointIncluded(new Point(b.getX(), a.getY())) && !bb.isPointIncluded(new Point(b.getX(), a.getY()))){
			PointsAndWeight pointsAndWeight=new PointsAndWeight();
			pointsAndWeight.points.add(new Point(b.getX()+getXOffset(last, bm), a.getY()+getYOffset(first, am)));
			LayoutRule.AttachmentPosition dir1=(a.getX()<b.getX())?LayoutRule.AttachmentPosition.right:LayoutRule.AttachmentPosition.left;
			LayoutRule.AttachmentPosition dir2=(a.getY()<b.getY())?LayoutRule.AttachmentPosition.top:LayoutRule.AttachmentPosition.bottom;
			pointsAndWeight.weight=getWeight(from, dir1, to, dir2, edge)*(isMessageFlow?2:1);
			pointsAndWeights.add(pointsAndWeight);
		}

		// Mirror case: the edge leaves vertically, bends at (a.x, b.y) and enters horizontally.
		if(!ab.isPointIncluded(new Point(a.getX(), b.getY())) && !bb.isPointIncluded(a.getX(), b.getY())){
			PointsAndWeight pointsAndWeight=new PointsAndWeight();
			pointsAndWeight.points.add(new Point(a.getX()+getXOffset(first, am), b.getY()+getYOffset(last, bm)));
			LayoutRule.AttachmentPosition dir1=(a.getY()<b.getY())?LayoutRule.AttachmentPosition.bottom:LayoutRule.AttachmentPosition.top;
			LayoutRule.AttachmentPosition dir2=(a.getX()<b.getX())?LayoutRule.AttachmentPosition.left:LayoutRule.AttachmentPosition.right;
			pointsAndWeight.weight=getWeight(from, dir1, to, dir2, edge)*(isMessageFlow?2:1);
			pointsAndWeights.add(pointsAndWeight);
		}

		// Two bends on the vertical line x = m.x. This is also offered when the single-bend corner
		// lies only inside the widened target. When the source is right of the target, reverse
		// flips the scored directions.
		if((!ab.isPointIncluded(m.getX(), a.getY()) && !bb.isPointIncluded(m.getX(), b.getY()))
				|| (!ab.isPointIncluded(b.getX(), a.getY()) && bb.isPointIncluded(b.getX(), a.getY()))){
			PointsAndWeight pointsAndWeight=new PointsAndWeight();
			pointsAndWeight.points.add(new Point(m.getX(), a.getY()+getYOffset(first, am)));
			pointsAndWeight.points.add(new Point(m.getX(), b.getY()+getYOffset(last, bm)));
			LayoutRule.AttachmentPosition dir1=LayoutRule.AttachmentPosition.right;
			LayoutRule.AttachmentPosition dir2=LayoutRule.AttachmentPosition.left;
			// especially if there is a horizontal direction it gets worse evaluated
			pointsAndWeight.weight=getWeight(from, dir1, to, dir2, edge, a.getX()>b.getX());
			pointsAndWeights.add(pointsAndWeight);
		}

		// Same with a horizontal middle segment at y = m.y; reverse applies when the source is
		// below the target.
		if((!ab.isPointIncluded(a.getX(), m.getY()) && !bb.isPointIncluded(b.getX(), m.getY()))
				|| (!ab.isPointIncluded(a.getX(), b.getY()) && bb.isPointIncluded(a.getX(), b.getY()))){
			PointsAndWeight pointsAndWeight=new PointsAndWeight();
			pointsAndWeight.points.add(new Point(a.getX()+getXOffset(first, am), m.getY()));
			pointsAndWeight.points.add(new Point(b.getX()+getXOffset(last, bm), m.getY()));
			LayoutRule.AttachmentPosition dir1=LayoutRule.AttachmentPosition.bottom;
			LayoutRule.AttachmentPosition dir2=LayoutRule.AttachmentPosition.top;
			// especially if there is a vertical direction it gets worse evaluated
			pointsAndWeight.weight=getWeight(from, dir1, to, dir2, edge, a.getY()>b.getY());
			pointsAndWeights.add(pointsAndWeight);
		}

		Collections.sort(pointsAndWeights, Collections.reverseOrder());
		return pointsAndWeights;
	}

	/**
	 * Returns the offset (difference) of two points in X direction
	 */
	protected static double getXOffset(Point pos, Point pos2){
		return pos.getX()-pos2.getX();
	}

	/**
	 * Returns the offset (difference) of two points in Y direction
	 */
	protected static double getYOffset(Point pos, Point pos2){
		return pos.getY()-pos2.getY();
	}

	/**
	 * Helper method: convenience method for getWeight(from, d1, to, d2, boolean)  with reverse set to false
	 */
	protected static double getWeight(Shape from, LayoutRule.AttachmentPosition d1, Shape to, LayoutRule.AttachmentPosition d2, Edge edge) throws StencilNotAppliedException{
		return getWeight(from, d1, to, d2, edge, false);
	}

	/**
	 * Look into the style guide to get some "best practice" for layouting and use it. It returns a value. The higher the "better".
	 */
    protected static double getWeight(Shape from, LayoutRule.AttachmentPosition d1, Shape to, LayoutRule.AttachmentPosition d2, Edge edge, boolean reverse) throws StencilNotAppliedException {
		Orientation diagramOrientation = from.getDiagram().getOrientation();
		Stencil fromStencil = from.getStencil();
		Stencil toStencil = to.getStencil();
		Stencil edgeStencil = edge.getStencil();
		StencilSet ss = fromStencil.getStencilSet();
		// Missing directions default to leaving right and entering left.
		if (d1 == null) {
			d1 = LayoutRule.AttachmentPosition.right;
		}
		if (d2 == null) {
			d2 = LayoutRule.AttachmentPosition.left;
		}
		if (reverse) {
			d1 = LayoutRule.AttachmentPosition.inverse(d1);
			d2 = LayoutRule.AttachmentPosition.inverse(d2);
		}
		Map<LayoutRule.AttachmentPosition, Double> outWeights = ss.getLayoutingOutWeights(fromStencil, edgeStencil, diagramOrientation);
		Map<LayoutRule.AttachmentPosition, Double> inWeights = ss.getLayoutingInWeights(toStencil, edgeStencil, diagramOrientation);
		Double fromWeight = outWeights.get(d1);
		Double toWeight = inWeights.get(d2);

		// A direction already used by another edge scores 0 whatever the stencil weights, ranking
		// this candidate behind any with positive weight.
		if (sameIncomingFrom(from, d1) || sameOutgoingTo(to, d2))
			return 0.0;

		return fromWeight + toWeight;
	}

	/**
	 * Is the given direction equal the direction formed by the two centers of the nodes or do they at least have an acceptably small angle?
	 */
	protected static boolean sameDirection(LayoutRule.AttachmentPosition direction, Point center1, Point center2) {
		// The cross-axis tolerance is under 2 units, so only nearly straight segments count. For
		// example, top holds when x differs by less than 2 and center1.y is smaller.
		switch (direction) {
		case top:
			return Math.abs(center1.getX() - center2.getX()) < 2 && center1.getY() < center2.getY();
		case right:
			return center1.getX() > center2.getX() && Math.abs(center1.getY() - center2.getY()) < 2;
		case bottom:
			return Math.abs(center1.getX() - center2.getX()) < 2 && center1.getY() > center2.getY();
		case left:
			return center1.getX() < center2.getX() && Math.abs(center1.getY() - center2.getY()) < 2;
		default:
			return false;
		}
	}

	/**
	 * Has there already been made an edge, where the direction is the same as the given direction?
	 */
	protected static boolean sameIncomingFrom(Shape from, LayoutRule.AttachmentPosition d1){
		// Compares each incoming edge's second-last docker as stored with its last docker made
		// absolute, because end dockers are stored relative to their shape.
		for(Shape s: from.getIncomingsReadOnly()){
			if(s instanceof Edge){
				List<Point> dockers=s.getDockersReadOnly();
				if(sameDirection(d1, dockers.get(dockers.size()-2), getAbsoluteDocker(dockers.get(dockers.size()-1), ((Edge)s).getTarget())))
					return true;
			}
		}
		return false;
	}

	protected static boolean sameOutgoingTo(Shape to, LayoutRule.AttachmentPosition d2){
		for(Shape s: to.getOutgoingsReadOnly()){
			// Same test for outgoing edges, using the second docker and the absolute first docker.
			if(s instanceof Edge && sameDirection(d2, s.getDockerAt(1), getAbsoluteDocker(s.getDockerAt(0), ((Edge)s).getSource())))
				return true;
		}
		return false;
	}

	private static Point getAbsoluteDocker(Point referencePoint, Shape node){
		Point result = referencePoint.copy();
		// Without a node the copy is returned unchanged.
		if(node != null)
			result.add(node.getAbsoluteBounds().getUpperLeft());
		return result;
	}


	/**
	 * simply sets the dockers for the edge, minimal invasive
	 */
	public static void setDockers(Edge edge, PointsAndWeight pointsAndWeight){
		if(edge==null || pointsAndWeight==null)
			return;
		int size=edge.getDockersReadOnly().size();
		// Runs backwards so a removal does not shift the dockers still to be removed. Index 0 and
		// the last docker are never removed, and with fewer than three dockers nothing is.
		for(int i=size-2;i>0;i--){
			edge.removeDockerAt(i);
		}
		// New points go at index 1 and 2, between the kept end dockers; points beyond the second
		// are ignored.
		if(pointsAndWeight.points.size()>0)
			edge.addDocker(pointsAndWeight.points.get(0),1);
		if(pointsAndWeight.points.size()>1)
			edge.addDocker(pointsAndWeight.points.get(1),2);
	}
}
