package com.zenvolor.diagram.util.beautifier;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.util.BoundsUtil;
import com.zenvolor.diagram.util.ShapeRetrievalUtil;
import com.zenvolor.util.tuple.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;
import org.oryxeditor.server.diagram.label.LabelSettings;

/**
 * Moves and resizes shapes and edge dockers along one axis to remove or insert free space. Every
 * distance is measured on the chosen axis: x for HORIZONTAL and y otherwise.
 */
public class DiagramFreeSpaceAdjuster {

	/**
	 * Removes the given free ranges from the diagram's shapes.
	 * 
	 * @param diagram
	 * @param ranges
	 * @param orientation
	 */
	public void removeFreeRangesFromDiagram(Diagram diagram, RangeContainer ranges, Orientation orientation) {
		// Get a sorted version of all available shapes
		List<Shape> shapes = new LinkedList<Shape>(diagram.getAllShapesReadOnly());
		Collections.sort(shapes, new ShapeComparatorUpperLeft(orientation));
		
		// Iterate over all shapes, calculating the distance they are supposed to be moved as well as the amount
		// they are supposed to be shrunk, as it will serve as the basis for changing the shape in a subsequent step.
		// Note: It is important not to move the shape while iterating over the list!
		// Shifting the shape based on the distances calculated in the first step would otherwise not work.
		Map<Shape, Pair<Double, Double>> shapeDistances = new HashMap<Shape, Pair<Double, Double>>();
		for (Shape shape : shapes) {
			// Calculate the absolute coordinates of the shape's points
			Shape parent = shape.getParent();
			// Free space is measured from the parent's upper-left rather than from 0. A shape is
			// therefore shifted only by the space between it and its parent, and the space before
			// the parent is counted in the parent's own entry.
			Point shapeUpperLeft = shape.getAbsoluteBounds().getUpperLeft();
			Point shapeLowerRight = shape.getAbsoluteBounds().getLowerRight();
			Point parentUpperLeft = parent.getAbsoluteBounds().getUpperLeft();
			
			// Get the orientation specific value of the coordinates
			double shapeMinValue = getValueForOrientation(shapeUpperLeft, orientation);
			double shapeMaxValue = getValueForOrientation(shapeLowerRight, orientation);
			double parentMinValue = getValueForOrientation(parentUpperLeft, orientation);
			
			// The amount of free space there is between a shape and its parent is stored
			// in order to shift the shape's dockers as well as the shape itself.
			double sumBeforeShape = ranges.getSumOfFreeRangesBetween(parentMinValue, shapeMinValue);
			
			// The amount of free space inside of the shape indicates by how much the shape must be shrunk
			double sumInsideShape = ranges.getSumOfFreeRangesBetween(shapeMinValue, shapeMaxValue);
			
			// The results are saved in order to run another loop over the calculated results.
			shapeDistances.put(shape, Pair.of(sumBeforeShape, sumInsideShape));
		}
		
		// Do the movement and resizing magic
		for (Map.Entry<Shape, Pair<Double, Double>> entry : shapeDistances.entrySet()) {
			// All shapes are shrunk before any is moved because shrinkShape reads the shape's current
			// absolute upper-left to decide how far attached end dockers move. That value must still
			// be in the coordinates the ranges were computed in, and moving a parent shifts it.
			Shape shape = entry.getKey();
			// Left holds the free space before the shape and right the free space inside it. Both
			// are negated below, which shrinks and shifts toward the origin.
			double sumInsideShape = entry.getValue().getRight();
			
			// First shrink the shape, then move it
			shrinkShape(shape, sumInsideShape * -1, orientation, ranges);
		}
		for (Map.Entry<Shape, Pair<Double, Double>> entry : shapeDistances.entrySet()) {
			// Then move the shape
			moveShape(entry.getKey(), entry.getValue().getLeft() * -1, orientation);
		}

		// Move all dockers that are not connected to a shape
		moveDockers(diagram, ranges, orientation);
		
		// Crop the diagram
		cropLastFreeRange(diagram, ranges, orientation);
	}
	
