/*
 * Maps the stencil ids of the horizontal pool, collapsed pool and lane to their vertical stencil
 * counterparts through one fixed, read-only lookup table.
 */
package com.zenvolor.diagram.util;

import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Bpmn2HorizontalToVerticalStencilMapper {
	
	private static final Map<String, Bpmn2Stencil> horizontalIdToVerticalStencil = 
			Collections.unmodifiableMap(new HashMap<String, Bpmn2Stencil>(){{
				put(Bpmn2Stencil.POOL.getId(), Bpmn2Stencil.VERTICAL_POOL);
				put(Bpmn2Stencil.COLLAPSED_POOL.getId(), Bpmn2Stencil.COLLAPSED_VERTICAL_POOL);				
				put(Bpmn2Stencil.LANE.getId(), Bpmn2Stencil.VERTICAL_LANE);
				}});
	
	/**
	 * Returns null for any id other than those three, so callers must handle stencils with no
	 * vertical form.
	 */
	public static Bpmn2Stencil getVerticalStencil(String stencilId) {
		return horizontalIdToVerticalStencil.get(stencilId);
	}
	
	public static Map<String, Bpmn2Stencil> getMapping() {
		return horizontalIdToVerticalStencil;
	}

}
