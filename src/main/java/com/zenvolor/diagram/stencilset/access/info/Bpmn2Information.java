/*
 * Classifies the shapes of BPMN 2.0 process and choreography diagrams and gives the
 * stencil-specific answers that the shared stencil-set logic asks for. Most checks read only a
 * shape's stencil id, through regular expressions that must match the whole id or through lists of
 * known stencils; a few also read properties, parents, children or edges. Role lookup, participant
 * checks and the search for connected data objects add to the superclass results with pool and
 * lane nesting, typed undirected associations, choreography participants and message flows.
 * Bidirectional associations count in both directions, and unknown stencil ids fall back to
 * defaults with an info log.
 */
package com.zenvolor.diagram.stencilset.access.info;

import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.ConnectionType;
import com.zenvolor.diagram.stencilset.access.ParticipantType;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2ChoreographyStencil;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.util.EnumUtil;
import com.zenvolor.util.formatting.StringUtil;
import com.zenvolor.util.tuple.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.oryxeditor.server.diagram.label.EdgePosition;

public class Bpmn2Information extends AbstractStencilsetInformation {

	private static final Logger LOG = Logger.getLogger(Bpmn2Information.class);
	
	/**
	 * These patterns are used with matches(), so the whole stencil id must match. A plain
	 * "IntermediateEvent" matches only this throwing pattern, because the catching pattern needs
	 * at least one character between "Intermediate" and "Event".
	 */
	private static final Pattern REGEXP_THROWING_INTERM = Pattern.compile("(IntermediateEvent)|(Intermediate.+EventThrowing)");
	/**
	 * For example, "IntermediateMessageEventCatching" matches through the second branch. An id
	 * ending in "Throwing" matches neither branch, because the first branch must end at "Event".
	 */
	private static final Pattern REGEXP_CATCHING_INTERM = Pattern.compile("(Intermediate.+Event)|(Intermediate.+EventCatching)");
	private static final Pattern REGEXP_PROCESS_TRIGGER = Pattern.compile("Start.*Event");
	private static final Pattern REGEXP_PROCESS_RESULT = Pattern.compile("End.*Event");
	/**
	 * Matches exactly "Task" or any id ending in "Subprocess", such as "CollapsedSubprocess";
	 * other task-like ids do not count.
	 */
	private static final Pattern REGEXP_ACTIVITIES = Pattern.compile("Task|.*Subprocess");
	/**
	 * "ChoreographySubprocess" with any suffix matches, while "ChoreographyTask" must match
	 * exactly.
	 */
	private static final Pattern REGEXP_CHOREOGRAPHY_ACTIVITIES = Pattern.compile("ChoreographyTask|ChoreographySubprocess.*");
	/**
	 * Matches any id that ends in "Gateway" or contains "Event" anywhere.
	 */
	private static final Pattern REGEXP_OTHER_CONTROL_FLOW_ELEMENTS = Pattern.compile(".*Gateway|.*Event.*");
	private static final String PREFIX_COLLAPSED = "Collapsed";

	private static final String PROP_ASSOC_TYPE = "type";
	private static final String PROP_ID_ORIENTATION = "orientation";
	/**
	 * The same key is read two ways: as a boolean by isCallActivity and as the string "true" by
	 * isGlobalTask.
	 */
	private static final String PROP_ID_CALL_ACTIVITY = "callacitivity";
	private static final String PROP_ID_TASK_TYPE = "tasktype";
	private static final String FLAT_BACKGROUND_COLOR_PROPERTY_ID = "flat";
	private static final String DEFAULT_BPMN20PROCESS_NAME_PROPERTY = "editor.newProcess";
	private static final String ID_OF_DIAGRAM_LINK_PROPERTY = "entry";
	
	@Override
	public boolean isProcessTrigger(Shape shape) {
		// The whole id must match, so "StartMessageEvent" counts but "StartEventFoo" does not.
		return REGEXP_PROCESS_TRIGGER.matcher(shape.getStencilId()).matches();
	}
	