	/**
	 * Adds a given amount of free space at a specific position in the diagram.
	 * 
	 * @param diagram The diagram.
	 * @param insertionCoordinate The position at which to insert the new free space, in the context of the orientation
	 * 		of the free space insertion.
	 * @param distance The amount of free space to add.
	 * @param orientation The orientation of the free space to add. A horizontal orientation leads to free space inserted
	 * 		from left to right side, vice versa.
	 */
	public void addFreeSpaceAtCoordinate(Diagram diagram, double insertionCoordinate, double distance, Orientation orientation) {
		// A zero or negative distance returns without any change.
		if (distance <= 0)
			// There is no point to go on. No space to add.
			return;
		
		// Get a sorted version of all available shapes
		List<Shape> shapes = new LinkedList<Shape>(diagram.getAllShapesReadOnly());
		Collections.sort(shapes, new ShapeComparatorUpperLeft(orientation));

		// Iterate over all shapes and shift them according to the new free space addition
		for (Shape shape : shapes) {
			// The comparison is inclusive, so a shape whose absolute upper-left equals
			// insertionCoordinate is shifted as well. A shape whose parent shape is shifted moves
			// with it, since its bounds are relative, and is not shifted again.
			Shape parent = shape.getParent();
			boolean parentShifted = !(parent instanceof Diagram)
					&& isShapeUpperLeftBeyondValue(parent, insertionCoordinate, orientation);
			if (!parentShifted && isShapeUpperLeftBeyondValue(shape, insertionCoordinate, orientation)) {
				moveShape(shape, distance, orientation);
			}
		}

		// Only dockers that no shape carries are shifted here (see getAllAbsoluteDockers).
		List<Point> absoluteDockers = getAllAbsoluteDockers(diagram);
		for (Point docker : absoluteDockers) {
			if (isPointBeyondValue(docker, insertionCoordinate, orientation)) {
				// moveDocker moves toward the origin, so the distance is negated to follow the shapes
				moveDocker(docker, -distance, orientation);
			}
		}
	}
	
	/**
	 * Shifts every shape whose upper-left lies in areaOfShapesToBeMoved, and every free docker
	 * inside that area, along the given orientation. A non-positive distance changes nothing.
	 */
	public void addFreeSpace(Diagram diagram, Bounds areaOfShapesToBeMoved, double distance, Orientation orientation) {
		if (distance <= 0)
			// There is no point to go on. No space to add.
			return;
		
		// Get a sorted version of all available shapes
		List<Shape> shapes = new LinkedList<Shape>(diagram.getAllShapesReadOnly());
		Collections.sort(shapes, new ShapeComparatorUpperLeft(orientation));

		// Iterate over all shapes and shift them according to the new free space addition
		for (Shape shape : shapes) {
			// Only the upper-left point decides, so a shape that reaches into the area from
			// outside stays where it is.
			Shape parent = shape.getParent();
			boolean parentShifted = !(parent instanceof Diagram)
					&& BoundsUtil.areBoundsContainingPoint(areaOfShapesToBeMoved, parent.getAbsoluteBounds().getUpperLeft());
			if (!parentShifted && BoundsUtil.areBoundsContainingPoint(areaOfShapesToBeMoved, shape.getAbsoluteBounds().getUpperLeft())) {
				moveShape(shape, distance, orientation);
			}
		}

		List<Point> absoluteDockers = getAllAbsoluteDockers(diagram);
		for (Point docker : absoluteDockers) {
			if (BoundsUtil.areBoundsContainingPoint(areaOfShapesToBeMoved, docker)) {
				moveDocker(docker, -distance, orientation);
			}
		}
	}
	
