/*
 * Describes the organigram stencils: each constant fixes its stencil id, node or edge class and
 * matching StencilTypes in the constructor. The label and description property ids come from
 * switches over the constant.
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.StencilClass;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;

public enum OrganigramStencil implements StencilInfo {

	DIAGRAM("Diagram", StencilClass.NODE),
	ORG_UNIT("Manager", StencilClass.NODE, StencilType.ORGANIZATION),
	ORG_UNIT_COLLAPSED("HierarchicOrgUnit", StencilClass.NODE,
			StencilType.ORGANIZATION),
	POSITION("position", StencilClass.NODE, StencilType.ORGANIZATION),
	PERSON("freejob", StencilClass.NODE, StencilType.ORGANIZATION),
	NOTE("TextNote", StencilClass.NODE),
	CONNECTION("connection", StencilClass.EDGE);

	private String stencilId;
	private StencilClass stencilClass;
	private ImmutableSet<StencilType> matchingTypes;

	private OrganigramStencil(String stencilId, StencilClass stencilClass,
			StencilType... types) {
		this.stencilId = stencilId;
		this.stencilClass = stencilClass;
		// An empty varargs list arrives as an empty array, not null, so constants such as DIAGRAM
		// and NOTE get an empty set from the builder branch.
		if (types == null) {
			matchingTypes = ImmutableSet.of();
		} else {
			matchingTypes = ImmutableSet.<StencilType> builder().add(types)
					.build();
		}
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
		return stencilId;
	}

	@Override
	public StencilClass getStencilClass() {
		return stencilClass;
	}

	@Override
	public String getIdOfLabelProperty() {
		// DIAGRAM and CONNECTION return null; all other constants use "title".
		switch (this) {
		case DIAGRAM:
		case CONNECTION:
			return null;
		default:
			return "title";
		}
	}

	@Override
	public String getIdOfDescriptionProperty() {
		// Only CONNECTION, the single edge, lacks a description property; DIAGRAM keeps
		// "description" even though it has no label.
		switch (this) {
		case CONNECTION:
			return null;
		default:
			return "description";
		}
	}

	@Override
	public StencilsetInfos getStencilsetInfo() {
		return StencilsetInfos.ORGANIGRAM;
	}

	@Override
	public ImmutableSet<StencilType> getMatchingTypes() {
		return matchingTypes;
	}

}