	@Override
	public Optional<String> getIdOfDiagramLinkProperty() {
		return Optional.of(ID_OF_DIAGRAM_LINK_PROPERTY);
	}

	@Override
	public boolean isProcessResult(Shape shape) {
		return REGEXP_PROCESS_RESULT.matcher(shape.getStencilId()).matches();
	}

	@Override
	public boolean isControlFlowElement(Shape shape) {
		// A shape counts as control flow if it is an activity or if its id matches the gateway or
		// event pattern.
		return isActivityElement(shape) 
				|| REGEXP_OTHER_CONTROL_FLOW_ELEMENTS.matcher(shape.getStencilId()).matches();
	}

	@Override
	public boolean isActivityElement(Shape shape) {
		return REGEXP_ACTIVITIES.matcher(shape.getStencilId()).matches() 
				|| REGEXP_CHOREOGRAPHY_ACTIVITIES.matcher(shape.getStencilId()).matches();
	}
	
	@Override
	public boolean isCollapsedElement(Shape shape) {
		// Only the prefix is checked; the rest of the id plays no part.
		return shape.getStencilId().startsWith(PREFIX_COLLAPSED);
	}

	@Override
	public String getLabelForRole(Shape role, boolean omitRoleParents) {

		// Roles that are not lanes return this label unchanged.
		String name = getLabelOrUnnamed(role);

		if (isLane(role)) {
			// An unnamed lane is spotted by comparing its label with the translated "unnamed"
			// text, since getLabelOrUnnamed puts that text in place of a missing name.
			if (isSingleLaneInPool(role) && StringUtil.equals(name, getTranslationFor_Unnamed_(), false, false)) {
				// if unnamed single lane inside pool -> return the pool (parent of lane) name
				name = getLabelOrUnnamed(role.getParent());
			} else if (!omitRoleParents) {
				// role is a lane and we want to display its hierarchy
				
				Shape parent = role.getParent();
				// For example, lane "Sales" in pool "Company" becomes "Company", NBSP, SEPARATOR,
				// "Sales". The climb stops at the first ancestor that is not a pool or lane, or at
				// the root.
				while (parent != null && isPoolOrLane(parent)) {
					// prepend parent label to current name
					name = getLabelOrUnnamed(parent) + NBSP + SEPARATOR + name;
					
					parent = parent.getParent();
				}
			}
		}

		return name;
	}

	@Override
	public boolean isDataObject(Shape shape) {
		return EnumUtil.isAnyOf(shape.getStencilId(), Bpmn2Stencil.DATA_OBJECT, Bpmn2Stencil.DATA_STORE, Bpmn2Stencil.MESSAGE);
	}
	
	@Override
	public boolean isItSystem(Shape shape) {
		return Bpmn2Stencil.IT_SYSTEM.equals(shape.getStencilId());
	}

	@Override
	public boolean isParticipant(Shape shape, boolean includeLanes, ParticipantType participantType) {
		// Three separate routes: a lane when includeLanes is set, a process participant of the
		// requested type (skipped for NONE), or a choreography participant whatever the flags are.
		return (includeLanes && isLane(shape))
				||	(participantType != ParticipantType.NONE && isParticipantOfType(shape, participantType))
				||  Bpmn2ChoreographyStencil.CHOREOGRAPHY_PARTICIPANT.equals(shape.getStencilId());
	}

