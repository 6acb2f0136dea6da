/*
 * Connection directions whose toString gives a lowercase label, with ANY printing as "both";
 * fromString delegates parsing to EnumUtil.
 */
package com.zenvolor.diagram.stencilset.access;

import com.zenvolor.util.EnumUtil;

public enum ConnectionType {
	INPUT("input"),
	OUTPUT("output"),
	ANY("both");
	
	public static ConnectionType fromString(String enumString) {
		return EnumUtil.fromStringThrowing(ConnectionType.class, enumString);
	}

	private String label;
	
	ConnectionType(String label) {
		this.label = label;
	}
	
	@Override
	public String toString() {
		return label;
	}
	
}
