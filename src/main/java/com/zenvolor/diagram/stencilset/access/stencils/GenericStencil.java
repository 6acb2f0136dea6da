/*
 * Defines generic shapes and lines with an id and a node or edge class per constant. Every
 * constant uses the same label and description property ids.
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.StencilClass;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;

public enum GenericStencil implements StencilInfo {
	RECTANGLE("grect", StencilClass.NODE),
	DIAMOND("gdiamond", StencilClass.NODE),
	ELLIPSE("gellipse", StencilClass.NODE),
	TEXT("gtext", StencilClass.NODE),
	DASHED_LINE("gdashedline", StencilClass.EDGE),
	DOTTED_LINE("gdottedline", StencilClass.EDGE);

	private final String id;
	private final StencilClass stencilClass;

	private GenericStencil(String id, StencilClass stencilClass) {
		this.id = id;
		this.stencilClass = stencilClass;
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
		return "name";
	}

	@Override
	public String getIdOfDescriptionProperty() {
		return "documentation";
	}

	/**
	 * These stencils belong to no stencil set, so this returns null and callers must handle that.
	 */
	@Override
	public StencilsetInfos getStencilsetInfo() {
		return null;
	}

	/**
	 * Every constant, edges included, matches StencilType.ANY.
	 */
	@Override
	public ImmutableSet<StencilType> getMatchingTypes() {
		return ImmutableSet.of(StencilType.ANY);
	}

}
