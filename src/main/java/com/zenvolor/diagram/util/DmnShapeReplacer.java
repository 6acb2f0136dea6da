/*
 * Replaces linking shapes in a root diagram with the contents of the diagrams they point to. For
 * each ShapeLink, the linked diagram is parsed again from its JSON into a separate copy, room is
 * opened in the root around the source shape, and the copy's top-level shapes are shifted by the
 * source-to-target center offset, then added in place of the source shape. Imported shapes are
 * recorded per link. After every link is handled, a labelled group node is drawn around each
 * link's imported nodes. The root diagram, the free-space adjuster and the two maps are instance
 * state shared by all private steps.
 */
package com.zenvolor.diagram.util;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.DiagramBuilder;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.model.ShapeLink;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.diagram.stencilset.access.stencils.DMNStencil;
import com.zenvolor.diagram.util.beautifier.DiagramFreeSpaceAdjuster;
import com.zenvolor.util.UUID;
import com.zenvolor.util.json.AbstractExchangeObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;

public class DmnShapeReplacer {

	/**
	 * Used twice: as the margin kept when cropping an imported diagram, and as the margin added on
	 * each side of a group's bounds.
	 */
	private static final int DIAGRAM_PADDING = 20;
	private static final Logger LOGGER = Logger.getLogger(DmnShapeReplacer.class);
	private static final String JSON_KEY_ENTRY = "entry";
	private static final String MODEL_HREF_PREFIX = "/model/";

	private Map<ShapeLink, List<Shape>> importedShapesByShapeLink = new HashMap<>();
	/**
	 * Filled only when an imported diagram's shapes already exist in the root. It maps each old id
	 * to the clone that received a new id, so a later link whose source had that old id can still
	 * resolve it.
	 */
	private Map<String, Shape> importedShapesByOriginalId = new HashMap<>();

	private Diagram rootDiagram;
	private DiagramFreeSpaceAdjuster freeSpaceAdjuster;

	/**
	 * Links are handled in list order, each shifting the root's layout. Groups are added only at
	 * the end, so their bounds reflect positions after all later insertions have moved shapes.
	 */
	public void replaceLinkingShapes(Diagram rootDiagram, List<ShapeLink> shapeLinks) {
		this.rootDiagram = rootDiagram;
		this.freeSpaceAdjuster = new DiagramFreeSpaceAdjuster();

		for (ShapeLink shapeLink : shapeLinks) {
			replaceLinkingShape(shapeLink);
		}

		addGroupForImportedShapes();
	}

	private void replaceLinkingShape(ShapeLink shapeLink) {
		Shape sourceShape = shapeLink.getSource();
		Shape targetShape = shapeLink.getTarget();
		Diagram linkedDiagram = targetShape.getDiagram();
		// Parsing the JSON again yields shape objects independent of the linked diagram, so
		// moving, re-identifying and reassigning them leaves it untouched; the copy's id is the
		// model name plus a new UUID.
		Diagram linkedDiagramClone = getLinkedDiagramClone(shapeLink, linkedDiagram);

		Shape sourceShapeClone = getSourceShapeClone(sourceShape);
		// A source found neither in the root nor among re-identified imports ends processing of
		// this link, and nothing is recorded for it.
		if(sourceShapeClone == null){
			return;
		}

		// The copy keeps the original resource ids at this point, so the target is found by the
		// same id.
		Shape targetShapeClone = ShapeRetrievalUtil.findShapeById(targetShape.getResourceId(), linkedDiagramClone);

		// If the importing diagram and the imported diagram are the same, 
		//  then the shapes in the imported diagram already exist in the
		//  root diagram and must be "recreated" with new IDs.
		if(rootDiagram.getShapeById(targetShapeClone.getResourceId()) != null) {
			for(Shape shape : linkedDiagramClone.getAllShapesReadOnly()) {
				// The key is the id before reassignment; the target clone is among these shapes,
				// so its id changes too.
				importedShapesByOriginalId.put(shape.getResourceId(), shape);

				String newShapeId = UUID.generate();
				shape.setResourceId(newShapeId);
			}
		}

		// The link is rebuilt from the clones, so the map key, space creation and offset all refer
		// to clone shapes.
		shapeLink = new ShapeLink(sourceShapeClone, targetShapeClone, shapeLink.getTargetModelName());

		putImportedShapesToMap(shapeLink, linkedDiagramClone);

		// Space is created before the offset is taken because inserting space to the left or above
		// moves the source shape; the offset must use its shifted position.
		createSpaceInRootDiagram(shapeLink);

		Point offset = getOffset(sourceShapeClone, targetShapeClone);

		// If the source is not in the root, space is still created and the shapes are recorded,
		// but nothing is moved in.
		if (sourceShapeBelongsToRootDiagram(sourceShapeClone)) {
			replaceLinkingShapeWithAllShapesFromLinkedDiagram(shapeLink, offset);

			// Edges attached to the removed source shape are reconnected to the target clone,
			// which now sits at its place.
			connectEdges(sourceShapeClone, targetShapeClone);

			setCorrectDiagramForAllImportedShapes(linkedDiagramClone);
		}

	}

