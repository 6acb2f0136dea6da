/*
 * Describes UML class diagram stencils, storing per constant an id, a node or edge class, a label
 * property id and matching StencilTypes. A shorter constructor fills the label property with
 * "name" and delegates to the full one. Descriptions come from a switch that returns null for
 * edges, and fromString maps an id back through EnumUtil.
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.StencilClass;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.util.EnumUtil;

public enum UmlClassStencil implements StencilInfo {
	/**
	 * DIAGRAM uses "Name" with a capital N, unlike the lowercase "name" default that the edges
	 * receive.
	 */
	DIAGRAM("Diagram", StencilClass.NODE, "Name"),
	COMPLEX_CLASS("ComplexClass", StencilClass.NODE, "className",
			StencilType.ORGANIZATION, StencilType.DOCUMENT,
			StencilType.IT_SYSTEM, StencilType.OTHER),
	ENUMERATION("Enumeration", StencilClass.NODE, "text", StencilType.ANY),
	INTERFACE("Interface", StencilClass.NODE, "text",
			StencilType.ORGANIZATION, StencilType.DOCUMENT,
			StencilType.IT_SYSTEM, StencilType.OTHER),
	NOTE("Note", StencilClass.NODE, "text"),
	/**
	 * The cast routes null to labelProp, so this node has no label property while still matching
	 * ANY.
	 */
	N_ARY_ASSOCIATION("naryAssociation", StencilClass.NODE,
			(String) null, StencilType.ANY),
	SIMPLE_CLASS("SimpleClass", StencilClass.NODE, "className",
			StencilType.ORGANIZATION, StencilType.DOCUMENT,
			StencilType.IT_SYSTEM, StencilType.OTHER),
	AGGREGATION("Aggregation", StencilClass.EDGE),
	/**
	 * The cast selects the four-argument constructor, so the label becomes null. Without it, a
	 * bare null would bind as the StencilType array of the three-argument constructor, giving
	 * label "name" and taking the types == null branch.
	 */
	ANNOTATION_EDGE("Annotation Edge", StencilClass.EDGE,
			(String) null),
	COMPOSITION("Composition", StencilClass.EDGE),
	DEPENDENCY("Dependency", StencilClass.EDGE),
	DIRECTED_ASSOCIATION("DirectedAssociation", StencilClass.EDGE),
	GENERALIZATION("Generalization", StencilClass.EDGE),
	UNDIRECTED_ASSOCIATION("UndirectedAssociation", StencilClass.EDGE),
	UNNAVIGABLE_DIRECTED_ASSOCIATION("UnnavigableDirectedAssociation",
			StencilClass.EDGE),
	QUALIFIED_ASSOCIATION("QualifiedAssociation", StencilClass.EDGE),
	REALIZATION("Realization", StencilClass.EDGE,
			(String) null);

	private final String id;
	private final StencilClass stencilClass;
	private final String labelProp;
	private ImmutableSet<StencilType> matchingTypes;

	/**
	 * Used by constants that name no label property, which therefore get "name"; for example,
	 * AGGREGATION reports "name" as its label and null as its description.
	 */
	private UmlClassStencil(String id, StencilClass stencilClass,
			StencilType... types) {
		this(id, stencilClass, "name", types);
	}

	private UmlClassStencil(String id, StencilClass stencilClass,
			String labelProp, StencilType... types) {
		this.id = id;
		this.stencilClass = stencilClass;
		this.labelProp = labelProp;
		if (types == null) {
			matchingTypes = ImmutableSet.of();
		} else {
			matchingTypes = ImmutableSet.<StencilType> builder().add(types)
					.build();
		}
	}

	public static UmlClassStencil fromString(String id) {
		return EnumUtil.fromString(UmlClassStencil.class, id);
	}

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
		return labelProp;
	}

	@Override
	public String getIdOfDescriptionProperty() {
		// Lists all ten edge constants, so every edge returns null and every node returns
		// "description". A new edge must be added here, or it will report a description property.
		switch (this) {
		case AGGREGATION:
		case ANNOTATION_EDGE:
		case COMPOSITION:
		case DEPENDENCY:
		case DIRECTED_ASSOCIATION:
		case GENERALIZATION:
		case UNDIRECTED_ASSOCIATION:
		case UNNAVIGABLE_DIRECTED_ASSOCIATION:
		case QUALIFIED_ASSOCIATION:
		case REALIZATION:
			return null;
		default:
			return ProcessMapStencil.PROP_DESCRIPTION;
		}
	}

	@Override
	public StencilsetInfos getStencilsetInfo() {
		return StencilsetInfos.UML_CLASS_DIAGRAM;
	}

	@Override
	public ImmutableSet<StencilType> getMatchingTypes() {
		return matchingTypes;
	}

}