	/**
	 * Crop the diagram by the size of the padding parameter.
	 * 
	 * @param diagram The diagram to be cropped.
	 * @param padding The padding to be taken from each outer boundary of the diagram.
	 */
	public void cropDiagram(Diagram diagram, double padding) {
		List<Shape> shapes = new LinkedList<Shape>(diagram.getAllShapesReadOnly());
		// With no shapes there is no extent to crop to, so the diagram is left unchanged.
		if (shapes.size() > 0) {
			double minValueHorizontal = BoundsUtil.getMinimumShapeBoundValueHorizontal(shapes);
			double minValueVertical = BoundsUtil.getMinimumShapeBoundValueVertical(shapes);
			double maxValueHorizontal = BoundsUtil.getMaximumShapeBoundValueHorizontal(shapes);
			double maxValueVertical = BoundsUtil.getMaximumShapeBoundValueVertical(shapes);
			
			cropDiagramHorizontally(diagram, padding, minValueHorizontal, maxValueHorizontal);
			cropDiagramVertically(diagram, padding, minValueVertical, maxValueVertical);
		}
	}
	
	private void cropDiagramVertically(Diagram diagram, double padding, double minValueVertical, double maxValueVertical) {
		// The whole height starts as taken, and only the margins beyond padding are freed.
		// Example: height 500, padding 20 and shapes spanning y 100 to 300 free 20–100 and
		// 300–480. That removes 260 and leaves a height of 240 with 20 of margin on each side.
		RangeContainer containerY = new RangeContainer(0, diagram.getHeight(), RangeContainer.Type.TAKEN);
		if (padding < minValueVertical)
			containerY.addFreeRange(padding, minValueVertical);
		// The lower free range runs from maxValueVertical to height minus padding, so it is added
		// only when that length is positive.
		if (padding < diagram.getHeight() - maxValueVertical)
			containerY.addFreeRange(maxValueVertical, diagram.getHeight() - padding);
		
		removeFreeRangesFromDiagram(diagram, containerY, Orientation.VERTICAL);
	}

	private void cropDiagramHorizontally(Diagram diagram, double padding, double minValueHorizontal, double maxValueHorizontal) {
		// Works like cropDiagramVertically, but on the x axis and with the diagram width.
		RangeContainer containerX = new RangeContainer(0, diagram.getWidth(), RangeContainer.Type.TAKEN);
		if (padding < minValueHorizontal)
			containerX.addFreeRange(padding, minValueHorizontal);
		if (padding < diagram.getWidth() - maxValueHorizontal)
			containerX.addFreeRange(maxValueHorizontal, diagram.getWidth() - padding);
		
		removeFreeRangesFromDiagram(diagram, containerX, Orientation.HORIZONTAL);
	}
	
	private boolean isShapeCenterBeyondValue(Shape shape, double value, Orientation orientation) {
		return isPointBeyondValue(shape.getAbsoluteBounds().getCenter(), value, orientation);
	}
	
	private boolean isShapeUpperLeftBeyondValue(Shape shape, double value, Orientation orientation) {
		return isPointBeyondValue(shape.getAbsoluteBounds().getUpperLeft(), value, orientation);
	}
	
	/**
	 * Inclusive comparison on the coordinate of the given orientation.
	 */
	private boolean isPointBeyondValue(Point point, double value, Orientation orientation) {
		// Get the orientation specific part of the point
		double pointPosition = getValueForOrientation(point, orientation);
		return pointPosition >= value;
	}
	
	/**
	 * A free docker has no shape to carry it, so each one moves back by the total free space that
	 * lies before it.
	 */
	private void moveDockers(Diagram diagram, RangeContainer ranges, Orientation orientation) {
		List<Point> absoluteDockers = getAllAbsoluteDockers(diagram);
		
		for (Point docker : absoluteDockers) {
			double sumBeforeDocker = ranges.getSumOfFreeRangesSmallerThan(getValueForOrientation(docker, orientation));
			moveDocker(docker, sumBeforeDocker, orientation);
		}
	}
	
	/**
	 * A positive distance lowers the coordinate, moving the point toward the origin.
	 */
	private void moveDocker(Point docker, double distance, Orientation orientation) {
		if (orientation.equals(Orientation.HORIZONTAL)) {
			docker.moveBy(distance * -1, 0);
		} else {
			docker.moveBy(0, distance * -1);
		}
	}
	
