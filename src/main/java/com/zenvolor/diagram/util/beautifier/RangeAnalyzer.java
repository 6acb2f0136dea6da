package com.zenvolor.diagram.util.beautifier;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.diagram.util.ShapeRetrievalUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;

/**
 * Builds, for one axis, a RangeContainer that marks which coordinate intervals are taken by
 * content and which are free to remove.
 */
public class RangeAnalyzer {

	/**
	 * When set, calculateRanges prints its inputs and the resulting ranges to standard output.
	 */
	private boolean debug = false;
	private final int DEFAULT_DISTANCE;

	/**
	 * DEFAULT_DISTANCE/2 is integer division, so an odd distance such as 15 gives a margin of 7 on
	 * each side.
	 */
	public RangeAnalyzer(int distance) {
		DEFAULT_DISTANCE = distance;
	}
	
	/**
	 * Calculates the free and taken ranges of the diagram for the given orientation.
	 * 
	 * @param diagram
	 * @param orientation
	 * @param labelBounds
	 * @return the ranges, or null if the diagram is not a BPMN 2.0 diagram
	 */
	public RangeContainer calculateRanges(Diagram diagram, Orientation orientation, List<Bounds> labelBounds) {
		
		if (!diagram.getStencilsetNamespaceEnum().equals(StencilsetInfos.BPMN2_0)) {
			// Only BPMN 2.0 diagrams are supported
			return null;
		}
		
		// Initialize the value for the FREE range. If this range will remain over all calculation steps,
		// it indicates the free range over which the dimension of the diagram should be shrunk
		double max;
		if (orientation.equals(Orientation.HORIZONTAL)) {
			max = diagram.getAbsoluteBounds().getWidth();
		} else {
			max = diagram.getAbsoluteBounds().getHeight();
		}
		
		// Starts with a single free range from 0 to the diagram's extent, and each add below
		// carves taken ranges out of it.
		RangeContainer result = new RangeContainer(0, max, RangeContainer.Type.FREE);
		// Get the list of node type shapes
		// except those that are usually considered as containers
		List<Node> shapes = ShapeRetrievalUtil.getAllNodesExcludingTypes(diagram,
				Bpmn2Stencil.POOL,
				Bpmn2Stencil.VERTICAL_POOL,
				Bpmn2Stencil.LANE,
				Bpmn2Stencil.VERTICAL_LANE,
				Bpmn2Stencil.SUBPROCESS,
				Bpmn2Stencil.EVENT_SUBPROCESS,
				Bpmn2Stencil.GROUP);
		
		// Sort the shapes considering their upper left point regarding the orientation.
		Collections.sort(shapes, new ShapeComparatorUpperLeft(orientation));
		// Do some cleanup regarding shapes that are smaller than others AND in between their bounds
		shapes = cleanupShapeList(shapes, orientation);
		
		// Get an identically sorted list of shapes that are usually containers within the layout
		List<Shape> shapeContainers = ShapeRetrievalUtil.getAllShapesOfType(diagram,
				Bpmn2Stencil.POOL,
				Bpmn2Stencil.VERTICAL_POOL,
				Bpmn2Stencil.LANE,
				Bpmn2Stencil.VERTICAL_LANE,
				Bpmn2Stencil.SUBPROCESS,
				Bpmn2Stencil.EVENT_SUBPROCESS,
				Bpmn2Stencil.GROUP
		);
		Collections.sort(shapeContainers, new ShapeComparatorUpperLeft(orientation));
		
		// DEBUG
		if (debug) {
			printAllBounds(shapeContainers, shapes, labelBounds, diagram, orientation);
		}
		
		// Store the space taken by the borders of the containers
		createTakenRangesForContainers(result, shapeContainers, orientation);
		// Store the space taken by the shapes including corrections regarding the default distance.
		createTakenRangesForShapes(result, shapes, orientation);
		// Store the space taken by the label bounds
		createTakenRangesForLabelBounds(result, diagram, orientation, labelBounds);
		// Store the space taken by all dockers that can not be considered as 
		// edge-connecting.
		createTakenRangeForDockers(result, diagram, orientation);
		
		// DEBUG
		if (debug) {
			printRanges(result);
		}
		
		return result;
	}
	
