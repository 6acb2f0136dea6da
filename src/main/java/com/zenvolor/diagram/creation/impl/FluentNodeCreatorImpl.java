/*
 * Builds one Node before it joins a diagram, then hands it over on insert. The node gets a
 * generated id and is centered on the creator's cursor as soon as it is constructed; chained calls
 * then set its size, bounds, position, label, properties, links and parent. Edge builders call
 * back finalizeEdge, which fills in this node as the missing end and queues the edge. insert lets
 * the container notify listeners, then passes the node, its queued edges and its parent, and
 * returns the diagram creator so chaining carries on there.
 */
package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.creation.DetailedEdgeCreator;
import com.zenvolor.diagram.creation.EdgeCreator;
import com.zenvolor.diagram.creation.EdgeFinalizer;
import com.zenvolor.diagram.creation.FinalizeEdgeCreator;
import com.zenvolor.diagram.creation.FluentDiagramCreator;
import com.zenvolor.diagram.creation.FluentNodeCreator;
import com.zenvolor.diagram.creation.LabelPositioner;
import com.zenvolor.diagram.creation.NodeContainer;
import com.zenvolor.diagram.creation.OneStepEdgeCreator;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.diagram.util.ShapeUtil;
import com.zenvolor.util.UUID;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;

public class FluentNodeCreatorImpl implements FluentNodeCreator, EdgeFinalizer {
	
	private FluentDiagramCreator diagramCreator;

	private Node node;
	/**
	 * Provides marker lookup, the focused shape and the actual insertion.
	 */
	private NodeContainer container;
	private StencilInfo stencilInfo;
	/**
	 * Center point that withSize re-centers on; withBounds leaves it unchanged.
	 */
	private Point position;
	/**
	 * Stays null unless asChildOf is called, in which case insert uses the container's work
	 * context.
	 */
	private Shape parent;
	/**
	 * Edges that already have this node as one end, added to the diagram only on insert.
	 */
	private List<EdgeCreator> edges;
	
	public FluentNodeCreatorImpl(
			FluentDiagramCreator diagramCreator,
			NodeContainer nodeContainer, 
			StencilInfo stencilInfo, Point position) {
		parent = null;
		edges = new LinkedList<EdgeCreator>();
		node = new Node(UUID.generate(), stencilInfo);
		// Centers the node with whatever bounds a new Node starts with; withSize later re-centers
		// it with the real size.
		node.centerMoveTo(position.getX(), position.getY());
		container = nodeContainer;
		this.stencilInfo = stencilInfo;
		this.position = position;
		this.diagramCreator = diagramCreator;
	}

	/**
	 * The node is not in the diagram yet; the edge only gets it as its missing end and waits for
	 * insert.
	 */
	public void finalizeEdge(FinalizeEdgeCreator edgeCreator) {
		edgeCreator.addMissingShape(node);
		edges.add(edgeCreator);
	}
	
	/**
	 * Listeners are told first, so they see the node before it has a parent.
	 */
	public FluentDiagramCreator insert() {
		container.prepareInsertion(this);
		container.insert(node, edges, parent);
		return diagramCreator;
	}

	@Override
	public FluentNodeCreator withSize(Point size){
		// Bounds start at the origin with the given size, and center() then moves them onto the
		// stored position.
		node.setBounds(new Bounds(new Point(0,0), size));
		center();
		return this;
	}

	/**
	 * Uses the stored position, so a withSize after atPosition keeps the node at that position.
	 */
	private void center() {
		node.centerMoveTo(position.getX(), position.getY());		
	}

	@Override
	public FluentNodeCreator withSize(double width, double height) {
		withSize(new Point(width, height));
		return this;
	}

	private void centerNode(Point position){
		// Storing the point means a later withSize re-centers on it rather than on the cursor.
		this.position = position;
		node.centerMoveTo(position.getX(), position.getY());
	}
	
	@Override
	public FluentNodeCreator atPosition(Point position) {
		centerNode(position);
		return this;
	}

	@Override
	public FluentNodeCreator atPosition(double x, double y) {
		centerNode(new Point(x, y));
		return this;
	}

	@Override
	public FluentNodeCreator withBounds(double upperLeftX,
			double upperLeftY, double lowerRightX,
			double lowerRightY) {
		// Sets absolute bounds without updating position, so a later withSize would move the node
		// back to the earlier center.
		node.setBounds(new Bounds(new Point(upperLeftX, upperLeftY), new Point(lowerRightX, lowerRightY)));
		return this;
	}

