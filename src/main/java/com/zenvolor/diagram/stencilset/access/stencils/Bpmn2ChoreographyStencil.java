/*
 * Enumerates the BPMN 2.0 choreography stencils, giving each an id, a node or edge class and its
 * matching StencilTypes. Some constants also carry a minimum size and overrides for where their
 * label lives. Two constructors feed the same fields: the short one leaves the minimum size and
 * both label overrides null, and the long one sets them. getIdOfLabelProperty and
 * getSvgReferenceOfLabelProperty fall back to "name" and "text_name" when no override was given.
 * Every constant reports the BPMN2_0_CHOREOGRAPHY stencil set.
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.StencilClass;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.util.formatting.StringUtil;

import org.oryxeditor.server.diagram.Point;

/**
 * A list of all BPMN2 Choreography stencils, their class and their matching types.
 */
public enum Bpmn2ChoreographyStencil implements StencilInfo {

	/**
	 * The (String) casts make this call pick the long constructor, with no minimum size, no label
	 * overrides and no types. The label and description getters also return null for this constant
	 * through their own switch cases.
	 */
	ASSOCIATION_UNDIRECTED("Association_Undirected", StencilClass.EDGE, null, (String) null, (String) null),
	/**
	 * Sets labelRef to "name" and labelPropId to "text", so the SVG label reference becomes "name"
	 * and the label property becomes "text".
	 */
	ASSOCIATION_UNIDIRECTIONAL("Association_Unidirectional", StencilClass.EDGE, null, "name", "text"),
	SEQUENCE_FLOW("SequenceFlow", StencilClass.EDGE),
	/**
	 * Task and subprocess stencils carry a Point(50, 40) minimum size, which getMinimumSize
	 * returns; the two nulls leave the label defaults in place.
	 */
	CHOREOGRAPHY_TASK("ChoreographyTask", StencilClass.NODE, new Point(50, 40), null, null, StencilType.ACTIVITY),
	CHOREOGRAPHY_SUBPROCESS_COLLAPSED("ChoreographySubprocessCollapsed", StencilClass.NODE, new Point(50, 40), null,
			null, StencilType.ACTIVITY),
	CHOREOGRAPHY_SUBPROCESS_EXPANDED("ChoreographySubprocessExpanded", StencilClass.NODE, new Point(50, 40), null,
			null, StencilType.ACTIVITY),
	CHOREOGRAPHY_PARTICIPANT("ChoreographyParticipant", StencilClass.NODE, StencilType.ORGANIZATION,
			StencilType.IT_SYSTEM),
	GROUP("Group", StencilClass.NODE, StencilType.ANY),
	IT_SYSTEM("ITSystem", StencilClass.NODE, StencilType.IT_SYSTEM),
	MESSAGE("Message", StencilClass.NODE, StencilType.DOCUMENT),
	/**
	 * Both label overrides are "text", so this constant's label property and SVG label reference
	 * are each "text" rather than the defaults.
	 */
	TEXT_ANNOTATION("TextAnnotation", StencilClass.NODE, null, "text", "text"),
	START_CONDITIONAL_EVENT("StartConditionalEvent", StencilClass.NODE, StencilType.EVENT),
	START_MULTIPLE_EVENT("StartMultipleEvent", StencilClass.NODE, StencilType.EVENT),
	START_NONE_EVENT("StartNoneEvent", StencilClass.NODE, StencilType.EVENT),
	START_PARALLEL_MULTIPLE_EVENT("StartParallelMultipleEvent", StencilClass.NODE, StencilType.EVENT),
	START_SIGNAL_EVENT("StartSignalEvent", StencilClass.NODE, StencilType.EVENT),
	START_TIMER_EVENT("StartTimerEvent", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_CANCEL_EVENT("IntermediateCancelEvent", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_COMPENSATION_EVENT_CATCHING("IntermediateCompensationEventCatching", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_CONDITIONAL_EVENT("IntermediateConditionalEvent", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_ERROR_EVENT("IntermediateErrorEvent", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_ESCALATING_EVENT("IntermediateEscalationEvent", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_ESCALATION_EVENT_THROWING("IntermediateEscalationEventThrowing", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_EVENT("IntermediateEvent", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_LINK_EVENT_CATCHING("IntermediateLinkEventCatching", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_LINK_EVENT_THROWING("IntermediateLinkEventThrowing", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_MESSAGE_EVENT_CATCHING("IntermediateMessageEventCatching", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_MULTIPLE_EVENT_CATCHING("IntermediateMultipleEventCatching", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_PARALLEL_MULTIPLE_EVENT_CATCHING("IntermediateParallelMultipleEventCatching", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_SIGNAL_EVENT_CATCHING("IntermediateSignalEventCatching", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_TIMER_EVENT("IntermediateTimerEvent", StencilClass.NODE, StencilType.EVENT),
	END_NONE_EVENT("EndNoneEvent", StencilClass.NODE, StencilType.EVENT),
	END_TERMINATION_EVENT("EndTerminateEvent", StencilClass.NODE, StencilType.EVENT),
	COMPLEX_GATEWAY("ComplexGateway", StencilClass.NODE, StencilType.OTHER),
	EVENTBASED_GATEWAY("EventbasedGateway", StencilClass.NODE, StencilType.OTHER),
	EXCLUSIVE_DATABASED_GATEWAY("Exclusive_Databased_Gateway", StencilClass.NODE, StencilType.OTHER),
	INCLUSIVE_GATEWAY("InclusiveGateway", StencilClass.NODE, StencilType.OTHER),
	PARALLEL_GATEWAY("ParallelGateway", StencilClass.NODE, StencilType.OTHER),
	/**
	 * BPMN_DIAGRAM passes no StencilType, so its matching set is empty.
	 */
	BPMN_DIAGRAM("BPMNDiagram", StencilClass.NODE);

	private final String id;
	private final StencilClass stencilClass;
	
	/**
	 * Minimum shape size, or null when the constant sets none.
	 */
	private final Point minSize;
	
	/**
	 * SVG element id of the rendered label; when it is null or blank,
	 * getSvgReferenceOfLabelProperty falls back to "text_name".
	 */
	private final String labelRef;
	
	/**
	 * Label property id override; when it is null or blank, "name" is used.
	 */
	private final String labelPropId;

	private ImmutableSet<StencilType> matchingTypes;

	/**
	 * Delegates with a null size and null label overrides, so constants built here use all the
	 * default lookups.
	 */
	private Bpmn2ChoreographyStencil(String id, StencilClass stencilClass, StencilType... types) {
		this(id, stencilClass, null, null, null, types);
	}
	
	private Bpmn2ChoreographyStencil(String id, StencilClass stencilClass, Point minSize, String labelRef, String labelPropId, StencilType... types) {
		this.id = id;
		this.stencilClass = stencilClass;
		this.minSize = minSize;
		this.labelRef = labelRef;
		this.labelPropId = labelPropId;

		// Reached only when null is passed for the varargs array itself; either branch leaves
		// matchingTypes non-null.
		if (types == null) {
			this.matchingTypes = ImmutableSet.of();
		} else {
			this.matchingTypes = ImmutableSet.<StencilType> builder().add(types).build();
		}
	}

	@Override
	public String toString() {
		return getId();
	}

	/**
	 * Matches an id string exactly, e.g. "SequenceFlow" for SEQUENCE_FLOW; a null argument gives
	 * false.
	 */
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
	
	/**
	 * @return The id of the stencil's label property, if there is any, otherwise <code>null</code>.
	 */
	@Override
	public String getIdOfLabelProperty() {
		// ASSOCIATION_UNDIRECTED returns null before labelPropId is looked at. For the other
		// constants, SEQUENCE_FLOW with no override yields "name", while TEXT_ANNOTATION yields
		// "text".
		switch (this) {
			case ASSOCIATION_UNDIRECTED:
				return null;
			default:
				if(!StringUtil.isNullOrWhitespace(labelPropId)) {
					return labelPropId;
				}
				return "name";
		}
	}
	
	/**
	 * @return The id of the stencil's description property, if there is any, otherwise <code>null</code>.
	 */
	@Override
	public String getIdOfDescriptionProperty() {
		// Both association kinds have no description property; all other constants use
		// "documentation".
		switch (this) {
			case ASSOCIATION_UNDIRECTED:
				return null;
			case ASSOCIATION_UNIDIRECTIONAL:
				return null;				
			default:
				return "documentation";
		}
	}

	/**
	 * @return The XML id of the SVG's label, if there exists a rendered label.
	 */
	public String getSvgReferenceOfLabelProperty() {
		if(!StringUtil.isNullOrWhitespace(labelRef)) {
			return labelRef;
		}
		return "text_name";
	}
	
	/**
	 * @return The minimum size of the shape or <code>null</code> if no such restriction exist.
	 */
	public Point getMinimumSize() {
		return minSize;
	}
	
	/**
	 * @return The maximum size of the shape or <code>null</code> if no such restriction exist.
	 */
	public Point getMaximumSize() {
		// No constant sets a maximum size, so this is null for each of them.
		return null;
	}	

	@Override
	public StencilsetInfos getStencilsetInfo() {
		return StencilsetInfos.BPMN2_0_CHOREOGRAPHY;
	}
	
	@Override
	public ImmutableSet<StencilType> getMatchingTypes() {
		return matchingTypes;
	}

}
