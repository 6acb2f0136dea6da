package com.zenvolor.util;

import com.zenvolor.diagram.model.Shape;
import com.zenvolor.util.comparing.AlphanumericComparator;

public class ShapeNameAlphanumericComparator extends
		AlphanumericComparator<Shape> {

	public ShapeNameAlphanumericComparator() {
		// Sorts ascending by default.
		this(false);
	}
	
	public ShapeNameAlphanumericComparator(boolean descendingOrder) {
		super(true, true, descendingOrder);
	}

	@Override
	protected String objToString(Shape obj) {
		String ret = obj.getLabel();
		
		// A null or empty label falls back to the stencil title or id, so unlabeled shapes still
		// sort by a name.
		if (ret==null || ret.length() == 0)
            ret = obj.getStencilTitleOrId();
		
		// append the identity hash code so different shapes with the same label stay distinct;
		// the non-digit separator keeps it from merging with digits that end the label
		ret += "\u0000" + ObjectUtils.identityHashCode(obj);

		return ret;
	}
}
