/*
 * Limits a wrapped FromEdgeCreator to a strict from-then-to sequence, so callers get back the
 * given parent. A from call forwards to the wrapped creator, keeps the ToEdgeCreator it returns
 * and hands back this object. A to call completes the edge on that stored creator and returns the
 * parent, not the inner result.
 */
package com.zenvolor.diagram.creation.impl.facade;

import com.zenvolor.diagram.creation.FromEdgeCreator;
import com.zenvolor.diagram.creation.ToEdgeCreator;
import com.zenvolor.diagram.model.Shape;

/**
 * This facade class is meant to prevent the TwoStepEdgeCreator to allow more
 * method calls than allowed by the interface.
 *
 *
 * @param <ParentType>
 *            The necessary return type.
 */
public class TwoStepEdgeCreatorFacade<ParentType extends Object> implements FromEdgeCreator<ParentType>,
ToEdgeCreator<ParentType> {

	private FromEdgeCreator<?> fromEdgeCreator;

	/**
	 * This is null until a from method runs. A to method called first throws a
	 * NullPointerException.
	 */
	private ToEdgeCreator<?> toEdgeCreator;

	private ParentType parent;

	public TwoStepEdgeCreatorFacade(final FromEdgeCreator<?> p_edgeCreator, final ParentType p_parent) {
		fromEdgeCreator = p_edgeCreator;
		parent = p_parent;
	}

	@Override
	public ToEdgeCreator<ParentType> fromMarker(final String p_marker) {
		toEdgeCreator = fromEdgeCreator.fromMarker(p_marker);
		return this;
	}

	@Override
	public ToEdgeCreator<ParentType> fromFocusedNode() {
		toEdgeCreator = fromEdgeCreator.fromFocusedNode();
		return this;
	}

	@Override
	public ToEdgeCreator<ParentType> fromShape(final Shape p_shape) {
		toEdgeCreator = fromEdgeCreator.fromShape(p_shape);
		return this;
	}

	@Override
	public ParentType toMarker(final String p_marker) {
		// The inner creator's return value is ignored, so the chain continues with the facade's
		// parent.
		toEdgeCreator.toMarker(p_marker);
		return parent;
	}

	@Override
	public ParentType toFocusedNode() {
		toEdgeCreator.toFocusedNode();
		return parent;
	}

	@Override
	public ParentType toShape(final Shape p_shape) {
		toEdgeCreator.toShape(p_shape);
		return parent;
	}

}
