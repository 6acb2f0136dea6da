/*
 * Builds one edge in two fluent steps around a single EdgeCreatorImpl that shares this object's
 * NodeContainer. A from call records the source on the inner creator and returns this object,
 * typed as the target step. A to call records the target and then registers the inner creator with
 * the container through addEdge. It returns the parent creator, so the chain goes on from there.
 */
package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.creation.FromEdgeCreator;
import com.zenvolor.diagram.creation.NodeContainer;
import com.zenvolor.diagram.creation.ToEdgeCreator;
import com.zenvolor.diagram.model.Shape;

/**
 * This is the builder whose first step carries FromEdgeCreator and second step
 * carries ToEdgeCreator
 *
 *
 * @param <ParentType>
 *            The type of the parent creator object.
 */
public class TwoStepEdgeCreatorImpl<ParentType extends Object> implements FromEdgeCreator<ParentType>,
ToEdgeCreator<ParentType> {

	private ParentType parentCreator;

	private NodeContainer nodeContainer;

	/**
	 * Holds both endpoints between the two steps. It is created once per instance in the
	 * constructor.
	 */
	private EdgeCreatorImpl innerEdgeCreator;

	public TwoStepEdgeCreatorImpl(final ParentType p_parentCreator, final NodeContainer p_nodeContainer) {
		parentCreator = p_parentCreator;
		nodeContainer = p_nodeContainer;
		innerEdgeCreator = new EdgeCreatorImpl(p_nodeContainer);
	}

	@Override
	public ParentType toMarker(final String p_nodeMarker) {
		innerEdgeCreator.toMarker(p_nodeMarker);
		// The edge reaches the container only here, once the target is known. A chain that stops
		// after a from call registers nothing.
		nodeContainer.addEdge(innerEdgeCreator);
		return parentCreator;
	}

	@Override
	public ParentType toFocusedNode() {
		innerEdgeCreator.toFocusedNode();
		nodeContainer.addEdge(innerEdgeCreator);
		return parentCreator;
	}

	@Override
	public ParentType toShape(final Shape p_shape) {
		innerEdgeCreator.toShape(p_shape);
		nodeContainer.addEdge(innerEdgeCreator);
		return parentCreator;
	}

	/**
	 * The from methods register nothing. They only record the source on the inner creator.
	 */
	@Override
	public ToEdgeCreator<ParentType> fromMarker(final String p_nodeMarker) {
		innerEdgeCreator.fromMarker(p_nodeMarker);
		return this;
	}

	@Override
	public ToEdgeCreator<ParentType> fromFocusedNode() {
		innerEdgeCreator.fromFocusedNode();
		return this;
	}

	@Override
	public ToEdgeCreator<ParentType> fromShape(final Shape p_shape) {
		innerEdgeCreator.fromShape(p_shape);
		return this;
	}

}