	@Override
	public FluentNodeCreator withBounds(Point upperLeft, Point lowerRight) {
		// Point coordinates are number objects and are converted to doubles here.
		withBounds(upperLeft.getX().doubleValue(), upperLeft.getY().doubleValue(), lowerRight.getX().doubleValue(),
				lowerRight.getY().doubleValue());
		return this;
	}

	@Override
	public FluentNodeCreator placeRelative(double x, double y) {
		// Needs a focused shape; with none, getFocusedShape returns null and this call fails. For
		// example, with a focused center of (100, 100), placeRight(50) centers the node at (150,
		// 100).
		Point center = container.getFocusedShape().getBounds().getCenter();
		center.add(x, y);
		centerNode(center);
		return this;
	}

	@Override
	public FluentNodeCreator placeRelative(Point position) {
		placeRelative(position.getX(), position.getY());
		return this;
	}

	@Override
	public FluentNodeCreator placeAbove(double distance) {
		// placeAbove(40) offsets the node by (0, -40) from the focused shape's center.
		placeRelative(0, -distance);
		return this;
	}

	@Override
	public FluentNodeCreator placeBelow(double distance) {
		placeRelative(0, distance);
		return this;
	}

	@Override
	public FluentNodeCreator placeLeft(double distance) {
		placeRelative(-distance, 0);
		return this;
	}

	@Override
	public FluentNodeCreator placeRight(double distance) {
		placeRelative(distance, 0);
		return this;
	}

	@Override
	public FluentNodeCreator withLabel(String label) {
		// The label text also becomes a marker name, so two nodes with the same label leave the
		// name bound to the later one.
		setLabel(node, label);
		mark(label);
		return this;
	}
	
	@Override
	public FluentNodeCreator withLabelAndItemLink(String label, String linkedItemId) {
		withLabel(label);
		// Links the single item id to the stencil's label property.
		this.node.setGlossaryLinksForPropertyByIds(this.stencilInfo.getIdOfLabelProperty(), Arrays.asList(linkedItemId));
		return this;
	}

	@Override
	public LabelPositioner<FluentNodeCreator> positionLabel() {
		// The positioner reads the node's size when it is created, so size the node first.
		return new LabelPositionerImpl<>(this, node, stencilInfo.getIdOfLabelProperty());
	}

	@Override
	public FluentNodeCreator withProperty(String key, String value) {
		node.setProperty(key, value);
		return this;
	}

	private String setLabel(Shape shape, String label){
		return ShapeUtil.applyLabel(shape, stencilInfo, label);
	}
	@Override
	public FluentNodeCreator mark(String marker) {
		container.mark(marker, node);
		return this;
	}


	@Override
	public OneStepEdgeCreator<FluentNodeCreator> connect() {
		// The builder receives this creator both as the value to return and as the finalizer that
		// supplies the node as the other end.
		return new OneStepEdgeCreatorImpl<FluentNodeCreator>(this, this, container);
	}

	@Override
	public FluentNodeCreator asChildOf(Shape shape) {
		// Null is allowed and makes insert use the container's work context.
		parent = shape;
		return this;
	}

	@Override
	public FluentNodeCreator asChildOf(String marker) {
		// An unknown marker yields null, so the node goes into the work context.
		return asChildOf(container.getMarkedShape(marker));
	}

	public Node revealNode() {
		return node;
	}

	@Override
	public OneStepEdgeCreator<DetailedEdgeCreator<FluentNodeCreator>> createConnection() {
		// Returns a one-step creator whose end call hands back the detailed creator for further
		// settings, while the edge it finalizes is the detailed creator's inner one.
		DetailedEdgeCreatorImpl<FluentNodeCreator> edgeCreator = 
				new DetailedEdgeCreatorImpl<FluentNodeCreator>(this, container);
		return new OneStepEdgeCreatorImpl<DetailedEdgeCreator<FluentNodeCreator>>(
				edgeCreator, this, edgeCreator.revealEdgeCreator());
	}

	@Override
	public FluentNodeCreator withDiagramLink(String systemId) {
		StencilsetInfos stencilSetInfo = stencilInfo.getStencilsetInfo();
		// Throws UnsupportedOperationException when the stencil set defines no diagram-link
		// property.
		final String linkPropId = stencilSetInfo.getStencilsetInfo().getIdOfDiagramLinkProperty()
				.orElseThrow(() -> new UnsupportedOperationException("getLinkProperty() is not implemented in " + 
								stencilSetInfo.getClass().getSimpleName()));
		node.setProperty(linkPropId, systemId);
		return this;
	}

	@Override
	public StencilInfo revealStencilInfo() {
		return stencilInfo;
	}

}
