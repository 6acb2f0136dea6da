/*
 * Describes the UML class stencilset. Classes, interfaces and enumerations count as control-flow
 * elements, and classes and interfaces, but not enumerations, count as IT systems. This set
 * defines no control-flow edge stencil, no diagram-link property and no flat background property,
 * so those getters return null or an empty Optional. Type mapping turns document, IT-system and
 * organization types into complex classes, and other, goal and requirement types into simple
 * classes.
 */
package com.zenvolor.diagram.stencilset.access.info;

import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.ParticipantType;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.diagram.stencilset.access.stencils.UmlClassStencil;
import com.zenvolor.util.EnumUtil;

import java.util.List;
import java.util.Optional;

/**
 * Information about the stencilset "umlclass".
 *
 */
public class UmlClassInformation extends AbstractStencilsetInformation {

	private static final String DEFAULT_UML_NAME_PROPERTY = "editor.newUmlDiagram";
	
	@Override
	public boolean isControlFlowElement(Shape shape) {
		// Enumerations are included here but left out of isItSystem below.
		return EnumUtil.isAnyOf(shape.getStencilId(), UmlClassStencil.SIMPLE_CLASS, UmlClassStencil.COMPLEX_CLASS, UmlClassStencil.INTERFACE, UmlClassStencil.ENUMERATION);
	}

	@Override
	public String getNewDiagramTranslationPropertyName() {
		return DEFAULT_UML_NAME_PROPERTY;
	}

	@Override
	public String getFlatColorBackgroundPropertyId() {
		return null;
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
		return UmlClassStencil.NOTE.equals(shape.getStencilId());
	}

	@Override
	public boolean isItSystem(Shape shape) {
		// The same stencil list as isControlFlowElement without ENUMERATION, so an enumeration
		// shape is control flow but not an IT system.
		return EnumUtil.isAnyOf(shape.getStencilId(), UmlClassStencil.SIMPLE_CLASS, UmlClassStencil.COMPLEX_CLASS, UmlClassStencil.INTERFACE);
	}

	@Override 
	public boolean isParticipant(Shape shape, boolean includeLanes, ParticipantType participantType) {
		return false;
	}

	@Override
	public String getDiagramStencilId() {
		return UmlClassStencil.DIAGRAM.getId();
	}

	@Override
	public boolean isCollapsedElement(Shape shape) {
		return false;
	}

	@Override
	public Optional<String> getIdOfDiagramLinkProperty() {
		// Empty rather than a property id, so no property of a UML class shape is read as a
		// diagram link.
		return Optional.empty();
	}

	@Override
	public List<String> getPropertyIdsToIgnore(Shape shape) {
		// Returns null rather than an empty list for every shape.
		return null;
	}

	@Override
	public String getStencilIdOfControlFlowEdge() {
		// This set defines no control-flow edge stencil, so null is returned.
		return null;
	}

	@Override
	public boolean isParticipantOfShapeOfType(Shape potentialParticipantShape, Edge connectingEdge, Shape targetShape, ParticipantType participantType) {
		return false;
	}

	@Override
	public StencilInfo getStandardStencilForType(StencilType type) {
		// A null type gives null, and ACTIVITY, EVENT and ANY also give null. Unlisted StencilType
		// constants reach default and throw.
		if (type != null) {
			switch (type) {
				case DOCUMENT:
				case IT_SYSTEM:
				case ORGANIZATION:
					return UmlClassStencil.COMPLEX_CLASS;
				case OTHER:
				case GOAL:
				case REQUIREMENT:
					return UmlClassStencil.SIMPLE_CLASS;
				
				case ACTIVITY:
				case EVENT:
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
		// Every UML class stencil, including notes and the diagram, is offered for type mapping.
		return UmlClassStencil.values();
	}

}
