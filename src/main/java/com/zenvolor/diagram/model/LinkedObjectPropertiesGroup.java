/*
 * Property groups ordered by containment: ALL contains every group, VISUALS contains LABEL_ONLY
 * and itself.
 */
package com.zenvolor.diagram.model;

public enum LinkedObjectPropertiesGroup {

	LABEL_ONLY,
	VISUALS,
	/**
	 * All enumerated.
	 */
	ALL;
	
	public boolean containsGroup(LinkedObjectPropertiesGroup group) {
		// A null group counts as contained.
		if (group == null)
			return true;
		switch (this){
		case ALL: return true;
		case LABEL_ONLY: return group == this;
		case VISUALS : return group != ALL;
		default: throw new RuntimeException("Unknown property group: "+this);
		}
		
	}
	
}