	/**
	 * Looks the source up by id in the root first, then falls back to the re-identified clones.
	 */
	private Shape getSourceShapeClone(Shape sourceShape) {
		String sourceId = sourceShape.getResourceId();
		Shape sourceShapeClone = ShapeRetrievalUtil.findShapeById(sourceId, rootDiagram);

		if(sourceShapeClone == null && importedShapesByOriginalId.containsKey(sourceId)) {
			return importedShapesByOriginalId.get(sourceId);
		}
		
		return sourceShapeClone;
	}

	private Diagram getLinkedDiagramClone(ShapeLink shapeLink, Diagram linkedDiagram) {
		Diagram linkedDiagramClone;
		try {
			linkedDiagramClone = DiagramBuilder.parseJson(linkedDiagram.getJson(),
					shapeLink.getTargetModelName() + UUID.generate());
			return linkedDiagramClone;
		} catch (JSONException e) {
			LOGGER.error("Diagram could not be (de)serialized", e);
		}
		return null;
	}

	private void putImportedShapesToMap(ShapeLink shapeLink, Diagram linkedDiagram) {
		// Copied into a LinkedList so the read-only list is never handed on.
		List<Shape> importedShapes = new LinkedList<>(linkedDiagram.getAllShapesReadOnly());

		importedShapes = removeLinkingShapes(importedShapes);

		importedShapesByShapeLink.put(shapeLink, importedShapes);
	}

	private void createSpaceInRootDiagram(ShapeLink shapeLink) {
		Shape sourceShape = shapeLink.getSource();
		Shape targetShape = shapeLink.getTarget();
		// The target here is the clone, so this is the cloned diagram, which cropping then changes
		// in place.
		Diagram linkedDiagram = targetShape.getDiagram();

		// Crop the imported diagram to ensure there is no free space
		this.freeSpaceAdjuster.cropDiagram(linkedDiagram, DIAGRAM_PADDING);

		// Make room in the root diagram around the source shape for the
		// imported diagram.
		createFreeSpaceToTheRightOfSourceShape(sourceShape, targetShape, linkedDiagram);
		createFreeSpaceBelowSourceShape(sourceShape, targetShape, linkedDiagram);
		// The right-hand and lower insertions start just past the source center and leave the
		// source in place. Left and above insert at or before it and shift it.
		createFreeSpaceToTheLeftOfSourceShape(sourceShape, targetShape);
		createFreeSpaceAboveSourceShape(sourceShape, targetShape);
	}

	private void createFreeSpaceAboveSourceShape(Shape sourceShape, Shape targetShape) { 
		// Cropping leaves the target's upper-left Y as the height above it. For example, target Y
		// 40 and source Y 100 insert 40 pixels at Y 60; with source Y 30 the point clamps to 0.
		double distanceAboveTargetShape = targetShape.getAbsoluteBounds().getUpperLeft().getY(); 
		double sourceY = sourceShape.getAbsoluteBounds().getUpperLeft().getY(); 
		double insertionPointY = Math.max(0, sourceY - distanceAboveTargetShape); 
		this.freeSpaceAdjuster.addFreeSpaceAtCoordinate(rootDiagram, insertionPointY, distanceAboveTargetShape,
				Orientation.VERTICAL); 
	} 

	/**
	 * Shapes inside the area from (source center X minus target center X, source center Y plus
	 * one) to (source center X plus linked width, root height) are pushed down. For example,
	 * linked height 300 and target center Y 100 push them 200 pixels.
	 */
	private void createFreeSpaceBelowSourceShape(Shape sourceShape, Shape targetShape, Diagram linkedDiagram) { 
		double linkedDiagramHeight = linkedDiagram.getHeight();
		double linkedDiagramWidth = linkedDiagram.getWidth();

		double distanceAboveTargetShape = targetShape.getAbsoluteBounds().getCenter().getY();

		double distanceBelowTargetShape = linkedDiagramHeight - distanceAboveTargetShape;

		double sourceX = sourceShape.getAbsoluteBounds().getCenter().getX();
		double sourceY = sourceShape.getAbsoluteBounds().getCenter().getY();

		double distanceLeftOfTargetShape = targetShape.getAbsoluteBounds().getCenter().getX();
		double upperleftX = sourceX - distanceLeftOfTargetShape;
		double upperLeftY = sourceY + 1;
		Point upperLeft = new Point(upperleftX, upperLeftY);

		double lowerRightX = sourceX + linkedDiagramWidth;
		double lowerRightY = rootDiagram.getHeight();
		Point lowerRight = new Point(lowerRightX, lowerRightY);
		Bounds areaOfShapesToBeMoved = new Bounds(upperLeft, lowerRight);

		this.freeSpaceAdjuster.addFreeSpace(rootDiagram, areaOfShapesToBeMoved, distanceBelowTargetShape,
				Orientation.VERTICAL);
	}

