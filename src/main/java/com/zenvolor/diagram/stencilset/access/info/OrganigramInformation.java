/*
 * Describes the organigram stencilset to generic diagram code by answering per-shape
 * classification questions and returning fixed stencil ids and property names. The activity,
 * trigger, result, data-object, IT-system and participant checks return false for every shape.
 * Only the control-flow and collapse checks look at the shape itself. Edges are never control-flow
 * elements, because the check first requires a Node. Control-flow connections use the CONNECTION
 * stencil. Type mapping yields ORG_UNIT for organizations and nothing for the other listed types.
 */
package com.zenvolor.diagram.stencilset.access.info;

import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.ParticipantType;
import com.zenvolor.diagram.stencilset.access.stencils.OrganigramStencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

import java.util.List;
import java.util.Optional;

public class OrganigramInformation extends AbstractStencilsetInformation {

	private static final String DEFAULT_ORGCHART_NAME_PROPERTY = "editor.newOrgChart";
	private static final String ID_OF_DIAGRAM_LINK_PROPERTY = "entry";

	@Override
	public boolean isControlFlowElement(Shape shape) {
		return shape instanceof Node && !OrganigramStencil.NOTE.equals(shape.getStencilId());
	}

	@Override
	public boolean isActivityElement(Shape shape) {
		return false;
	}

	@Override
	public boolean isProcessTrigger(Shape shape) {
		return false;
	}

	@Override
	public boolean isProcessResult(Shape shape) {
		return false;
	}

	@Override
	public boolean isDataObject(Shape shape) {
		return false;
	}

	@Override
	public boolean isItSystem(Shape shape) {
		return false;
	}

	@Override
	public boolean isParticipant(Shape shape, boolean includeLanes, ParticipantType participantType) {
		return false;
	}

	@Override
	public List<String> getPropertyIdsToIgnore(Shape shape) {
		// Callers get null, not an empty list, for every shape.
		return null;
	}

	@Override
	public String getStencilIdOfControlFlowEdge() {
		return OrganigramStencil.CONNECTION.getId();
	}

	@Override
	public boolean isParticipantOfShapeOfType(Shape potentialParticipantShape, Edge connectingEdge, Shape targetShape, ParticipantType participantType) {
		return false;
	}

	@Override
	public boolean isCollapsedElement(Shape shape) {
		return OrganigramStencil.ORG_UNIT_COLLAPSED.equals(shape.getStencilId());
	}

	@Override
	public Optional<String> getIdOfDiagramLinkProperty() {
		// Always non-empty: organigram shapes use the "entry" property id for diagram links.
		return Optional.of(ID_OF_DIAGRAM_LINK_PROPERTY);
	}

	@Override
	public String getDiagramStencilId() {
		return OrganigramStencil.DIAGRAM.getId();
	}

	@Override
	public String getNewDiagramTranslationPropertyName() {
		return DEFAULT_ORGCHART_NAME_PROPERTY;
	}

	@Override
	public String getFlatColorBackgroundPropertyId() {
		return null;
	}

	@Override
	public StencilInfo getStandardStencilForType(StencilType type) {
		// A null type yields null, and the listed non-organization types also yield null. Any
		// other StencilType constant reaches default and throws, so adding a constant to
		// StencilType needs a case here.
		if (type != null) {
			switch (type) {
				case ORGANIZATION:
					return OrganigramStencil.ORG_UNIT;

				case ACTIVITY:
				case DOCUMENT:
				case EVENT:
				case GOAL:
				case IT_SYSTEM:
				case REQUIREMENT:
				case OTHER:
				case ANY:
					return null;

				default:
					throw new RuntimeException("Unexpected type occurred: " + type);
			}
		}
		return null;
	}

	@Override
	public StencilInfo[] getAllStencilsForTypeMapping() {
		// Every organigram stencil is offered for type mapping, not only ORG_UNIT.
		return OrganigramStencil.values();
	}

}
