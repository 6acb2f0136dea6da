/*
 * Describes BPMN 2.0 conversation diagrams to the shared stencil-set logic. It answers participant
 * checks, names the stencils for the diagram and its links, and gives the translation key for new
 * diagrams and the property that links to other diagrams. It also maps each generic stencil type
 * to one of three conversation stencils.
 */
package com.zenvolor.diagram.stencilset.access.info;

import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.ParticipantType;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2ConversationStencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

import java.util.Optional;

public class Bpmn2ConversationInformation extends DefaultStencilsetInformation {
	
	private static final String DEFAULT_BPMN20CONVERSATION_NAME_PROPERTY = "editor.newBpmn20Conversation";
	private static final String ID_OF_DIAGRAM_LINK_PROPERTY = "entry";
	
	@Override
	public boolean isParticipant(Shape shape, boolean forSwimlanes, ParticipantType participantType) {
		// The forSwimlanes flag is ignored. NONE gives false before the stencil is checked, and
		// any other participant type matches only the participant stencil.
		return participantType == ParticipantType.NONE ? false : Bpmn2ConversationStencil.PARTICIPANT.equals(shape.getStencilId());
	}

	@Override
	public String getStencilIdOfControlFlowEdge() {
		return Bpmn2ConversationStencil.CONVERSATION_LINK.getId();
	}

	@Override
	public String getNewDiagramTranslationPropertyName() {
		return DEFAULT_BPMN20CONVERSATION_NAME_PROPERTY;
	}

	@Override
	public String getDiagramStencilId() {
		return Bpmn2ConversationStencil.BPMN_DIAGRAM.getId();
	}

	@Override
	public Optional<String> getIdOfDiagramLinkProperty() {
		return Optional.of(ID_OF_DIAGRAM_LINK_PROPERTY);
	}

	@Override
	public StencilInfo getStandardStencilForType(StencilType type) {
		// A null type gives null rather than a stencil, so callers must allow for null.
		if (type == null) {
			return null;
		}
		
		// A constant with no case here reaches the default and throws.
		switch (type) {
		case ORGANIZATION:
		case IT_SYSTEM:
			return Bpmn2ConversationStencil.PARTICIPANT;
		case ACTIVITY:
			return Bpmn2ConversationStencil.COMMUNICATION;
		case GOAL:
		case EVENT:
		case REQUIREMENT:
		case DOCUMENT:
		case OTHER:
		case ANY:
			// Six types share GROUP, so the mapping cannot be reversed: a group stencil does not
			// tell which type it came from.
			return Bpmn2ConversationStencil.GROUP;
		default:
			throw new RuntimeException("Unexpected type occurred: " + type);
		}
	}

	@Override
	public StencilInfo[] getAllStencilsForTypeMapping() {
		// Every conversation stencil is offered for type mapping, with no filtering.
		return Bpmn2ConversationStencil.values();
	}
}
