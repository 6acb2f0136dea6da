package com.zenvolor.diagram.creation.impl.facade;

import com.zenvolor.diagram.creation.DetailedEdgeCreator;
import com.zenvolor.diagram.creation.FluentNodeCreator;
import com.zenvolor.diagram.creation.LabelPositioner;
import com.zenvolor.diagram.creation.OneStepEdgeCreator;
import com.zenvolor.diagram.creation.impl.LabelPositionerImpl;
import com.zenvolor.diagram.model.Shape;

import org.oryxeditor.server.diagram.Point;

/**
 * This class should be the super class of all node like creators of the fluent
 * creator API. The generic parameter of this class shall be the facade class of
 * the derived class.
 *
 *
 * @param <NodeCreatorFacadeType>
 *            The actual type of the subclass of this objet.
 * @param <DiagramCreatorFacadeType>
 *            The actual type of the diagram facade parent class.
 */
public abstract class AbstractNodeCreatorFacade<NodeCreatorFacadeType, DiagramCreatorFacadeType> {

	/**
	 * Stores the reference to the facade object of the DiagramCreator which is
	 * the ancestor of this node creator. This parent can be reached by a
	 * defined call to *insert* method, which inserts the node.
	 */
	protected DiagramCreatorFacadeType diagramCreatorFacade;

	/**
	 * This is the node creator object wrapped by the facade object created
	 * here.
	 */
	protected FluentNodeCreator nodeCreator;

	/**
	 * Creates a new instance of AbstractNodeCreatorFacade with an according
	 * parent creator facade and the according node creator which should be
	 * wrapped by this facade object.
	 */
	public AbstractNodeCreatorFacade(final DiagramCreatorFacadeType p_diagramCreatorFacade,
			final FluentNodeCreator p_nodeCreator) {
		// Both references are stored as given. insert() returns this exact diagramCreatorFacade,
		// so the caller gets back the facade that created the node.
		diagramCreatorFacade = p_diagramCreatorFacade;
		nodeCreator = p_nodeCreator;
	}

	/**
	 * Inserts the current node to the diagram. This method should be called, if
	 * the current chain of method calls to on node should be terminated and
	 * another node should be created.
	 *
	 * @return The facad object of the parent object which created this instance
	 *         - in most of the cases this is the DiagramCreator.
	 */
	public DiagramCreatorFacadeType insert() {
		// This is the only method here that returns the diagram facade. Every other method returns
		// the node facade, so insert() is the step that ends one node's chain. The node is
		// inserted before control goes back.
		nodeCreator.insert();
		return diagramCreatorFacade;
	}

	/**
	 * This method is the protected, abstract method, which has to be
	 * implemented by all derived classes, returning the this pointer to allow
	 * method chains for the former derived class.
	 */
	protected abstract NodeCreatorFacadeType getNodeCreatorFacade();

	/**
	 * Sets the position of the current node to the given position.
	 *
	 * @param position
	 *            The position coordinate (upper left).
	 */
	public NodeCreatorFacadeType atPosition(final Point position) {
		nodeCreator.atPosition(position);
		// Whatever getNodeCreatorFacade() returns receives the next call in the chain. If it is
		// not the subclass instance itself, later settings go to another object.
		return getNodeCreatorFacade();
	}

	/**
	 * Sets the position of the current node to the given position.
	 *
	 * @param x
	 *            The horizontal position coordinate (upper left).
	 * @param y
	 *            The vertical position coordinate (upper left).
	 */
	public NodeCreatorFacadeType atPosition(final double x, final double y) {
		nodeCreator.atPosition(x, y);
		return getNodeCreatorFacade();
	}

	/**
	 * Sets the position of the current node relative to the creators position
	 *
	 * @param position
	 *            The position coordinate (upper left).
	 */
	public NodeCreatorFacadeType placeRelative(final Point position) {
		// Relative to the creator's current offset, as changed by the diagram facade's move
		// methods, and not to the focused node.
		nodeCreator.placeRelative(position);
		return getNodeCreatorFacade();
	}

	/**
	 * Sets the position of the current node relative to the creators position
	 *
	 * @param x
	 *            The horizontal position coordinate (upper left).
	 * @param y
	 *            The vertical position coordinate (upper left).
	 */
	public NodeCreatorFacadeType placeRelative(final double x, final double y) {
		nodeCreator.placeRelative(x, y);
		return getNodeCreatorFacade();
	}

	/**
	 * Places the current node at the given distance above the actual current
	 * node.
	 */
	public NodeCreatorFacadeType placeAbove(final double distance) {
		// Unlike placeRelative(), the distance is measured from the current node and not from the
		// creator's offset.
		nodeCreator.placeAbove(distance);
		return getNodeCreatorFacade();
	}

	/**
	 * Places the current node at the given distance below the actual current
	 * node.
	 */
	public NodeCreatorFacadeType placeBelow(final double distance) {
		nodeCreator.placeBelow(distance);
		return getNodeCreatorFacade();
	}