	@Override
	public Set<Shape> getResponsibleRoles(Shape shape, boolean includeLanes, ParticipantType participantType) {
		// Starts from the superclass set and adds pool or lane owners and choreography
		// participants to it.
		Set<Shape> roles = super.getResponsibleRoles(shape, includeLanes, participantType);

		if (includeLanes) {
			// traverse up parents until we hit a pool or lane

			Shape parent = shape.getParent();
			// Only ancestors are checked, so a lane or pool passed in here is not itself taken as
			// its own owner.
			while (parent != null && !isPoolOrLane(parent)) {
				parent = parent.getParent();
			}

			if (parent != null) {

				// The raw label is used here, not getLabelOrUnnamed, so a blank name stays blank
				// and can be detected.
				String name = getLabel(parent);

				// If the nearest owner is a pool, isSingleLaneInPool gives false, so the pool
				// itself is added.
				if (StringUtil.isNullOrWhitespace(name) && isSingleLaneInPool(parent)) {

					// we only want to add real labels and not just the i18n property value of the unnamed shape
					// and if only a single unnamed lane inside a pool, add the pool as a "lane"
					roles.add(parent.getParent());
				} else {
					roles.add(parent);
				}
			}
		}
		
		// Only direct children are checked, not deeper descendants.
		if (REGEXP_CHOREOGRAPHY_ACTIVITIES.matcher(shape.getStencilId()).matches()) {				
			// traverse all children to find choreography participants
			List<Shape> childrenToCheck = shape.getChildShapesReadOnly();	
			for (Shape child : childrenToCheck) {
				if (Bpmn2ChoreographyStencil.CHOREOGRAPHY_PARTICIPANT.equals(child.getStencilId())) {
					roles.add(child);
				}
			}
		}

		return roles;
	}

	@Override
	public boolean isParticipantOfShapeOfType(Shape potentialParticipantShape, Edge connectingEdge, Shape targetShape, ParticipantType participantType) {

		// All three must hold: the shapes are linked by the edge, the candidate is a process
		// participant, and the edge is an undirected association of the requested type.
		return areShapesConnectedByEdge(targetShape, connectingEdge, potentialParticipantShape)
				&&	Bpmn2Stencil.PROCESS_PARTICIPANT.equals(potentialParticipantShape.getStencilId())
				&&	isUndirectedAssociationOfType(connectingEdge, participantType);
	}

	/**
	 * Returns true only when the shape is a lane whose parent is a pool holding exactly one lane
	 * among its direct children. Other shapes in the pool do not count.
	 */
	public boolean isSingleLaneInPool(Shape shape) {

		if (isLane(shape) && shape.getParent() != null && isPool(shape.getParent())) {
			List<Shape> poolChildren = shape.getParent().getChildShapesReadOnly();

			int lanecount = 0;
			for (Shape tempShape : poolChildren) {
				if (isLane(tempShape)) {
					lanecount++;
				}
			}

			return lanecount == 1;
		}

		return false;
	}

	public boolean isCallActivity(Shape shape){
		// A missing property counts as false because of the default passed here.
		return isActivityElement(shape) && shape.getPropertyBoolean(PROP_ID_CALL_ACTIVITY, false);
	}


	private boolean isUndirectedAssociationOfType(Edge edge, ParticipantType participantType) {

		// NONE always gives false, as does any edge other than an undirected association.
		if (edge == null || participantType == ParticipantType.NONE || !Bpmn2Stencil.ASSOCIATION_UNDIRECTED.equals(edge.getStencilId()))
			return false;

		// ALL accepts any undirected association, whatever its type property says.
		if (participantType == ParticipantType.ALL)
			return true;

		String type = edge.getProperty(PROP_ASSOC_TYPE);
		// Otherwise the edge's type property must equal the BPMN label of the participant type.
		return participantType.getBpmnLabel().equals(type);
	}

	private boolean isParticipantOfType(Shape shape, ParticipantType participantType) {

		if (shape == null || !Bpmn2Stencil.PROCESS_PARTICIPANT.equals(shape.getStencilId())) { return false; }

		if (participantType == ParticipantType.ALL) { return true; }

		// Edges in both directions are checked; the first one whose type matches settles the
		// result.
		for (Pair<Edge, Shape> shapesAndEdges : getConnectedShapesWithEdges(shape, ConnectionType.ANY)) {
			if (isUndirectedAssociationOfType(shapesAndEdges.getLeft(), participantType)) { return true; }
		}

		return false;
	}
	
