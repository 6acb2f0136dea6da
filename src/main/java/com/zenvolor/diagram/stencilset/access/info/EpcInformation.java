/*
 * Describes EPC diagrams: which stencils are functions, events, connectors, data, IT systems and
 * organizational participants, and how relation edges are read. Participant checks combine an
 * organization or position shape with a relation edge whose "type" property matches the requested
 * participant type. Relation edges whose "informationflow" is "TrueInverse" are treated as
 * pointing the other way when collecting incoming and outgoing connected shapes. Generic stencil
 * types are also mapped to EPC stencils.
 */
package com.zenvolor.diagram.stencilset.access.info;

import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.ConnectionType;
import com.zenvolor.diagram.stencilset.access.ParticipantType;
import com.zenvolor.diagram.stencilset.access.stencils.EpcStencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.util.EnumUtil;
import com.zenvolor.util.tuple.Pair;

import java.util.List;
import java.util.Optional;

public class EpcInformation extends AbstractStencilsetInformation {

	private static final String DEFAULT_EPC_NAME_PROPERTY = "editor.newProcess";
	private static final String ID_OF_DIAGRAM_LINK_PROPERTY = "entry";
	
	// diagram element types
	@Override
	public boolean isControlFlowElement(Shape shape) {
			
		// Control-flow elements are the activity stencils plus events and the AND, XOR and OR
		// connectors.
		return isActivityElement(shape) ||
			EpcStencil.EVENT.equals(shape.getStencilId()) ||
			EpcStencil.AND.equals(shape.getStencilId()) ||
			EpcStencil.XOR.equals(shape.getStencilId()) ||
			EpcStencil.OR.equals(shape.getStencilId());
	}
	
	@Override
	public boolean isActivityElement(Shape shape) {
		
		return EpcStencil.FUNCTION.equals(shape.getStencilId()) ||
			EpcStencil.PROCESSINTERFACE.equals(shape.getStencilId());
	}
	
	@Override
	public boolean isProcessTrigger(Shape shape) {
		
		// A trigger is an event or process interface with no incoming connections, and a result is
		// one with no outgoing connections; an isolated event with neither counts as both.
		return (EpcStencil.EVENT.equals(shape.getStencilId()) ||
			EpcStencil.PROCESSINTERFACE.equals(shape.getStencilId())) &&
			shape.getNumIncomings() == 0;
	}
	
	@Override
	public boolean isProcessResult(Shape shape) {
		
		return (EpcStencil.EVENT.equals(shape.getStencilId()) ||
			EpcStencil.PROCESSINTERFACE.equals(shape.getStencilId())) &&
			shape.getNumOutgoings() == 0;
	}
	
	@Override
	public boolean isDataObject(Shape shape) {
		
		// Eight stencils, from plain data objects to letters, mail, phone, fax, forms and
		// resources, count as data objects.
		return EnumUtil.isAnyOf(shape.getStencilId(),
				EpcStencil.DATAOBJECT,
				EpcStencil.ENTITY,
				EpcStencil.LETTER,
				EpcStencil.MAIL,
				EpcStencil.PHONE,
				EpcStencil.FAX,
				EpcStencil.FORM,
				EpcStencil.RESOURCE);
	}
	
	@Override
	public boolean isItSystem(Shape shape) {
		
		return EpcStencil.ITSYSTEM.equals(shape.getStencilId());
	}
	
	// participant information
	@Override
	public boolean isParticipant(Shape shape,
		boolean includeLanes,
		ParticipantType participantType) {
		
		// includeLanes is ignored: EPC participants depend only on stencil and relation type.
		return isParticipantOfType(shape, participantType);
	}
	
	@Override
	public String getLabelForRole(Shape role, boolean directParentOnly) {
		
		// directParentOnly has no effect here.
		return getLabelOrUnnamed(role);
	}
	
	@Override
	public boolean isParticipantOfShapeOfType(Shape potentialParticipantShape,
		Edge connectingEdge,
		Shape targetShape,
		ParticipantType participantType) {
		
		// Requires both that the edge links the two shapes and that the candidate is a participant
		// of the requested type.
		return areShapesConnectedByEdge(targetShape,
			connectingEdge,
			potentialParticipantShape) &&
			isParticipantOfType(potentialParticipantShape, participantType);
	}
	
	private boolean isRelationOfType(Edge edge, ParticipantType participantType) {
		
		// NONE never matches and non-relation edges never match, while ALL accepts any relation
		// edge. Otherwise the edge's "type" property must equal the participant type's BPMN label,
		// so a missing type property gives false.
		if(edge != null &&
			participantType != ParticipantType.NONE &&
			EpcStencil.RELATION.equals(edge.getStencilId())) {
			
			if(participantType == ParticipantType.ALL) return true;
			
			String type = edge.getProperty("type");
			
			return participantType.getBpmnLabel().equals(type);
		}
		
		return false;
	}
	