	/**
	 * Places the current node at the given distance left of the actual current
	 * node.
	 */
	public NodeCreatorFacadeType placeLeft(final double distance) {
		nodeCreator.placeLeft(distance);
		return getNodeCreatorFacade();
	}

	/**
	 * Places the current node at the given distance right of the actual current
	 * node.
	 */
	public NodeCreatorFacadeType placeRight(final double distance) {
		nodeCreator.placeRight(distance);
		return getNodeCreatorFacade();
	}

	/**
	 * Sets the label of the current node to the given value.
	 *
	 * @param label
	 *            The label of the node.
	 */
	public NodeCreatorFacadeType withLabel(final String label) {
		nodeCreator.withLabel(label);
		return getNodeCreatorFacade();
	}

	/**
	 * Sets the label of the current node to the given value and the Node's
	 * linkedItemId property to the given id.
	 *
	 * @param label
	 *            The label of the node.
	 * @param linkedItemId
	 *            The value of the Nodes linkedItemId property.
	 */
	public NodeCreatorFacadeType withLabelAndItemLink(final String label, final String linkedItemId) {
		nodeCreator.withLabelAndItemLink(label, linkedItemId);
		return getNodeCreatorFacade();
	}

	/**
	 * Sets the Nodes linkedDiagramId property to the given id.
	 *
	 * @param systemId
	 *            The value of the Nodes linkedDiagramId property.
	 */
	public NodeCreatorFacadeType withDiagramLink(final String systemId) {
		nodeCreator.withDiagramLink(systemId);
		return getNodeCreatorFacade();
	}

	/**
	 * Returns the LabelPositioner for this node.
	 */
	public LabelPositioner<NodeCreatorFacadeType> positionLabel() {
		// The node and its label-property ID are read once, when this is called. The positioner
		// returns this node facade so the chain can go on.
		return new LabelPositionerImpl<NodeCreatorFacadeType>(getNodeCreatorFacade(),
				nodeCreator.revealNode(), nodeCreator.revealStencilInfo()
				.getIdOfLabelProperty());
	}

	/**
	 * Marks the current node with the given marker string.
	 *
	 * @param nodeMarker
	 *            The marker identifying the FluentNodeCreator without having il
	 *            in memory.
	 */
	public NodeCreatorFacadeType mark(final String nodeMarker) {
		nodeCreator.mark(nodeMarker);
		return getNodeCreatorFacade();
	}

	/**
	 * Sets the given property of the node to the given value of the "key"
	 * parameter to the value of the "value" parameter.
	 *
	 * @param key
	 *            The expression-ID of the property.
	 * @param value
	 *            The value that has to be set.
	 */
	public NodeCreatorFacadeType withProperty(final String key, final String value) {
		nodeCreator.withProperty(key, value);
		return getNodeCreatorFacade();
	}

	public OneStepEdgeCreator<NodeCreatorFacadeType> connect() {
		// Uses the constructor that takes a fixed parent, so the inner creator's return value is
		// dropped. After one endpoint the chain continues on this node facade.
		return new OneStepEdgeCreatorFacade<>(getNodeCreatorFacade(), nodeCreator.connect());
	}

	public OneStepEdgeCreator<DetailedEdgeCreatorFacade<NodeCreatorFacadeType>> createConnection() {
		// The converter holds this node facade. Every DetailedEdgeCreatorFacade it produces
		// returns to this node when its connect() is called.
		final ToDetailedEdgeCreatorFacadeConverter<NodeCreatorFacadeType> converter = new ToDetailedEdgeCreatorFacadeConverter<NodeCreatorFacadeType>(
				getNodeCreatorFacade());
		// The converter constructor is chosen, so the endpoint call yields convert() applied to
		// the inner creator's result. This lets label and marker be set before connect().
		return new OneStepEdgeCreatorFacade<DetailedEdgeCreatorFacade<NodeCreatorFacadeType>, DetailedEdgeCreator<FluentNodeCreator>>(
				nodeCreator.createConnection(), converter);
	}

	/**
	 * Sets the parent node of the current node to the node which is marked by
	 * the given marker. A node can be marked using the *mark()* method of
	 * FluentNodeCreator.
	 *
	 * @param nodeMarker
	 *            The node marker identifying the FluentNodeCreator without
	 *            having il in memory.
	 */
	public NodeCreatorFacadeType asChildOf(final String nodeMarker) {
		nodeCreator.asChildOf(nodeMarker);
		return getNodeCreatorFacade();
	}

	/**
	 * Sets the parent node of the current node to the given parent Shape. NOTE:
	 * This may change the absolute position of the created node.
	 *
	 * @param parentShape
	 *            The new parent of this node.
	 */
	public NodeCreatorFacadeType asChildOf(final Shape parentShape) {
		nodeCreator.asChildOf(parentShape);
		return getNodeCreatorFacade();
	}

}
