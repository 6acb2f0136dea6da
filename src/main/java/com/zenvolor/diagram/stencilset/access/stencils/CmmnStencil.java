/*
 * Enumerates the CMMN stencils as StencilInfo values, each holding an id and a node or edge class.
 * No constant passes a StencilType, so every matchingTypes set is empty. Label and description
 * property ids are not stored in fields but are chosen per constant by switch statements.
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.StencilClass;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;

public enum CmmnStencil implements StencilInfo {
	
	CASE ("Case", StencilClass.NODE),
	CASEPLANMODEL ("CasePlanModel", StencilClass.NODE),
	CASEFILEITEM ("CaseFileItem", StencilClass.NODE),
	/**
	 * Constant names and ids differ in word order: COLLAPSED_STAGE is "StageCollapsed" and STAGE
	 * is "StageExpanded". Matching by string uses the id.
	 */
	COLLAPSED_STAGE ("StageCollapsed", StencilClass.NODE),
	STAGE ("StageExpanded", StencilClass.NODE),
	ENTRYCRITERION ("EntryCriterion", StencilClass.NODE),
	EXITCRITERION ("ExitCriterion", StencilClass.NODE),
	MILESTONE ("Milestone", StencilClass.NODE),
	EVENTLISTENER ("EventListener", StencilClass.NODE),
	TIMEREVENTLISTENER ("TimerEventListener", StencilClass.NODE),
	USEREVENTLISTENER ("UserEventListener", StencilClass.NODE),
	TASK ("Task", StencilClass.NODE),
	NONBLOCKING_HUMAN_TASK ("NBHumanTask", StencilClass.NODE),
	BLOCKING_HUMAN_TASK ("BHumanTask", StencilClass.NODE),
	CASETASK ("CaseTask", StencilClass.NODE),
	PROCESSTASK ("ProcessTask", StencilClass.NODE),
	COLLAPSED_PLANFRAGMENT ("PlanFragmentCollapsed", StencilClass.NODE),
	PLANFRAGMENT ("PlanFragmentExpanded", StencilClass.NODE),
	CONNECTOR ("Connector", StencilClass.EDGE),
	;

	private String stencilId;
	private final StencilClass stencilClass;
	private ImmutableSet<StencilType> matchingTypes = null;

	private CmmnStencil(final String stencilId, final StencilClass stencilClass, final StencilType... types) {
		this.stencilId = stencilId;
		this.stencilClass = stencilClass;
		// With no types passed, the varargs array is empty and the builder yields an empty set.
		// The null test only covers an explicit null array.
		if (types == null) {
			this.matchingTypes = ImmutableSet.of();
		} else {
			this.matchingTypes = ImmutableSet.<StencilType>builder().add(types).build();
		}
	}

	@Override
	public boolean equals(final String stencilId) {
		return getId().equals(stencilId);
	}

	@Override
	public String getId() {
		return this.stencilId;
	}

	@Override
	public StencilClass getStencilClass() {
		return stencilClass;
	}
	
	@Override
	public String getIdOfLabelProperty() {
		// CASE, both criteria and CONNECTOR have no label property and return null. Every other
		// constant, for example MILESTONE, reads its label from "name".
		switch (this) {
			case CASE:
			case ENTRYCRITERION:
			case EXITCRITERION:
			case CONNECTOR:
				return null;
			default:
				return "name";
		}
	}
	
	@Override
	public String getIdOfDescriptionProperty() {
		// CASE alone uses "documentation", the criteria and CONNECTOR return null, and every other
		// constant uses "description".
		switch (this) {
			case CASE:
				return "documentation";
			case ENTRYCRITERION:
			case EXITCRITERION:
			case CONNECTOR:
				return null;
			default:
				return "description";
		}
	}
	
	@Override
	public StencilsetInfos getStencilsetInfo() {
		return StencilsetInfos.CMMN;
	}
	
	@Override
	public ImmutableSet<StencilType> getMatchingTypes() {
		return this.matchingTypes;
	}
	
	@Override
	public String toString() {
		return getId();
	}

}