	/**
	 * Returns whether the given shape is an organizational
	 * role connected via a relation edge of a certain
	 * participant type.
	 * 
	 * @param shape the shape to check
	 * @param participantType the participant type to check for
	 * @return If participant type is ALL, returns whether the given shape is an organizational entity.
	 * 		If participant type is NONE, always returns false.
	 */
	private boolean isParticipantOfType(Shape shape, ParticipantType participantType) {

		if(shape != null &&
			(EpcStencil.ORGANIZATION.equals(shape.getStencilId()) ||
			EpcStencil.POSITION.equals(shape.getStencilId()))) {
			
			// ALL short-circuits: any organization or position qualifies without looking at its
			// edges. For other types, one connected relation edge of that type is enough.
			if(participantType == ParticipantType.ALL) return true;
			
			for(Pair<Edge,Shape> shapesAndEdges :
				getConnectedShapesWithEdges(shape,
					ConnectionType.ANY)) {
				
				if(isRelationOfType(shapesAndEdges.getLeft(),
					participantType)) {
					
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Collects logical incoming neighbours: shapes at the far end of normal incoming edges, plus
	 * targets of outgoing relation edges marked inverse. Example: an inverse relation drawn from
	 * organization O to function F is, for O, an outgoing edge whose target F is added here as
	 * incoming.
	 */
	@Override
	protected void addIncomingConnectedShapes(List<Pair<Edge,Shape>> shapes,
		Shape shape) {
		
		// get shapes on incoming edges
		for(Edge incomingEdge : shape.getIncomingEdgesReadOnly()) {
			// not inverse
			if(!isReversedRelation(incomingEdge)) {
				for(Shape connectedShape :
					incomingEdge.getIncomingsReadOnly()) {
					
					shapes.add(Pair.of(incomingEdge, connectedShape));
				}
			}
		}
		
		// get shapes on outgoing edges (because they are inverse)
		for(Edge outgoingEdge : shape.getOutgoingEdgesReadOnly()) {
			
			// is inverse
			if(isReversedRelation(outgoingEdge)) {
				for(Shape connectedShape :
					outgoingEdge.getOutgoingsReadOnly()) {
					
					shapes.add(Pair.of(outgoingEdge, connectedShape));
				}
			}
		}
	}
	
	/**
	 * Mirror of addIncomingConnectedShapes: normal outgoing edges plus sources of inverse incoming
	 * relations. With the inverse relation O→F, F lists O here as an outgoing neighbour.
	 */
	@Override
	protected void addOutgoingConnectedShapes(List<Pair<Edge,Shape>> shapes,
		Shape shape) {
		
		// get shapes on incoming edges (because they are inverse)
		for(Edge incomingEdge : shape.getIncomingEdgesReadOnly()) {
			
			// is inverse
			if(isReversedRelation(incomingEdge)) {
				for(Shape connectedShape :
					incomingEdge.getIncomingsReadOnly()) {
					
					shapes.add(Pair.of(incomingEdge, connectedShape));
				}
			}
		}

		// get shapes on outgoing edges
		for(Edge outgoingEdge : shape.getOutgoingEdgesReadOnly()) {
			// not inverse
			if(!isReversedRelation(outgoingEdge)) {
				for(Shape connectedShape :
					outgoingEdge.getOutgoingsReadOnly()) {
					
					shapes.add(Pair.of(outgoingEdge, connectedShape));
				}
			}
		}
	}

	private boolean isReversedRelation(Edge edge) {
		
		// Only relation edges can be reversed, and only when informationflow is exactly
		// "TrueInverse"; other values or a missing property leave the edge in its drawn direction.
		if(edge != null && EpcStencil.RELATION.equals(edge.getStencilId())) {
			
			String flow = edge.getProperty("informationflow");
			if(flow != null && flow.equals("TrueInverse")) {
				
				return true;
			}
		}
		
		return false;
	}
	
	// other features
	@Override
	public String getStencilIdOfControlFlowEdge() {
		
		return EpcStencil.CONTROLFLOW.getId();
	}

	@Override
	public List<String> getPropertyIdsToIgnore(Shape shape) {
			
		return null;
	}
	
	@Override
	public boolean isCollapsedElement(Shape shape) {
			
		// Only process interfaces count as collapsed, regardless of any "Collapsed" prefix.
		return EpcStencil.PROCESSINTERFACE.equals(shape.getStencilId());
	}

	@Override
	public Optional<String> getIdOfDiagramLinkProperty() {

		return Optional.of(ID_OF_DIAGRAM_LINK_PROPERTY);
	}

	@Override
	public String getDiagramStencilId() {
		
		return EpcStencil.DIAGRAM.getId();
	}

	@Override
	public String getNewDiagramTranslationPropertyName() {
		
		return DEFAULT_EPC_NAME_PROPERTY;
	}

	@Override
	public String getFlatColorBackgroundPropertyId() {
		
		return null;
	}

	@Override
	public StencilInfo getStandardStencilForType(StencilType type) {
		
		// A null type, as well as ANY, OTHER, GOAL and REQUIREMENT, maps to no stencil; a type
		// constant with no case here throws.
		if (type != null) {
			switch(type) {
				case ANY:
				case OTHER:
				case GOAL:
				case REQUIREMENT:
					return null;
				case ACTIVITY:
					return EpcStencil.FUNCTION;
				case DOCUMENT:
					return EpcStencil.DATAOBJECT;
				case EVENT:
					return EpcStencil.EVENT;
				case IT_SYSTEM:
					return EpcStencil.ITSYSTEM;
				case ORGANIZATION:
					return EpcStencil.ORGANIZATION;
				default:
					throw new RuntimeException("Unexpected type occurred: " + type);
			}
		}
		return null;
	}
	
	@Override
	public StencilInfo[] getAllStencilsForTypeMapping() {
		
		return EpcStencil.values(); 
	}
}