	private void createFreeSpaceToTheLeftOfSourceShape(Shape sourceShape, Shape targetShape) { 
		// Same as the space above, horizontally: the target's upper-left X is the width to free,
		// inserted at the source's left edge minus that width, clamped at 0.
		double distanceLeftOfTargetShape = targetShape.getAbsoluteBounds().getUpperLeft().getX(); 
		double sourceX = sourceShape.getAbsoluteBounds().getUpperLeft().getX(); 
		double insertionPointX = Math.max(0, sourceX - distanceLeftOfTargetShape); 
		this.freeSpaceAdjuster.addFreeSpaceAtCoordinate(rootDiagram, insertionPointX, distanceLeftOfTargetShape,
				Orientation.HORIZONTAL); 
	} 

	private void createFreeSpaceToTheRightOfSourceShape(Shape sourceShape, Shape targetShape, Diagram linkedDiagram) { 
		double linkedDiagramWidth = linkedDiagram.getWidth();

		// Determine the distance between the left of the linked diagram and the
		// target shape, then subtract that from the linked diagram width to get
		// the distance between the target shape and the right of the linked
		// diagram.
		double distanceLeftOfTargetShape = targetShape.getAbsoluteBounds().getCenter().getX();
		// For example, linked width 400 and target center X 150 give 250 pixels, inserted at
		// source center X plus one.
		double distanceRightOfTargetShape = linkedDiagramWidth - distanceLeftOfTargetShape;

		// Determine the x-coordinate of the source shape center and add
		// one to it to determine where any free space should be
		// inserted. Inserting it at any smaller coordinate would result it
		// being inserted to the left of the source shape.
		double sourceX = sourceShape.getAbsoluteBounds().getCenter().getX();
		double insertPointRightOfSourceShape = sourceX + 1;

		// Insert "distanceRightOfTargetShape" pixels at x-coordinate
		// "insertPointRightOfSourceShape".
		this.freeSpaceAdjuster.addFreeSpaceAtCoordinate(rootDiagram, insertPointRightOfSourceShape,
				distanceRightOfTargetShape, Orientation.HORIZONTAL);
	} 

	private boolean sourceShapeBelongsToRootDiagram(Shape sourceShape) {
		// Compares diagram resource ids, not object identity.
		return sourceShape.getDiagram().getResourceId().equals(rootDiagram.getResourceId());
	}

	private void replaceLinkingShapeWithAllShapesFromLinkedDiagram(ShapeLink shapeLink, Point offset) {
		Shape sourceShape = shapeLink.getSource();
		Shape targetShape = shapeLink.getTarget();
		Diagram linkedDiagram = targetShape.getDiagram();

		// Removed before the imported shapes are added; only top-level children of the copy are
		// moved and added here.
		rootDiagram.removeChildShape(sourceShape);

		List<Shape> childShapes = new LinkedList<>(linkedDiagram.getChildShapesReadOnly());
		for (Shape childShape : childShapes) {
			moveChildShape(childShape, offset);
			
			// Imported shapes that carry no model link of their own get an entry pointing at the
			// model the source shape linked to.
			if(!ShapeLinkUtil.hasModelLink(childShape)){
				transferShapeLink(sourceShape, childShape);
			}

			rootDiagram.addChildShape(childShape);
		}
	}

	private void moveChildShape(Shape childShape, Point offset) {
		childShape.moveBy(offset.getX(), offset.getY());
	}

	private void transferShapeLink(Shape sourceShape, Shape targetShape) {
		String linkedModelId = ShapeLinkUtil.getLinkedModelId(sourceShape);
		// The href is "/model/" followed by the model id read from the source shape.
		String modelHref = MODEL_HREF_PREFIX + linkedModelId;
		String shapeId = targetShape.getResourceId();
		EntryExchange shapeLinkEntry = new EntryExchange(modelHref, shapeId);
		try {
			// On a JSON failure the error is logged and the shape keeps its previous entry
			// property.
			targetShape.setProperty(JSON_KEY_ENTRY, shapeLinkEntry.toJsonOld());
		} catch (JSONException e) {
			LOGGER.error("Json could not be created.", e);
		}
	}

	private void setCorrectDiagramForAllImportedShapes(Diagram linkedDiagram) {
		List<Shape> allLinkedDiagramShapes = linkedDiagram.getAllShapesReadOnly();

		for (Shape linkedDiagramShape : allLinkedDiagramShapes) {
			// Covers every shape in the copy, nested ones included, not only the top-level
			// children added above.
			linkedDiagramShape.setDiagram(rootDiagram);
		}
	}