	public boolean isLane(Shape shape) {
		return EnumUtil.isAnyOf(shape.getStencilId(), Bpmn2Stencil.LANE, Bpmn2Stencil.VERTICAL_LANE);
	}
	
	public boolean isTransaction(Shape shape) {
		// A subprocess, collapsed or not, counts only when its "isatransaction" property is
		// "true".
		return EnumUtil.isAnyOf(shape.getStencilId(), Bpmn2Stencil.SUBPROCESS, Bpmn2Stencil.COLLAPSED_SUBPROCESS)
				&& StringUtil.equals("true", shape.getProperty("isatransaction"), false, true);
	}
	
	public boolean isGlobalTask(Shape shape) {
		return EnumUtil.isAnyOf(shape.getStencilId(), Bpmn2Stencil.TASK)
				&& StringUtil.equals("true", shape.getProperty(PROP_ID_CALL_ACTIVITY), false, true);
	}
	
	public boolean isAdhocActivity(Shape shape) {
		return isActivityElement(shape)
				&& StringUtil.equals("true", shape.getProperty("isadhoc"), false, true);
	}

	@Override
	public String getStencilIdOfControlFlowEdge() {
		return Bpmn2Stencil.SEQUENCE_FLOW.getId();
	}

	@Override
	public List<String> getPropertyIdsToIgnore(Shape shape) {
		// Only a Diagram gets a list, holding just the orientation property; every other shape
		// gets null, not an empty list.
		if (shape instanceof Diagram) {
			List<String> properties = new ArrayList<String>(1);
			properties.add(PROP_ID_ORIENTATION);
			return properties;
		} else {
			return null;
		}
	}

	public boolean isCatchingEvent(Shape shape) {
		// Start events by pattern, plus intermediate ids that match the catching pattern.
		return isProcessTrigger(shape) || REGEXP_CATCHING_INTERM.matcher(shape.getStencilId()).matches();
	}

	public boolean isThrowingEvent(Shape shape) {
		// End events by pattern, plus intermediate ids that match the throwing pattern, including
		// plain "IntermediateEvent".
		return isProcessResult(shape) || REGEXP_THROWING_INTERM.matcher(shape.getStencilId()).matches();
	}
	
	@Override
	public Set<Shape> getConnectedDataObjects(Shape shape, ConnectionType connection) {

		Set<Shape> objects = super.getConnectedDataObjects(shape, connection);

		// For a sequence flow, the edge itself is searched in both directions, so data objects
		// attached to it count for this shape.
		if (connection == ConnectionType.INPUT || connection == ConnectionType.ANY) {
			for (Edge incoming : shape.getIncomingEdgesReadOnly()) {
				if (getStencilIdOfControlFlowEdge().equals(incoming.getStencilId())) {

					objects.addAll(getConnectedDataObjects(incoming, ConnectionType.ANY));					
					
				} else if (Bpmn2Stencil.MESSAGE_FLOW.equals(incoming.getStencilId())) {

					// For a message flow, only the edge's direct child shapes that are data
					// objects are collected.
					for (Shape s : incoming.getChildShapesReadOnly()) {
						if (isDataObject(s)) {
							objects.add(s);	
						}
					}
				}
			}
		}

		// Mirrors the input branch for outgoing edges, with the same handling of sequence flows
		// and message flows.
		if (connection == ConnectionType.OUTPUT || connection == ConnectionType.ANY) {
			for (Edge outgoing : shape.getOutgoingEdgesReadOnly()) {
				if (getStencilIdOfControlFlowEdge().equals(outgoing.getStencilId())) {

					objects.addAll(getConnectedDataObjects(outgoing, ConnectionType.ANY));					
					
				} else if (Bpmn2Stencil.MESSAGE_FLOW.equals(outgoing.getStencilId())) {

					for (Shape s : outgoing.getChildShapesReadOnly()) {
						if (isDataObject(s)) {
							objects.add(s);	
						}
					}
				}
			}
		}

		return objects;
	}
	