	/**
	 * Collects dockers that no shape carries: every interior docker, the first one only when the
	 * edge has no source, and the last one only when it has no target. The size check on the last
	 * docker keeps a single-docker edge from adding its only docker twice.
	 */
	private List<Point> getAllAbsoluteDockers(Diagram diagram) {
		List<Edge> edges = ShapeRetrievalUtil.getAllEdgesExcludingTypes(diagram);
		List<Point> absoluteDockers = new LinkedList<Point>();
		
		// Just get the dockers that are not involved in any connections
		for (Edge edge : edges) {
			List<Point> allDockers = edge.getDockersReadOnly();
			for (int i = 1; i < allDockers.size() - 1; i++)
				absoluteDockers.add(allDockers.get(i));
			if (edge.getSource() == null && allDockers.size() > 0)
				absoluteDockers.add(allDockers.get(0));
			if (edge.getTarget() == null && allDockers.size() > 1)
				absoluteDockers.add(allDockers.get(allDockers.size() - 1));
		}
		
		return absoluteDockers;
	}
	
	private void shrinkShape(Shape shape, double distance, Orientation orientation, RangeContainer ranges) {
		// With no free space inside the shape, both its bounds and its edges stay untouched.
		if (Math.abs(distance) == 0) {
			return;
		}
		
		// Only the lower-right corner moves, so the shape keeps its position and its extent
		// shrinks by the (negative) distance.
		Bounds bounds = shape.getBounds();
		
		// Move the lower right by the distance
		Point upperLeftAbs = shape.getAbsoluteBounds().getUpperLeft();
		double upperLeftValue = getValueForOrientation(upperLeftAbs, orientation);
		Point lowerRight = bounds.getLowerRight();

		if (orientation.equals(Orientation.HORIZONTAL)) {
			lowerRight.moveBy(distance, 0);
		} else {
			lowerRight.moveBy(0, distance);
		}
		
		// Set the new bounds to the shape
		bounds.setCoordinates(bounds.getUpperLeft(), lowerRight);
		shape.setBounds(bounds);
		
		// Check for all connected edges and move the dockers,
		// if needed.
		for (Edge edge : ShapeRetrievalUtil.getAllConnectedEdges(shape)) {
			// Edge bounds are captured before the dockers are replaced and are written back
			// afterwards.
			Bounds edgeBounds = edge.getBounds();
			List<Point> currentDockers = edge.getDockersReadOnly();
			
			// In case the shape is the source
			// of the edge, move the first docker
			if (shape.equals(edge.getSource())) {
				List<Point> newDockers = new LinkedList<Point>();
				// The first docker
				Point dockerAbs = edge.getAbsoluteDockerAt(0);
				Point docker = edge.getDockerAt(0);
				double dockerValue = getValueForOrientation(dockerAbs, orientation);
				
				docker = getMovedPoint(docker, getDockerMoveDistance(ranges, upperLeftValue, dockerValue) * -1, orientation);
				newDockers.add(docker);
				// All dockers after the first are kept unchanged; only the first is replaced.
				for (int i = 1; i < currentDockers.size(); i++)
					newDockers.add(currentDockers.get(i));

				edge.setDockers(newDockers);
			}
			
			// In case the shape is the target
			// of the edge, move the last docker
			if (shape.equals(edge.getTarget())) {
				List<Point> newDockers = new LinkedList<Point>();
				// The last docker moves by the free space between the shape's upper-left and the
				// docker, and to the start of a free range that holds it.
				int lastIndex = currentDockers.size() - 1;
				// The last docker
				Point dockerAbs = edge.getAbsoluteDockerAt(lastIndex);
				Point docker = edge.getDockerAt(lastIndex);
				double dockerValue = getValueForOrientation(dockerAbs, orientation);
				
				docker = getMovedPoint(docker, getDockerMoveDistance(ranges, upperLeftValue, dockerValue) * -1, orientation);
				
				for (int i = 0; i < lastIndex; i++)
					newDockers.add(currentDockers.get(i));
				newDockers.add(docker);

				edge.setDockers(newDockers);
			}
			
			// Restore the edge's bounds
			edge.setBounds(edgeBounds);
		}
	}
	
