/*
 * Participant roles, each holding a template label returned by toString and a separate BPMN label.
 * Text maps back to a constant either through EnumUtil or through a case-insensitive search of the
 * BPMN labels.
 */
package com.zenvolor.diagram.stencilset.access;

import com.zenvolor.util.EnumUtil;

public enum ParticipantType {
	NONE("none", "none"),
	ALL("all", "all"),
	CONTRIBUTING("contributory", "approves"),
	EXECUTING("executive", "performs"),
	CONSULTING("consulting", "consulted"),
	INFORMING("informing", "isNotified");
	
	public static ParticipantType fromString(String typeString) throws IllegalArgumentException {
		return EnumUtil.fromStringThrowing(ParticipantType.class, typeString);
	}

	private String templateLabel;
	private String bpmnLabel;
	
	ParticipantType(String templateLabel, String bpmnLabel) {
		this.templateLabel = templateLabel;
		this.bpmnLabel = bpmnLabel;
	}
	
	@Override
	public String toString() {
		return templateLabel;
	}
	
	public String getBpmnLabel() {
		return bpmnLabel;
	}
	
	/**
	 * Scans the constants in declaration order and compares case-insensitively, so "Performs"
	 * gives EXECUTING. An unmatched value, including null, falls back to NONE instead of failing.
	 */
	public static ParticipantType fromBpmnLabel(String raciAttributeValue) {
		for(ParticipantType type : ParticipantType.values()) {
			if(type.getBpmnLabel().equalsIgnoreCase(raciAttributeValue)) {
				return type;
			}
		}
		return ParticipantType.NONE;
	}

}
