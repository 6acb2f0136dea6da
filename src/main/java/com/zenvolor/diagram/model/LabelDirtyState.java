/*
 * Three label states; fromString parses names through EnumUtil.fromStringThrowing.
 */
package com.zenvolor.diagram.model;

import com.zenvolor.util.EnumUtil;

public enum LabelDirtyState {
	CLEAN, WEAK_DIRTY, DIRTY;

	public static LabelDirtyState fromString(String stateString) {
		return EnumUtil.fromStringThrowing(LabelDirtyState.class, stateString);
	}

}
