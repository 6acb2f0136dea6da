/*
 * Wraps a OneStepEdgeCreator and hides its return type behind ParentType. Each method forwards the
 * endpoint to the inner creator and passes the inner result to getParent. There are two modes, and
 * each constructor sets up one of them. In the first, a fixed parent object is returned and the
 * inner result is dropped. In the second, a converter builds the return value from the inner
 * result.
 */
package com.zenvolor.diagram.creation.impl.facade;

import com.zenvolor.diagram.creation.OneStepEdgeCreator;

/**
 * This facade class is meant to prevent the OneStepEdgeCreator to allow more
 * method calls than allowed by the interface.
 *
 *
 * @param <ParentType>
 *            The necessary return type.
 */
public class OneStepEdgeCreatorFacade<ParentType extends Object, InnerParentType extends Object>
implements OneStepEdgeCreator<ParentType> {

	private ParentType parent = null;

	private OneStepEdgeCreator<InnerParentType> innerEdgeCreator;

	/**
	 * Only the second constructor sets this. When it is null, the fixed parent is returned
	 * instead.
	 */
	private FluentConverter<InnerParentType, ParentType> converter = null;

	public OneStepEdgeCreatorFacade(final ParentType p_parent,
			final OneStepEdgeCreator<InnerParentType> p_edgeCreator) {
		parent = p_parent;
		innerEdgeCreator = p_edgeCreator;
	}

	public OneStepEdgeCreatorFacade(final OneStepEdgeCreator<InnerParentType> p_innerEdgeCreator,
			final FluentConverter<InnerParentType, ParentType> p_converter) {
		innerEdgeCreator = p_innerEdgeCreator;
		converter = p_converter;
	}

	@Override
	public ParentType toMarker(final String p_marker) {
		final InnerParentType innerParent = innerEdgeCreator.toMarker(p_marker);
		return getParent(innerParent);
	}

	@Override
	public ParentType fromMarker(final String p_marker) {
		final InnerParentType innerParent = innerEdgeCreator.fromMarker(p_marker);
		return getParent(innerParent);
	}

	@Override
	public ParentType toFocusedNode() {
		final InnerParentType innerParent = innerEdgeCreator.toFocusedNode();
		return getParent(innerParent);
	}

	@Override
	public ParentType fromFocusedNode() {
		final InnerParentType innerParent = innerEdgeCreator.fromFocusedNode();
		return getParent(innerParent);
	}

	/**
	 * The converter takes precedence. The parent field is used only when no converter was given,
	 * and the first constructor is the only one that sets it.
	 */
	private ParentType getParent(final InnerParentType innerParent) {
		if (converter != null) {
			return converter.convert(innerParent);
		} else {
			return parent;
		}
	}
}