	/**
	 * The free space between the shape's upper-left and the docker; a docker inside a free range
	 * also moves to the start of that range.
	 */
	private double getDockerMoveDistance(RangeContainer ranges, double upperLeftValue, double dockerValue) {
		// Get the amount of distance to move the docker
		double dockerMoveDistance = ranges.getSumOfFreeRangesBetween(upperLeftValue, dockerValue);
		
		// If the docker is located inside a free space, add the remaining amount to be moved
		RangeContainer.Range encircling = ranges.findEncirclingRange(dockerValue, false);
		if (encircling.type.equals(RangeContainer.Type.FREE)) {
			// Just calculate the amount between the beginning of the encircled range to the docker
			dockerMoveDistance += dockerValue - encircling.from;
		}
		return dockerMoveDistance;
	}
	
	/**
	 * Returns a new Point and leaves the given point unmodified.
	 */
	private Point getMovedPoint(Point point, double distance, Orientation orientation) {
		Point newPoint = new Point(point.getX(), point.getY());
		
		if (orientation.equals(Orientation.HORIZONTAL)) {
			newPoint.moveBy(distance, 0);
		} else {
			newPoint.moveBy(0, distance);
		}
		
		return newPoint;
	}
	
	/**
	 * Pulls the diagram's lower-right corner back by the total free space removed and keeps its
	 * upper-left.
	 */
	private void cropLastFreeRange(Diagram diagram, RangeContainer ranges, Orientation orientation) {
		double sumOfFreeRanges = ranges.getSumOfFreeRanges();
		
		Bounds diagramBounds = diagram.getBounds();
		Point lowerRight = diagramBounds.getLowerRight();
		
		moveDocker(lowerRight, sumOfFreeRanges, orientation);
		
		diagramBounds.setCoordinates(diagramBounds.getUpperLeft(), lowerRight);
		diagram.setBounds(diagramBounds);
	}
	
	private void moveShape(Shape shape, double distance, Orientation orientation) {
		// Nodes move together with their own dockers, and edges move through moveEdge. Any other
		// kind of shape is left where it is.
		if (shape instanceof Node) {
			// move all of its dockers
			List<Point> dockers = shape.getDockersReadOnly();
			if (dockers.size() > 0) {
				List<Point> newDockers = new LinkedList<Point>();
				for (Point docker : dockers) {
					newDockers.add(getMovedPoint(docker, distance, orientation));
				}
				shape.setDockers(newDockers);
			}
			
			if (orientation.equals(Orientation.HORIZONTAL)) {
				shape.moveBy(distance, 0);
			} else {
				shape.moveBy(0, distance);
			}
		} else if (shape instanceof Edge) {
			// move the edge and its label settings
			moveEdge((Edge) shape, distance, orientation);
		}
	}

	private void moveEdge(Edge edge, double distance, Orientation orientation) {
		// Only the upper-left corner of the edge bounds shifts; the lower-right corner stays.
		// Label positions move by the same distance.
		Bounds edgeBounds = edge.getBounds();
		Point upperLeft = edgeBounds.getUpperLeft();
		
		if (orientation.equals(Orientation.HORIZONTAL)) {
			upperLeft.moveBy(distance, 0);
		} else {
			upperLeft.moveBy(0, distance);
		}
		
		edgeBounds.setCoordinates(upperLeft, edgeBounds.getLowerRight());
		edge.setBounds(edgeBounds);
		
		List<LabelSettings> labelSettings = edge.getLabelSettings();
		for (LabelSettings labelSetting : labelSettings) {
			Point position = labelSetting.getPosition();
			// position may be null, so we have to check
			if (position != null) {
				labelSetting.setPosition(getMovedPoint(position, distance, orientation));
			}
		}
	}
	
	/**
	 * HORIZONTAL selects x; any other orientation selects y.
	 */
	private double getValueForOrientation(Point point, Orientation orientation) {
		if (orientation.equals(Orientation.HORIZONTAL))
			return point.getX();
		return point.getY();
	}
}