	public boolean isPool(Shape shape) {
		return EnumUtil.isAnyOf(shape.getStencilId(), Bpmn2Stencil.POOL, Bpmn2Stencil.VERTICAL_POOL, Bpmn2Stencil.COLLAPSED_POOL, Bpmn2Stencil.COLLAPSED_VERTICAL_POOL);
	}
	
	public boolean isPoolOrLane(Shape shape) {
		return isPool(shape) || isLane(shape);
	}
	
	public boolean isCollapsedPool(Shape shape) {
		return EnumUtil.isAnyOf(shape.getStencilId(), Bpmn2Stencil.COLLAPSED_POOL, Bpmn2Stencil.COLLAPSED_VERTICAL_POOL);
	}
	
	@Override
	public EdgePosition getDefautlEdgePositionForEdge(Edge edge) {
		try {
			// An id that is not a known stencil throws IllegalArgumentException and falls through
			// to the catch below. Association and message-flow labels sit at MID_TOP, sequence
			// flows at START_TOP, and any other known stencil uses the superclass position.
			Bpmn2Stencil stencil = Bpmn2Stencil.fromString(edge.getStencilId());
			switch (stencil) {
				case ASSOCIATION_UNDIRECTED : return EdgePosition.MID_TOP;
				case ASSOCIATION_BIDIRECTIONAL : return EdgePosition.MID_TOP;
				case ASSOCIATION_UNIDIRECTIONAL : return EdgePosition.MID_TOP;
				case MESSAGE_FLOW : return EdgePosition.MID_TOP;
				case SEQUENCE_FLOW : return EdgePosition.START_TOP;
				default : return super.getDefautlEdgePositionForEdge(edge);
			}
		} catch (IllegalArgumentException e) {
			LOG.info("Could not get BPMN 2.0 Stencil info for default edge position. Use default instead. Message: " + e.getMessage());
			return super.getDefautlEdgePositionForEdge(edge);
		}
	}
	
	@Override
	public String getSvgReferenceOfLabelProperty(String stencilId) {
		try {
			Bpmn2Stencil stencil = Bpmn2Stencil.fromString(stencilId);
			return stencil.getSvgReferenceOfLabelProperty();
		} catch (IllegalArgumentException e) {
			LOG.info("Could not get BPMN 2.0 Stencil info for svg label reference. Using default instead. Message: " + e.getMessage());
			// Unknown stencil ids get the generic label reference constant instead of failing.
			return Bpmn2Stencil.SVGPROP_LABELREF;
		}
	}
	
	@Override
	public boolean hasPositionableLabel(String stencilId) {
		try {
			Bpmn2Stencil stencil = Bpmn2Stencil.fromString(stencilId);
			return stencil.hasPositionableLabel();
		} catch (IllegalArgumentException e) {
			LOG.info("Could not get BPMN 2.0 Stencil info for svg label reference. Using default instead. Message: " + e.getMessage());
			// Unknown stencil ids are treated as having no label that can be moved.
			return false;
		}
	}
	
	@Override
	public String getDiagramStencilId() {
		return Bpmn2Stencil.BPMN_DIAGRAM.getId();
	}
	
	@Override
	public String getNewDiagramTranslationPropertyName() {
		return DEFAULT_BPMN20PROCESS_NAME_PROPERTY;
	}
	
	public boolean isMessageEvent(Shape shape) {
		return EnumUtil.isAnyOf(shape.getStencilId(), 
				Bpmn2Stencil.START_MESSAGE_EVENT, 
				Bpmn2Stencil.INTERMEDIATE_MESSAGE_EVENT_CATCHING,
				Bpmn2Stencil.INTERMEDIATE_MESSAGE_EVENT_THROWING,
				Bpmn2Stencil.END_MESSAGE_EVENT);
	}
	
	public boolean isTimerEvent(Shape shape) {
		return EnumUtil.isAnyOf(shape.getStencilId(), 
				Bpmn2Stencil.START_TIMER_EVENT,
				Bpmn2Stencil.INTERMEDIATE_TIMER_EVENT);
	}
	
