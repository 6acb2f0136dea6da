package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.creation.FluentNodeCreator;
import com.zenvolor.diagram.creation.NodeCreationListener;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

import java.util.Collection;

import org.oryxeditor.server.diagram.Point;

/**
 * This NodeCreationListener expands the size of the parent shape, if the bounds
 * of the just inserted Node exceed the bounds of the parent shape. Only Nodes
 * whose parents StencilInfo is contained by the p_shapeTypesToExpand Collection
 * of the constructor is able to perform the expansion.
 *
 *
 */
public class ParentShapeExpander implements NodeCreationListener {

	/**
	 * Matched with contains(), so it relies on the equality of StencilInfo. The caller's
	 * collection is kept, not copied, so later changes to it change which parents expand.
	 */
	private Collection<StencilInfo> shapeTypesToExpand;

	/**
	 * Creates a new instance of ParentShapeExpander.
	 *
	 * @param p_shapeTypesToExpand
	 *            The types of parent shapes that shall be expanded.
	 */
	public ParentShapeExpander(final Collection<StencilInfo> p_shapeTypesToExpand) {
		shapeTypesToExpand = p_shapeTypesToExpand;
	}

	/**
	 * Expands the size of the parent shape, if the bounds of the just inserted
	 * *Node* exceed the bounds of the parent shape.
	 */
	@Override
	public void nodeInserted(final Node p_node) {
		// A node without a parent fails here, before the stencil-type check can return.
		final StencilInfo parentType = p_node.getParent().getStencilInfo();

		// If the parent shape shall not be resized, return immediately
		if (!shapeTypesToExpand.contains(parentType)) {
			return;
		}

		// The guard decides the growth. A node that lies within the parent's bounds leaves the
		// parent unchanged.
		final ExpansionGuard expansionGuard = new ExpansionGuard(p_node);
		if (expansionGuard.isParentToSmall()) {
			// Expand the parent
			final Point expansion = expansionGuard.calculateNeededExpansion();
			expansionGuard.expandParent(expansion);
		}
	}

	// nothing to do here ...
	@Override
	public void nodeWillBeInserted(final Node p_node, final FluentNodeCreator p_creator) {
	}

}