	private void createTakenRangesForContainers(RangeContainer result, List<Shape> shapeContainers, Orientation orientation) {
		for (Shape shape : shapeContainers) {
			Point upperLeft = shape.getAbsoluteBounds().getUpperLeft();
			Point lowerRight = shape.getAbsoluteBounds().getLowerRight();
			
			// Each container border gets a band of half the distance on either side. Example: with
			// distance 20, a pool spanning 100 to 400 takes 90–110 and 390–410 and leaves its
			// interior free.
			double from1 = getValueForOrientation(upperLeft, orientation) - DEFAULT_DISTANCE/2;
			double to1 = getValueForOrientation(upperLeft, orientation) + DEFAULT_DISTANCE/2;
			double from2 = getValueForOrientation(lowerRight, orientation) - DEFAULT_DISTANCE/2;
			double to2 = getValueForOrientation(lowerRight, orientation) + DEFAULT_DISTANCE/2;
			
			// Only the borders of the container are taken, not its inside
			result.addTakenRange(from1, to1);
			result.addTakenRange(from2, to2);
		}
	}
	
	private void createTakenRangesForShapes(RangeContainer result,
			List<Node> shapes, Orientation orientation) {

		for (Shape shape : shapes) {
			Point upperLeft = shape.getAbsoluteBounds().getUpperLeft();
			Point lowerRight = shape.getAbsoluteBounds().getLowerRight();
			
			// A node takes its full extent widened by half the distance on each side. With
			// distance 20, a node spanning 200–300 takes 190–310, so two nodes stay exactly
			// distance apart once the free space between them is removed.
			double from = getValueForOrientation(upperLeft, orientation) - DEFAULT_DISTANCE/2;
			double to = getValueForOrientation(lowerRight, orientation) + DEFAULT_DISTANCE/2;
			
			result.addTakenRange(from, to);
		}
	}
	
	private void createTakenRangesForLabelBounds(RangeContainer rangeContainer, Diagram diagram, Orientation orientation,
			List<Bounds> labelBounds) {

		// Labels are optional, and null adds no ranges. Each label takes its exact bounds with no
		// margin.
		if (labelBounds == null)
			return;
		
		for (Bounds bounds : labelBounds) {
			double from = getValueForOrientation(bounds.getUpperLeft(), orientation);
			double to = getValueForOrientation(bounds.getLowerRight(), orientation);
			rangeContainer.addTakenRange(from, to);
		}
	}
	
	private void createTakenRangeForDockers(RangeContainer rangeContainer, Diagram diagram, Orientation orientation) {
		List<Edge> edges = diagram.getAllEdges();
		List<Point> dockers = new LinkedList<Point>();
		// Just take the dockers that are not involved in any connections
		for (Edge edge : edges) {
			List<Point> edgeDockers = edge.getAbsoluteDockersReadOnly();
			List<Point> absoluteDockers = new LinkedList<Point>();
			// Interior dockers (neither the first nor the last) are collected for reservation.
			for (int i = 1; i < edgeDockers.size() - 1; i++)
				absoluteDockers.add(edgeDockers.get(i));
			// Loose ends of unconnected edges are reserved as well
			if (edge.getSource() == null && edgeDockers.size() > 0)
				absoluteDockers.add(edgeDockers.get(0));
			if (edge.getTarget() == null && edgeDockers.size() > 0)
				absoluteDockers.add(edgeDockers.get(edgeDockers.size() - 1));
			dockers.addAll(absoluteDockers);
		}
		
		// Each reserved docker becomes a band of half the distance on each side of its coordinate.
		for (Point docker : dockers) {
			double value = getValueForOrientation(docker, orientation);
			
			// It can easily happen that the space to be taken by the docker will extend to space that is
			// afterwards overlapping with other shapes, so the minimum distance to shapes must be kept in mind
			rangeContainer.addTakenRange(value - DEFAULT_DISTANCE/2, value + DEFAULT_DISTANCE/2);
		}
	}
	