	public boolean isErrorEvent(Shape shape) {
		return EnumUtil.isAnyOf(shape.getStencilId(), 
				Bpmn2Stencil.START_ERROR_EVENT,
				Bpmn2Stencil.INTERMEDIATE_ERROR_EVENT,
				Bpmn2Stencil.END_ERROR_EVENT);
	}
	
	public boolean isEscalationEvent(Shape shape) {
		return EnumUtil.isAnyOf(shape.getStencilId(), 
				Bpmn2Stencil.START_ESCALATION_EVENT,
				Bpmn2Stencil.INTERMEDIATE_ESCALATING_EVENT,
				Bpmn2Stencil.INTERMEDIATE_ESCALATION_EVENT_THROWING,
				Bpmn2Stencil.END_ESCALATION_EVENT);
	}
	
	/**
	 * An explicit list of start stencils, separate from the Start.*Event pattern used by
	 * isProcessTrigger.
	 */
	public boolean isStartEvent(Shape shape) {
		return EnumUtil.isAnyOf(shape.getStencilId(), 
				Bpmn2Stencil.START_COMPENSATION_EVENT,
				Bpmn2Stencil.START_CONDITIONAL_EVENT,
				Bpmn2Stencil.START_ERROR_EVENT,
				Bpmn2Stencil.START_ESCALATION_EVENT,
				Bpmn2Stencil.START_MESSAGE_EVENT,
				Bpmn2Stencil.START_MULTIPLE_EVENT,
				Bpmn2Stencil.START_NONE_EVENT,
				Bpmn2Stencil.START_PARALLEL_MULTIPLE_EVENT,
				Bpmn2Stencil.START_SIGNAL_EVENT,
				Bpmn2Stencil.START_TIMER_EVENT);
	}
	
	public boolean isEvent(Shape shape) {
		return isCatchingEvent(shape) || isThrowingEvent(shape) || isProcessResult(shape) || isProcessTrigger(shape);
	}
	
	public boolean isServiceTask(Shape shape) {
		// Needs both the plain Task stencil id and a task-type property equal to "Service".
		return StringUtil.equals(shape.getStencilId(), Bpmn2Stencil.TASK.getId(), false, true)
				&& StringUtil.equals(shape.getProperty(PROP_ID_TASK_TYPE), "Service", false, true);
	}
	
	public boolean isAssociation(Shape shape) {
		return isAssociationBirectional(shape) || isAssociationUndirected(shape) || isAssociationUnirectional(shape);
	}
	
	public boolean isAssociationBirectional(Shape shape) {
		return Bpmn2Stencil.ASSOCIATION_BIDIRECTIONAL.equals(shape.getStencilId());
	}
	
	public boolean isAssociationUnirectional(Shape shape) {
		return Bpmn2Stencil.ASSOCIATION_UNIDIRECTIONAL.equals(shape.getStencilId());
	}
	
	public boolean isAssociationUndirected(Shape shape) {
		return Bpmn2Stencil.ASSOCIATION_UNDIRECTED.equals(shape.getStencilId());
	}

	public boolean isGateway(Shape shape) {
		return isAnyOf(shape,
				Bpmn2Stencil.EXCLUSIVE_DATABASED_GATEWAY,
				Bpmn2Stencil.INCLUSIVE_GATEWAY,
				Bpmn2Stencil.PARALLEL_GATEWAY,
				Bpmn2Stencil.EVENTBASED_GATEWAY,
				Bpmn2Stencil.COMPLEX_GATEWAY);
	}
	
	public boolean isSplitting(Shape shape) {
		// Only gateways and activities can split. One incoming edge (or none) with more than one
		// outgoing edge splits; for example 1 in and 3 out splits, while 2 in and 2 out is neither
		// splitting nor joining.
		if (!isGateway(shape) && !isActivityElement(shape)) {
			return false;
		} else {
			return shape.getNumIncomings() <= 1 && shape.getNumOutgoings() > 1;
		}
	}
	
