/*
 * Describes the UML use-case stencilset. Use cases are activity elements and systems are IT
 * systems. Human and simple actors are participants, but only when lanes are included. No shape is
 * a control-flow element and no control-flow edge stencil is defined. The diagram stencil id is
 * "Diagram", diagram links use the "entry" property, and the new-diagram name key comes from
 * DefaultStencilsetInformation. Type mapping picks use-case, actor or package stencils.
 */
package com.zenvolor.diagram.stencilset.access.info;

import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.ParticipantType;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.diagram.stencilset.access.stencils.UmlUseCaseStencil;
import com.zenvolor.util.EnumUtil;

import java.util.List;
import java.util.Optional;

public class UmlUseCaseStencisetInformation extends AbstractStencilsetInformation {

	private static final String ID_OF_DIAGRAM_LINK_PROPERTY = "entry";

	@Override
	public String getDiagramStencilId() {
		return "Diagram";
	}

	@Override
	public String getFlatColorBackgroundPropertyId() {
		return null;
	}

	@Override
	public boolean isControlFlowElement(Shape shape) {
		return false;
	}

	@Override
	public boolean isActivityElement(Shape shape) {
		return UmlUseCaseStencil.USE_CASE.equals(shape.getStencilId());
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
		return UmlUseCaseStencil.SYSTEM.equals(shape.getStencilId());
	}

	@Override
	public boolean isParticipant(Shape shape, boolean includeLanes, ParticipantType participantType) {
		// participantType is ignored, and with includeLanes false the result is false for any
		// shape. For example, a HUMAN_ACTOR counts only when includeLanes is true.
		return includeLanes && EnumUtil.isAnyOf(shape.getStencilId(), UmlUseCaseStencil.HUMAN_ACTOR, UmlUseCaseStencil.SIMPLE_ACTOR);
	}

	@Override
	public boolean isCollapsedElement(Shape shape) {
		return false;
	}

	@Override
	public Optional<String> getIdOfDiagramLinkProperty() {
		return Optional.of(ID_OF_DIAGRAM_LINK_PROPERTY);
	}

	@Override
	public List<String> getPropertyIdsToIgnore(Shape shape) {
		// Returns null rather than an empty list for every shape.
		return null;
	}

	@Override
	public String getStencilIdOfControlFlowEdge() {
		return null;
	}

	@Override
	public boolean isParticipantOfShapeOfType(Shape potentialParticipantShape, Edge connectingEdge, Shape targetShape, ParticipantType participantType) {
		return false;
	}

	@Override
	public String getNewDiagramTranslationPropertyName() { 
		// Uses the shared default key rather than one of its own.
		return DefaultStencilsetInformation.DEFAULT_DIAGRAM_NAME_PROPERTY;
	}

	@Override
	public StencilInfo getStandardStencilForType(StencilType type) {
		// IT systems map to the simple actor and organizations to the human actor, while
		// requirements and goals both become packages. A null type, DOCUMENT, EVENT, OTHER and ANY
		// give null, and any other constant throws.
		if (type != null) {
			switch (type) {
				case ACTIVITY:
					return UmlUseCaseStencil.USE_CASE;
				case IT_SYSTEM:
					return UmlUseCaseStencil.SIMPLE_ACTOR;
				case ORGANIZATION:
					return UmlUseCaseStencil.HUMAN_ACTOR;
				case REQUIREMENT:
				case GOAL:
					return UmlUseCaseStencil.PACKAGE;
				case DOCUMENT:
				case EVENT:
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
		return UmlUseCaseStencil.values();
	}

}
