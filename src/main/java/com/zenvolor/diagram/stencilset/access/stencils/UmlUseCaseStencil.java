/*
 * Describes UML use case stencils, each with an id, a node or edge class and matching StencilTypes
 * set in the constructor. Label and description property ids come from switches over the constant,
 * and fromString maps an id string back through EnumUtil.
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.StencilClass;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.util.EnumUtil;

public enum UmlUseCaseStencil implements StencilInfo {
	DIAGRAM("Diagram", StencilClass.NODE),
	HUMAN_ACTOR("humanActor", StencilClass.NODE, StencilType.ORGANIZATION),
	NOTE("note", StencilClass.NODE),
	/**
	 * PACKAGE is the only constant matching REQUIREMENT and GOAL.
	 */
	PACKAGE("package", StencilClass.NODE, StencilType.REQUIREMENT,
			StencilType.GOAL, StencilType.OTHER),
	SIMPLE_ACTOR("simpleActor", StencilClass.NODE, StencilType.ORGANIZATION,
			StencilType.IT_SYSTEM),
	SYSTEM("system", StencilClass.NODE, StencilType.IT_SYSTEM),
	USE_CASE("useCase", StencilClass.NODE, StencilType.ACTIVITY,
			StencilType.OTHER),
	USE_CASE_EXTENDED("useCaseExtended", StencilClass.NODE, StencilType.ACTIVITY,
			StencilType.OTHER),
	ANNOTATION_EDGE("annotationEdge", StencilClass.EDGE),
	DIRECTED_ASSOCIATION("directedAssociation", StencilClass.EDGE),
	EXTEND("extend", StencilClass.EDGE),
	INCLUDE("include", StencilClass.EDGE),
	GENERALIZATION("generalization", StencilClass.EDGE),
	UNDIRECTED_ASSOCIATION("undirectedAssociation", StencilClass.EDGE),
	UNNAVIGABLE_DIRECTED_ASSOCIATION("unnavigableDirectedAssociation",
			StencilClass.EDGE);

	private final String id;
	private final StencilClass stencilClass;
	private ImmutableSet<StencilType> matchingTypes;

	private UmlUseCaseStencil(String id, StencilClass stencilClass,
			StencilType... types) {
		this.id = id;
		this.stencilClass = stencilClass;
		// Constants without types pass an empty array, not null, and so get an empty set from the
		// builder.
		if (types == null) {
			matchingTypes = ImmutableSet.of();
		} else {
			matchingTypes = ImmutableSet.<StencilType> builder().add(types)
					.build();
		}
	}

	public static UmlUseCaseStencil fromString(String id) {
		return EnumUtil.fromString(UmlUseCaseStencil.class, id);
	}

	@Override
	public String toString() {
		return getId();
	}

	@Override
	public boolean equals(String stencilId) {
		return this.getId().equals(stencilId);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public StencilClass getStencilClass() {
		return stencilClass;
	}

	@Override
	public String getIdOfLabelProperty() {
		// Only these four edges drop the label. DIRECTED_ASSOCIATION, UNDIRECTED_ASSOCIATION and
		// UNNAVIGABLE_DIRECTED_ASSOCIATION still return "name", as do DIAGRAM and every other
		// node.
		switch (this) {
		case ANNOTATION_EDGE:
		case EXTEND:
		case INCLUDE:
		case GENERALIZATION:
			return null;
		default:
			return "name";
		}
	}

	@Override
	public String getIdOfDescriptionProperty() {
		// Covers all seven edges, so every edge returns null. Every node, including DIAGRAM and
		// NOTE, returns the description name shared with ProcessMapStencil. The three association
		// edges therefore have a label but no description.
		switch (this) {
		case ANNOTATION_EDGE:
		case EXTEND:
		case INCLUDE:
		case GENERALIZATION:
		case DIRECTED_ASSOCIATION:
		case UNDIRECTED_ASSOCIATION:
		case UNNAVIGABLE_DIRECTED_ASSOCIATION:
			return null;
		default:
			return ProcessMapStencil.PROP_DESCRIPTION;
		}
	}

	@Override
	public StencilsetInfos getStencilsetInfo() {
		return StencilsetInfos.UML_USECASE;
	}

	@Override
	public ImmutableSet<StencilType> getMatchingTypes() {
		return matchingTypes;
	}

}