	public boolean isJoining(Shape shape) {
		if (!isGateway(shape) && !isActivityElement(shape)) {
			return false;
		} else {
			// The mirror of isSplitting: more than one incoming edge and at most one outgoing
			// edge.
			return shape.getNumIncomings() > 1 && shape.getNumOutgoings() <= 1;
		}
	}
	
	@Override
	public String getFlatColorBackgroundPropertyId() {
		return FLAT_BACKGROUND_COLOR_PROPERTY_ID;
	}

	@Override
	public StencilInfo getStandardStencilForType(StencilType type) {
		if (type == null) {
			return null;
		}
		
		// The mapping cannot be reversed: GOAL, REQUIREMENT, OTHER and ANY all map to GROUP.
		switch (type) {
			case ORGANIZATION:
				return Bpmn2Stencil.LANE;
			case IT_SYSTEM:
				return Bpmn2Stencil.IT_SYSTEM;
			case ACTIVITY:
				return Bpmn2Stencil.TASK;
			case EVENT:
				return Bpmn2Stencil.INTERMEDIATE_EVENT;
			case GOAL:
			case REQUIREMENT:
				return Bpmn2Stencil.GROUP;
			case DOCUMENT:
				return Bpmn2Stencil.DATA_OBJECT;
			case OTHER:
			case ANY:
				return Bpmn2Stencil.GROUP;
			default:
				throw new RuntimeException("Unexpected type occurred: " + type);
		}
	}

	@Override
	public StencilInfo[] getAllStencilsForTypeMapping() {

		// Keeps the order of values() and leaves out only the five gateway stencils.
		Bpmn2Stencil[] bpmn2Stencils = Bpmn2Stencil.values();
		List<StencilInfo> infos = new ArrayList<>(bpmn2Stencils.length);

		for (Bpmn2Stencil stencil : bpmn2Stencils) {
			
			switch (stencil) {
				// gateways are not offered for type mapping
				case EXCLUSIVE_DATABASED_GATEWAY:
				case PARALLEL_GATEWAY: 	
				case INCLUSIVE_GATEWAY:	
				case EVENTBASED_GATEWAY: 	
				case COMPLEX_GATEWAY:
					 
					continue;
					
				default:
					infos.add(stencil);
			}
		}

		return infos.toArray(new StencilInfo[0]);
	}

	@Override
	protected void addIncomingConnectedShapes(List<Pair<Edge, Shape>> shapes, Shape shape) {
		super.addIncomingConnectedShapes(shapes, shape);

		// handle bidirectional associations
		for (Edge outgoingEdge : shape.getOutgoingEdgesReadOnly()) {
			// look for outgoing bidirectional edge
			if (Bpmn2Stencil.ASSOCIATION_BIDIRECTIONAL.equals(outgoingEdge.getStencilId())) {
				// add only the shapes on the other end of the association, not the current shape
				// Otherwise we might run into cycles
				for (Shape connectedShape : outgoingEdge.getOutgoingsReadOnly()) {
					shapes.add(Pair.of(outgoingEdge, connectedShape));
				}
			}
		}
	}

	@Override
	protected void addOutgoingConnectedShapes(List<Pair<Edge, Shape>> shapes, Shape shape) {
		super.addOutgoingConnectedShapes(shapes, shape);

		// handle bidirectional associations
		for (Edge incomingEdge : shape.getIncomingEdgesReadOnly()) {
			// look for incoming bidirectional edge
			if (Bpmn2Stencil.ASSOCIATION_BIDIRECTIONAL.equals(incomingEdge.getStencilId())) {
				// add only the shapes on the other end of the association, not the current shape
				// Otherwise we might run into cycles
				for (Shape connectedShape : incomingEdge.getIncomingsReadOnly()) {
					shapes.add(Pair.of(incomingEdge, connectedShape));
				}
			}
		}
	}
}