	private void addGroupForImportedShapes() {
		for (Map.Entry<ShapeLink, List<Shape>> entry : importedShapesByShapeLink.entrySet()) {
			ShapeLink shapeLink = entry.getKey();

			List<Shape> importedShapes = entry.getValue();
			// Only nodes count toward the bounds, so edges do not widen the group.
			List<? extends Shape> importedNodes = ShapeRetrievalUtil.getNodesOnly(importedShapes.toArray(new Shape[0]));

			// For example, nodes spanning X 100 to 500 give a group from X 80 to 520.
			double upperLeftX = BoundsUtil.getMinimumShapeBoundValueHorizontal((List) importedNodes) - DIAGRAM_PADDING;
			double upperLeftY = BoundsUtil.getMinimumShapeBoundValueVertical((List) importedNodes) - DIAGRAM_PADDING;
			double lowerRightX = BoundsUtil.getMaximumShapeBoundValueHorizontal((List) importedNodes) + DIAGRAM_PADDING;
			double lowerRightY = BoundsUtil.getMaximumShapeBoundValueVertical((List) importedNodes) + DIAGRAM_PADDING;

			// The id is derived from the target's resource id; the stencil is DMN's group, but the
			// label property id comes from the BPMN group stencil.
			Node groupForDiagram = new Node("group-" + shapeLink.getTarget().getResourceId(),
					DMNStencil.GROUP);

			groupForDiagram.setProperty(Bpmn2Stencil.GROUP.getIdOfLabelProperty(), shapeLink.getTargetModelName());

			Bounds groupBounds = new Bounds(new Point(upperLeftX, upperLeftY), new Point(lowerRightX, lowerRightY));
			groupForDiagram.setBounds(groupBounds);

			// The group gets the same entry link as the imported shapes.
			transferShapeLink(shapeLink.getSource(), groupForDiagram);

			rootDiagram.addChildShape(groupForDiagram);
		}
	}

	/**
	 * A shape with a model link is excluded, along with its connected edges and the shapes at
	 * their other ends unless those are decisions. Works on a copy, so the argument list is
	 * unchanged.
	 */
	private List<Shape> removeLinkingShapes(List<Shape> importedShapes) {
		List<Shape> shapesToRemove = new LinkedList<>();
		List<Shape> copyOfImportedShapes = new LinkedList<>(importedShapes);
		for (Shape shape : copyOfImportedShapes) {
			if (ShapeLinkUtil.hasModelLink(shape)) {
				shapesToRemove.add(shape);
				List<Edge> allConnectedEdges = ShapeRetrievalUtil.getAllConnectedEdges(shape);
				shapesToRemove.addAll(allConnectedEdges);
				for (Edge edge : allConnectedEdges) {
					if (edge.getSource() != shape
							&& !edge.getSource().getStencilInfo().equals(DMNStencil.DECISION)) {
						shapesToRemove.add(edge.getSource());
					}

					if (edge.getTarget() != shape
							&& !edge.getTarget().getStencilInfo().equals(DMNStencil.DECISION)) {
						shapesToRemove.add(edge.getTarget());
					}
				}
			}
		}

		// Duplicates in the removal list do no harm; removeAll drops every matching element once.
		copyOfImportedShapes.removeAll(shapesToRemove);
		return copyOfImportedShapes;
	}

	/**
	 * Each incoming edge is retargeted and each outgoing edge re-sourced onto the new shape.
	 */
	private void connectEdges(Shape oldShape, Shape newShape) {
		for (Edge incoming : oldShape.getIncomingEdgesReadOnly()) {
			incoming.connectToATarget(newShape);
		}
		for (Edge outgoing : oldShape.getOutgoingEdgesReadOnly()) {
			outgoing.connectToASource(newShape);
		}
	}

	/**
	 * Difference between the source and target centers, applied through moveBy to each imported
	 * top-level shape.
	 */
	private Point getOffset(Shape sourceShape, Shape targetShape) {
		Point targetCenter = targetShape.getAbsoluteBounds().getCenter();

		Point sourceCenter = sourceShape.getAbsoluteBounds().getCenter();

		return Point.getDifference(sourceCenter, targetCenter);
	}

	/**
	 * Holds the model href and shape id that transferShapeLink serializes into a shape's entry
	 * property.
	 */
	@SuppressWarnings("unused")
	private class EntryExchange extends AbstractExchangeObject {

		private String model;

		private String shape;

		EntryExchange() {
			super();
		}

		EntryExchange(String model, String shape) {
			this();
			this.model = model;
			this.shape = shape;
		}

		public String getModel() {
			return model;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public String getShape() {
			return shape;
		}

		public void setShape(String shape) {
			this.shape = shape;
		}

	}

}