	/**
	 * Drops every node whose extent on this axis lies within another node's extent, because the
	 * outer node already reserves that interval. Equal extents count as inside, so of two
	 * identical nodes only the one reached first is kept. The result keeps the input order.
	 */
	private List<Node> cleanupShapeList(List<Node> nodes, Orientation orientation) {
		List<Node> result = new LinkedList<Node>();
		List<Node> excluded = new LinkedList<Node>();
		
		for (Node node1 : nodes) {
			// A node already covered by an earlier node is neither kept nor used to exclude
			// others.
			if (excluded.contains(node1))
				continue;
			for (Node node2 : nodes) {
				if (node1.equals(node2))
					continue;
				
				double node1Min = getValueForOrientation(node1.getAbsoluteBounds().getUpperLeft(), orientation);
				double node1Max = getValueForOrientation(node1.getAbsoluteBounds().getLowerRight(), orientation);
				
				double node2Min = getValueForOrientation(node2.getAbsoluteBounds().getUpperLeft(), orientation);
				double node2Max = getValueForOrientation(node2.getAbsoluteBounds().getLowerRight(), orientation);
				
				if (node1Min <= node2Min && node2Max <= node1Max) {
					excluded.add(node2);
				}
			}
			
			if (!result.contains(node1))
				result.add(node1);
		}
		
		return result;
	}
	
	private double getValueForOrientation(Point point, Orientation orientation) {
		if (orientation.equals(Orientation.HORIZONTAL))
			return point.getX();
		return point.getY();
	}
	
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	// DEBUG Methods
	
	private void printAllBounds(List<Shape> containers, List<Node> nodes, List<Bounds> labelBounds, Diagram diagram, Orientation orientation) {
		System.out.println("Orientation: " + orientation.toString());
		printShapes(containers, orientation, "Containers");
		printShapes(nodes, orientation, "Nodes");
		printBounds(labelBounds, orientation, "Labels");
		printDockers(diagram, orientation);
	}
	
	private void printShapes(List<? extends Shape> shapes, Orientation orientation, String type) {
		System.out.println(type + ":");
		if (shapes != null) {
			for (Shape shape : shapes) {
				System.out.println(ShapeRetrievalUtil.getNameOf(shape) + " (" + shape.getStencilId() + "): \t" + (
					getValueForOrientation(shape.getAbsoluteBounds().getUpperLeft(), orientation) + " - " +
					getValueForOrientation(shape.getAbsoluteBounds().getLowerRight(), orientation)
				));
			}
		}
	}
	
	private void printBounds(List<Bounds> bounds, Orientation orientation, String type) {
		System.out.println(type + ":");
		if (bounds != null) {
			for (Bounds b : bounds) {
				System.out.println(
					getValueForOrientation(b.getUpperLeft(), orientation) + " - " +
					getValueForOrientation(b.getLowerRight(), orientation)
				);
			}
		}
	}
	
	private void printDockers(Diagram diagram, Orientation orientation) {
		System.out.println("Dockers:");
		if (diagram != null) {
			for (Edge edge : diagram.getAllEdges()) {
				List<Point> dockers = edge.getDockersReadOnly();
				for (int i = 1; i < dockers.size() - 1; i++) {
					Point point = dockers.get(i);
					System.out.println(getValueForOrientation(point, orientation) + " - " +
							getValueForOrientation(point, orientation));
				}
			}
		}
	}
	
	private void printRanges(RangeContainer rangeContainer) {
		System.out.println();
		System.out.println("Ranges:");
		for (RangeContainer.Range range : rangeContainer.getAllRanges())
			System.out.println(range.from + " - " + range.to + " - " + range.type.toString());
	}
}
