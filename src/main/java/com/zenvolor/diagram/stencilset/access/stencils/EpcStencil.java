/*
 * Maps each EPC stencil constant to its stencil id, its node or edge class and the set of
 * StencilTypes it corresponds to, all fixed in the constructor. Label and description property ids
 * are chosen by switches over the constant. fromString turns an id string back into a constant
 * through EnumUtil.
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.StencilClass;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.util.EnumUtil;

public enum EpcStencil implements StencilInfo {
	DIAGRAM("Diagram", StencilClass.NODE),
	EVENT("Event", StencilClass.NODE, StencilType.EVENT),
	FUNCTION("Function", StencilClass.NODE, StencilType.ACTIVITY),
	PROCESSINTERFACE("ProcessInterface", StencilClass.NODE),
	ITSYSTEM("System", StencilClass.NODE, StencilType.IT_SYSTEM),
	ORGANIZATION("Organization", StencilClass.NODE, StencilType.ORGANIZATION),
	POSITION("Position", StencilClass.NODE, StencilType.ORGANIZATION),
	DATAOBJECT("Data", StencilClass.NODE, StencilType.DOCUMENT),
	/**
	 * A constant may list several types; ENTITY matches both DOCUMENT and OTHER, and FORM matches
	 * three.
	 */
	ENTITY("Entity", StencilClass.NODE, StencilType.DOCUMENT,
			StencilType.OTHER),
	TEXTNOTE("TextNote", StencilClass.NODE),
	LETTER("Letter", StencilClass.NODE, StencilType.DOCUMENT),
	MAIL("Mail", StencilClass.NODE, StencilType.DOCUMENT),
	PHONE("Phone", StencilClass.NODE, StencilType.ORGANIZATION,
			StencilType.OTHER),
	FAX("Fax", StencilClass.NODE, StencilType.DOCUMENT, StencilType.OTHER),
	FORM("Form", StencilClass.NODE, StencilType.DOCUMENT, StencilType.IT_SYSTEM, StencilType.OTHER),
	RESOURCE("Resource", StencilClass.NODE, StencilType.OTHER),
	AND("AndConnector", StencilClass.NODE, StencilType.OTHER),
	XOR("XorConnector", StencilClass.NODE, StencilType.OTHER),
	OR("OrConnector", StencilClass.NODE, StencilType.OTHER),
	RELATION("Relation", StencilClass.EDGE),
	CONTROLFLOW("ControlFlow", StencilClass.EDGE);

	public static final String PROP_TITLE = "title";

	private String stencilId;
	private StencilClass stencilClass;
	private ImmutableSet<StencilType> matchingTypes;

	private EpcStencil(String stencilId, StencilClass stencilClass,
			StencilType... types) {
		this.stencilId = stencilId;
		this.stencilClass = stencilClass;
		// A constant declared without types passes an empty varargs array, not null, so it reaches
		// the builder branch and gets an empty set; the null branch is taken only when a null
		// array is passed explicitly.
		if (types == null) {
			matchingTypes = ImmutableSet.of();
		} else {
			matchingTypes = ImmutableSet.<StencilType> builder().add(types)
					.build();
		}
	}

	public static EpcStencil fromString(String stencilId) {
		return EnumUtil.fromStringThrowing(EpcStencil.class, stencilId);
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
		return stencilId;
	}

	@Override
	public StencilClass getStencilClass() {
		return stencilClass;
	}

	@Override
	public String getIdOfLabelProperty() {
		// The three connectors and both edges have no label property and get null; every other
		// constant, DIAGRAM included, uses "title". A constant added to the enum falls into the
		// default branch unless it is listed here.
		switch (this) {
		case AND:
		case XOR:
		case OR:
		case RELATION:
		case CONTROLFLOW:
			return null;
		default:
			return PROP_TITLE;
		}
	}

	@Override
	public String getIdOfDescriptionProperty() {
		// Only the connectors return null, so the RELATION and CONTROLFLOW edges still report a
		// description property. The value comes from ProcessMapStencil, so changing that constant
		// changes EPC too.
		switch (this) {
		case AND:
		case XOR:
		case OR:
			return null;
		default:
			return ProcessMapStencil.PROP_DESCRIPTION;
		}
	}

	@Override
	public StencilsetInfos getStencilsetInfo() {
		return StencilsetInfos.EPC;
	}

	@Override
	public ImmutableSet<StencilType> getMatchingTypes() {
		return matchingTypes;
	}

}
