/*
 * Enumerates the DMN stencils as StencilInfo values, each with an id, a node or edge class, and a
 * set of StencilType categories. Only INPUT_DATA and KNOWLEDGE_SOURCE list types, four each; every
 * other set is empty. Label and description property ids come from switch statements on the
 * constant rather than from fields.
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.StencilClass;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;

public enum DMNStencil implements StencilInfo {

	DIAGRAM("Diagram", StencilClass.NODE),
	DECISION("Decision", StencilClass.NODE),
	MULTI_INSTANCE_DECISION("MultiInstanceDecision", StencilClass.NODE),
	INPUT_DATA("InputData", StencilClass.NODE, StencilType.DOCUMENT, StencilType.ORGANIZATION, StencilType.IT_SYSTEM, StencilType.OTHER),
	BUSINESS_KNOWLEDGE("BusinessKnowledge", StencilClass.NODE),
	KNOWLEDGE_SOURCE("KnowledgeSource", StencilClass.NODE, StencilType.DOCUMENT, StencilType.ORGANIZATION, StencilType.IT_SYSTEM, StencilType.OTHER),
	GROUP("Group", StencilClass.NODE),
	/**
	 * The constant is named TEXT, but its id is "TextAnnotation", which is the string that
	 * equals(String) compares.
	 */
	TEXT("TextAnnotation", StencilClass.NODE),
	INFORMATION_REQUIREMENT("InformationRequirement", StencilClass.EDGE),
	KNOWLEDGE_REQUIREMENT("KnowledgeRequirement", StencilClass.EDGE),
	AUTHORITY_REQUIREMENT("AuthorityRequirement", StencilClass.EDGE),
	ASSOCIATION_UNDIRECTED("Association_Undirected", StencilClass.EDGE)
	;

	/**
	 * Field initializers run before the constructor body, so these nulls are overwritten while
	 * each constant is created.
	 */
	private String stencilId = null;
	private StencilClass stencilClass = null;
	private ImmutableSet<StencilType> matchingTypes = null;

	DMNStencil(final String stencilId, final StencilClass stencilClass, final StencilType... types) {
		this.stencilId = stencilId;
		this.stencilClass = stencilClass;
		if (types == null) {
			this.matchingTypes = ImmutableSet.of();
		} else {
			this.matchingTypes = ImmutableSet.<StencilType>builder().add(types).build();
		}
	}

	@Override
	public String getIdOfLabelProperty() {
		// The diagram and the four edge constants have no label and return null. Every other node,
		// for example DECISION, uses "name".
		switch (this) {
		case DIAGRAM:
		case ASSOCIATION_UNDIRECTED:
		case AUTHORITY_REQUIREMENT:
		case INFORMATION_REQUIREMENT:
		case KNOWLEDGE_REQUIREMENT:
			return null;
		default:
			return "name";
		}
	}

	@Override
	public String getIdOfDescriptionProperty() {
		// DIAGRAM alone uses "documentation", the four edges return null, and the remaining nodes
		// use "description".
		switch(this) {
		case DIAGRAM:
			return "documentation";
		case ASSOCIATION_UNDIRECTED:
		case AUTHORITY_REQUIREMENT:
		case INFORMATION_REQUIREMENT:
		case KNOWLEDGE_REQUIREMENT:
			return null;
		default:
			return "description";
		}
	}

	@Override
	public StencilsetInfos getStencilsetInfo() {
		return StencilsetInfos.DMN;
	}

	@Override
	public String toString() {
		return getId();
	}

	@Override
	public boolean equals(final String stencilId) {
		return getId().equals(stencilId);
	}

	@Override
	public String getId() {
		return stencilId;
	}

	@Override
	public StencilClass getStencilClass() {
		return stencilClass;
	}

	@Override
	public ImmutableSet<StencilType> getMatchingTypes() {
		return matchingTypes;
	}

}
