/*
 * Describes the process map stencils, storing an id, a node or edge class and a set of matching
 * StencilTypes per constant. It also publishes the title and description property names, and
 * EpcStencil, UmlClassStencil and UmlUseCaseStencil return the description one too. fromString
 * resolves an id string to a constant through EnumUtil.
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.StencilClass;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.util.EnumUtil;

public enum ProcessMapStencil implements StencilInfo {
	DIAGRAM("Diagram", StencilClass.NODE),
	PROCESS("Process", StencilClass.NODE),
	PROCESS_COLLAPSED("ProcessCollapsed", StencilClass.NODE),
	TEXT_NOTE("TextNote", StencilClass.NODE),
	/**
	 * GROUP is the only constant here with a matching type, and that type is ANY.
	 */
	GROUP("Group", StencilClass.NODE, StencilType.ANY),
	ASSOCIATION("Association", StencilClass.EDGE),
	PROCESS_LINK("ProcessLink", StencilClass.EDGE);
	/**
	 * Shared with three other stencil enums, so changing this value changes their description
	 * property as well.
	 */
	public static final String PROP_DESCRIPTION = "description";
	public static final String PROP_TITLE = "title";

	private final String id;
	private final StencilClass stencilClass;
	private ImmutableSet<StencilType> matchingTypes;

	private ProcessMapStencil(String id, StencilClass stencilClass,
			StencilType... types) {
		this.id = id;
		this.stencilClass = stencilClass;
		if (types == null) {
			matchingTypes = ImmutableSet.of();
		} else {
			matchingTypes = ImmutableSet.<StencilType> builder().add(types)
					.build();
		}
	}

	public static ProcessMapStencil fromString(String id) {
		return EnumUtil.fromString(ProcessMapStencil.class, id);
	}

	@Override
	public String toString() {
		return getId();
	}

	@Override
	public boolean equals(String stencilId) {
		return getId().equals(stencilId);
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
		// DIAGRAM and the two edges get null. DIAGRAM still reports a description property below,
		// while the edges return null from both methods.
		switch (this) {
		case DIAGRAM:
		case ASSOCIATION:
		case PROCESS_LINK:
			return null;
		default:
			return PROP_TITLE;
		}
	}

	@Override
	public String getIdOfDescriptionProperty() {
		switch (this) {
		case ASSOCIATION:
		case PROCESS_LINK:
			return null;
		default:
			return PROP_DESCRIPTION;
		}
	}

	@Override
	public StencilsetInfos getStencilsetInfo() {
		return StencilsetInfos.PROCESSMAP;
	}

	@Override
	public ImmutableSet<StencilType> getMatchingTypes() {
		return matchingTypes;
	}

}
