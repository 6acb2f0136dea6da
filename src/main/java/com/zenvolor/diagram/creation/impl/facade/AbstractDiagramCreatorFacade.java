package com.zenvolor.diagram.creation.impl.facade;

import com.zenvolor.diagram.creation.FluentDiagramCreator;
import com.zenvolor.diagram.creation.FluentDiagramCreatorFactory;
import com.zenvolor.diagram.creation.FromEdgeCreator;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;

import org.oryxeditor.server.diagram.Point;

/**
 * This facade is meant to simplify the usage of the fluent diagramm creator
 * API.
 *
 *
 */
public abstract class AbstractDiagramCreatorFacade<SpecificDiagramCreatorFacade> {

	/**
	 * The encapsulated diagram creator object.
	 */
	private FluentDiagramCreator diagramCreator;

	/**
	 * Creates a new instance of AbstractDiagramCreatorFacade and wraps the
	 * given StencilsetInfos object with a FluentDiagramCreator object.
	 */
	public AbstractDiagramCreatorFacade(final StencilsetInfos stencilsetInfo) {
		// Builds a creator for a new diagram from the stencil set. The other constructor wraps an
		// existing Diagram instead.
		diagramCreator = FluentDiagramCreatorFactory.create(stencilsetInfo);
	}

	/**
	 * Creates a new instance of AbstractDiagramCreatorFacade and wraps the
	 * given Diagram object with a FluentDiagramCreator object. Use this
	 * constructor if you want to modify some existing Diagram.
	 */
	public AbstractDiagramCreatorFacade(final Diagram diag) {
		diagramCreator = FluentDiagramCreatorFactory.create(diag);
	}

	/**
	 * Returns the concrete facade object of the subclass to allow method
	 * chains.
	 */
	protected abstract SpecificDiagramCreatorFacade getSpecificCreatorFacade();

	/**
	 * Move the current offset of the creator by some delta point.
	 *
	 * @param delta
	 *            The amount by which to move along the (1,0)-direction and
	 *            (0,1)-direction respectively.
	 */
	public SpecificDiagramCreatorFacade move(final Point delta) {
		diagramCreator().move(delta);
		// Every chaining method returns getSpecificCreatorFacade(), so the chain keeps the
		// subclass type. A subclass that returns anything but itself sends later calls to a
		// different object.
		return getSpecificCreatorFacade();
	}

	/**
	 * Move the current offset of the creator by some delta point.
	 *
	 * @param deltaX
	 *            The amount by which to move along the (1,0)-direction.
	 * @param deltaY
	 *            The amount by which to move along the (0,1)-direction.
	 */
	public SpecificDiagramCreatorFacade move(final double deltaX, final double deltaY) {
		diagramCreator().move(deltaX, deltaY);
		return getSpecificCreatorFacade();
	}

	/**
	 * Set the current offset of the creator to some pre-defined position
	 *
	 * @param position
	 *            The new position of this creator object.
	 */
	public SpecificDiagramCreatorFacade moveTo(final Point position) {
		diagramCreator().moveTo(position);
		return getSpecificCreatorFacade();
	}

	/**
	 * Set the current offset of the creator to some pre-defined position
	 *
	 * @param x
	 *            The new horizontal position of this creator object.
	 * @param y
	 *            The new vertical position of this creator object.
	 */
	public SpecificDiagramCreatorFacade moveTo(final double x, final double y) {
		diagramCreator().moveTo(x, y);
		return getSpecificCreatorFacade();
	}

	/**
	 * Moves the current offset horizontally.
	 *
	 * @param deltaX
	 *            The horizontal amount to move by.
	 */
	public SpecificDiagramCreatorFacade moveHorizontally(final double deltaX) {
		diagramCreator().moveHorizontally(deltaX);
		return getSpecificCreatorFacade();
	}

	/**
	 * Moves the current offset vertically.
	 *
	 * @param deltaY
	 *            The vertical amount to move by.
	 */
	public SpecificDiagramCreatorFacade moveVertically(final double deltaY) {
		diagramCreator().moveVertically(deltaY);
		return getSpecificCreatorFacade();
	}

	/**
	 * Marks the currently focused node with the given string. Use this method
	 * for example, if you want to create any edge based on a Node which is not
	 * the Node you have created last.
	 *
	 * @param nodeMarker
	 *            The node marker.
	 */
	public SpecificDiagramCreatorFacade markFocusedNode(final String nodeMarker) {
		diagramCreator().markFocusedNode(nodeMarker);
		return getSpecificCreatorFacade();
	}

	/**
	 * Makes the shape with the given ID to the currently focused shape.
	 */
	public SpecificDiagramCreatorFacade focusShape(final String shapeId) {
		diagramCreator().focusShape(shapeId);
		return getSpecificCreatorFacade();
	}

	/**
	 * Makes the shape marked with the given marker to the currently focused
	 * shape.
	 */
	public SpecificDiagramCreatorFacade focusMarkedShape(final String marker) {
		diagramCreator().focusMarkedShape(marker);
		return getSpecificCreatorFacade();
	}

	/**
	 * Starts the creation of a new edge.
	 */
	public FromEdgeCreator<SpecificDiagramCreatorFacade> connect() {
		// The raw from-creator of the wrapped creator is hidden behind a facade. Once the target
		// step completes, the caller gets this specific facade back and not the inner creator's
		// parent.
		return new TwoStepEdgeCreatorFacade<>(diagramCreator().connect(), getSpecificCreatorFacade());
	}

	/**
	 * Cancels the current Focus, leaving the focus to the root of the Diagram.
	 *
	 * @return This facade object.
	 */
	public SpecificDiagramCreatorFacade workInDiagram() {
		// After this call nothing is focused except the diagram root, so any shape-relative
		// placement starts from the root.
		diagramCreator().workInDiagram();
		return getSpecificCreatorFacade();
	}

	/**
	 * Sets the currently focused node to the node with the given ID, which is
	 * represented by the given NodeMarker.
	 *
	 * @param nodeMarker
	 *            The node marker identifying the target node of this creator.
	 */
	public SpecificDiagramCreatorFacade workIn(final String nodeMarker) {
		// The marker has to be one that was set earlier, with markFocusedNode() or a node
		// creator's mark().
		diagramCreator().workIn(nodeMarker);
		return getSpecificCreatorFacade();
	}

	/**
	 * Sets the currently focused node to the given Shape object.
	 */
	public SpecificDiagramCreatorFacade workIn(final Shape p_newParent) {
		diagramCreator().workIn(p_newParent);
		return getSpecificCreatorFacade();
	}

	/**
	 * Returns diagram creator object which is wrapped by this facade object.
	 */
	protected FluentDiagramCreator diagramCreator() {
		// The field is private. Subclasses reach the wrapped creator only through this accessor,
		// and every facade method delegates to the same instance.
		return diagramCreator;
	}
}
