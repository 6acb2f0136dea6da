/*
 * Enumerates stencil categories; converting text to a constant is delegated to EnumUtil.
 */
package com.zenvolor.diagram.stencilset;

import com.zenvolor.util.EnumUtil;

public enum StencilType {
	ORGANIZATION, DOCUMENT, IT_SYSTEM, ACTIVITY, EVENT, REQUIREMENT, GOAL, OTHER, ANY;
	
	public static StencilType fromStringThrowing(String typeString) {
		return EnumUtil.fromStringThrowing(StencilType.class, typeString);
	}
}
