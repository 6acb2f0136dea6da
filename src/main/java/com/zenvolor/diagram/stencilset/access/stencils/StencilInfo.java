/*
 * Common contract for the stencil enums: the stencil id, comparison against an id string, label
 * and description property ids (which may be null), stencil set, node or edge class, and matching
 * types.
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.StencilClass;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;

public interface StencilInfo {
	public boolean equals(String stencilId);

	public String getId();

	public String getIdOfLabelProperty();

	public String getIdOfDescriptionProperty();

	public StencilsetInfos getStencilsetInfo();

	public StencilClass getStencilClass();

	public ImmutableSet<StencilType> getMatchingTypes();

	String toString();
}
