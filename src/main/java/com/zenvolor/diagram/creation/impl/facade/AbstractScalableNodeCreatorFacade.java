package com.zenvolor.diagram.creation.impl.facade;

import com.zenvolor.diagram.creation.FluentNodeCreator;

import org.oryxeditor.server.diagram.Point;

/**
 * This is the abstract base class for node 'like' objects which are scalable.
 *
 * If clients use this class, the must make sure that the NodeCreatorFacade
 * class must be the type of the actual class derived from it. The
 * getNodeCreatorFacade() abstract method provides this pointer to get "real"
 * return types.
 *
 *
 * @param <NodeCreatorFacade>
 *            This must be the actual type of the class which is derived from
 *            this class.
 * @param <ModelCreatorFacade>
 *            This is the actual type of the *DiagramCreatorFacade* object
 *            which is returned when the current node is inserted.
 */
public abstract class AbstractScalableNodeCreatorFacade<NodeCreatorFacade, ModelCreatorFacade> extends
AbstractNodeCreatorFacade<NodeCreatorFacade, ModelCreatorFacade> {

	public AbstractScalableNodeCreatorFacade(final ModelCreatorFacade p_modelCreator, final FluentNodeCreator p_nodeCreator) {
		// Only forwards to the base class. NodeCreatorFacade has to be the concrete subclass,
		// because every chaining method returns getNodeCreatorFacade() as that type.
		super(p_modelCreator, p_nodeCreator);
	}

	/**
	 * Sets the size of the current node.
	 *
	 * @param p_size
	 *            The 'size' vector.
	 */
	public NodeCreatorFacade withSize(final Point p_size) {
		// Sizing lives only on this subclass, so node facades that are not scalable offer no way
		// to set a size. Both overloads just delegate.
		nodeCreator.withSize(p_size);
		return getNodeCreatorFacade();
	}

	/**
	 * Sets the size of the current node.
	 *
	 * @param p_width
	 *            The 'width' parameter.
	 * @param p_height
	 *            The 'height' parameter.
	 */
	public NodeCreatorFacade withSize(final double p_width, final double p_height) {
		nodeCreator.withSize(p_width, p_height);
		return getNodeCreatorFacade();
	}

}
