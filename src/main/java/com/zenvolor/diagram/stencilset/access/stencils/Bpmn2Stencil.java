/*
 * Enumerates the BPMN 2.0 stencils as StencilInfo values. Each constant carries its stencil id,
 * whether it is a node or an edge, the StencilType categories it matches, and how its label is
 * stored and placed. Three shorter constructors chain into the last one and fill in defaults: a
 * positionable label, and no explicit label property or SVG reference. The getters resolve those
 * defaults when called, so a null label setting becomes "name" or "text_name" there rather than in
 * the constructor, and a few constants are special-cased by switch.
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.StencilClass;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.util.EnumUtil;
import com.zenvolor.util.formatting.StringUtil;

public enum Bpmn2Stencil implements StencilInfo {
	ASSOCIATION_BIDIRECTIONAL("Association_Bidirectional", StencilClass.EDGE, "name", "text"),
	/**
	 * The (String) cast sends this call to the constructor that takes a label reference and a
	 * label id, because two bare nulls would also fit the constructor that takes only StencilType
	 * varargs. Both label settings stay null.
	 */
	ASSOCIATION_UNDIRECTED("Association_Undirected", StencilClass.EDGE, null, (String) null),
	ASSOCIATION_UNIDIRECTIONAL("Association_Unidirectional", StencilClass.EDGE, "name", "text"),
	/**
	 * Constants without a label argument get a positionable label and null label settings. Their
	 * label is read from "name", and their SVG reference falls back to "text_name".
	 */
	MESSAGE_FLOW("MessageFlow", StencilClass.EDGE),
	SEQUENCE_FLOW("SequenceFlow", StencilClass.EDGE),
	/**
	 * The false argument selects the boolean constructor and makes the label non-positionable. The
	 * same applies to the collapsed subprocesses, pools, lanes and BPMN_DIAGRAM.
	 */
	TASK("Task", StencilClass.NODE, false, StencilType.ACTIVITY),
	SUBPROCESS("Subprocess", StencilClass.NODE, StencilType.ACTIVITY),
	COLLAPSED_SUBPROCESS("CollapsedSubprocess", StencilClass.NODE, false, StencilType.ACTIVITY),
	COLLAPSED_EVENT_SUBPROCESS("CollapsedEventSubprocess", StencilClass.NODE, false, StencilType.ACTIVITY),
	EVENT_SUBPROCESS("EventSubprocess", StencilClass.NODE, StencilType.ACTIVITY),
	DATA_OBJECT("DataObject", StencilClass.NODE, StencilType.DOCUMENT),
	/**
	 * The set keeps every type passed, so DATA_STORE matches both DOCUMENT and IT_SYSTEM.
	 */
	DATA_STORE("DataStore", StencilClass.NODE, StencilType.DOCUMENT, StencilType.IT_SYSTEM),
	MESSAGE("Message", StencilClass.NODE, StencilType.DOCUMENT),
	IT_SYSTEM("ITSystem", StencilClass.NODE, StencilType.IT_SYSTEM),
	/**
	 * Both the label property id and the SVG reference are "text" here, so getIdOfLabelProperty
	 * returns "text" instead of "name".
	 */
	TEXT_ANNOTATION("TextAnnotation", StencilClass.NODE, "text", "text"),
	START_COMPENSATION_EVENT("StartCompensationEvent", StencilClass.NODE, StencilType.EVENT),
	START_CONDITIONAL_EVENT("StartConditionalEvent", StencilClass.NODE, StencilType.EVENT),
	START_ERROR_EVENT("StartErrorEvent", StencilClass.NODE, StencilType.EVENT),
	START_ESCALATION_EVENT("StartEscalationEvent", StencilClass.NODE, StencilType.EVENT),
	START_MESSAGE_EVENT("StartMessageEvent", StencilClass.NODE, StencilType.EVENT),
	START_MULTIPLE_EVENT("StartMultipleEvent", StencilClass.NODE, StencilType.EVENT),
	START_NONE_EVENT("StartNoneEvent", StencilClass.NODE, StencilType.EVENT),
	START_PARALLEL_MULTIPLE_EVENT("StartParallelMultipleEvent", StencilClass.NODE, StencilType.EVENT),
	START_SIGNAL_EVENT("StartSignalEvent", StencilClass.NODE, StencilType.EVENT),
	START_TIMER_EVENT("StartTimerEvent", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_CANCEL_EVENT("IntermediateCancelEvent", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_COMPENSATION_EVENT_CATCHING("IntermediateCompensationEventCatching", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_COMPENSATION_EVENT_THROWING("IntermediateCompensationEventThrowing", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_CONDITIONAL_EVENT("IntermediateConditionalEvent", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_ERROR_EVENT("IntermediateErrorEvent", StencilClass.NODE, StencilType.EVENT),
	/**
	 * The constant name and the id differ here ("Escalating" vs "Escalation"), as they do for
	 * END_TERMINATION_EVENT ("EndTerminateEvent"). equals(String) compares against the id string,
	 * not the constant name.
	 */
	INTERMEDIATE_ESCALATING_EVENT("IntermediateEscalationEvent", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_ESCALATION_EVENT_THROWING("IntermediateEscalationEventThrowing", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_EVENT("IntermediateEvent", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_LINK_EVENT_CATCHING("IntermediateLinkEventCatching", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_LINK_EVENT_THROWING("IntermediateLinkEventThrowing", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_MESSAGE_EVENT_CATCHING("IntermediateMessageEventCatching", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_MESSAGE_EVENT_THROWING("IntermediateMessageEventThrowing", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_MULTIPLE_EVENT_CATCHING("IntermediateMultipleEventCatching", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_MULTIPLE_EVENT_THROWING("IntermediateMultipleEventThrowing", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_PARALLEL_MULTIPLE_EVENT_CATCHING("IntermediateParallelMultipleEventCatching", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_SIGNAL_EVENT_CATCHING("IntermediateSignalEventCatching", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_SIGNAL_EVENT_THROWING("IntermediateSignalEventThrowing", StencilClass.NODE, StencilType.EVENT),
	INTERMEDIATE_TIMER_EVENT("IntermediateTimerEvent", StencilClass.NODE, StencilType.EVENT),
	END_CANCEL_EVENT("EndCancelEvent", StencilClass.NODE, StencilType.EVENT),
	END_COMPENSATION_EVENT("EndCompensationEvent", StencilClass.NODE, StencilType.EVENT),
	END_ERROR_EVENT("EndErrorEvent", StencilClass.NODE, StencilType.EVENT),
	END_ESCALATION_EVENT("EndEscalationEvent", StencilClass.NODE, StencilType.EVENT),
	END_MESSAGE_EVENT("EndMessageEvent", StencilClass.NODE, StencilType.EVENT),
	END_MULTIPLE_EVENT("EndMultipleEvent", StencilClass.NODE, StencilType.EVENT),
	END_NONE_EVENT("EndNoneEvent", StencilClass.NODE, StencilType.EVENT),
	END_SIGNAL_EVENT("EndSignalEvent", StencilClass.NODE, StencilType.EVENT),
	END_TERMINATION_EVENT("EndTerminateEvent", StencilClass.NODE, StencilType.EVENT),
	COMPLEX_GATEWAY("ComplexGateway", StencilClass.NODE, StencilType.OTHER),
	EVENTBASED_GATEWAY("EventbasedGateway", StencilClass.NODE, StencilType.OTHER),
	EXCLUSIVE_DATABASED_GATEWAY("Exclusive_Databased_Gateway", StencilClass.NODE, StencilType.OTHER),
	INCLUSIVE_GATEWAY("InclusiveGateway", StencilClass.NODE, StencilType.OTHER),
	PARALLEL_GATEWAY("ParallelGateway", StencilClass.NODE, StencilType.OTHER),
	COLLAPSED_POOL("CollapsedPool", StencilClass.NODE, false, StencilType.ORGANIZATION, StencilType.IT_SYSTEM),
	COLLAPSED_VERTICAL_POOL("CollapsedVerticalPool", StencilClass.NODE, false, StencilType.ORGANIZATION, StencilType.IT_SYSTEM),
	LANE("Lane", StencilClass.NODE, false, StencilType.ORGANIZATION, StencilType.IT_SYSTEM),
	VERTICAL_LANE("VerticalLane", StencilClass.NODE, false, StencilType.ORGANIZATION, StencilType.IT_SYSTEM),
	/**
	 * This id is lower-case, and equals(String) compares case-sensitively.
	 */
	PROCESS_PARTICIPANT("processparticipant", StencilClass.NODE, StencilType.ORGANIZATION),
	POOL("Pool", StencilClass.NODE, false, StencilType.ORGANIZATION, StencilType.IT_SYSTEM),
	VERTICAL_POOL("VerticalPool", StencilClass.NODE, false, StencilType.ORGANIZATION, StencilType.IT_SYSTEM),
	GROUP("Group", StencilClass.NODE, StencilType.ANY),
	/**
	 * Passing only the flag leaves the varargs empty, so the matchingTypes set is empty, as it is
	 * for the flow and association edges.
	 */
	BPMN_DIAGRAM("BPMNDiagram", StencilClass.NODE, false)
	;

	/**
	 * These are the fallback ids used when a constant has no explicit setting: "documentation" for
	 * descriptions, "name" for labels, and "text_name" for the SVG label reference.
	 */
	public static final String PROP_DOCUMENTATION = "documentation";
	public static final String PROP_NAME = "name";
	public static final String SVGPROP_LABELREF = "text_name";
	private final String id;
	/**
	 * This is the SVG element reference for the label. When it is null or blank,
	 * getSvgReferenceOfLabelProperty falls back to SVGPROP_LABELREF.
	 */
	private final String labelRef;
	/**
	 * This is the property that holds the label text. When it is null or blank,
	 * getIdOfLabelProperty falls back to PROP_NAME.
	 */
	private final String labelPropId;
	private final boolean labelPositionable;
	private final StencilClass stencilClass;
	/**
	 * Every constructor path ends in the canonical constructor, which assigns this field, so the
	 * null initializer is replaced before any getter can run.
	 */
	private ImmutableSet<StencilType> matchingTypes = null;

	Bpmn2Stencil(final String id, final StencilClass stencilClass, final StencilType... types) {
		this(id, stencilClass, true, null, null, types);
	}

	Bpmn2Stencil(final String id, final StencilClass stencilClass, boolean labelPositionable, final StencilType... types) {
		this(id, stencilClass, labelPositionable, null, null, types);
	}

	Bpmn2Stencil(final String id, final StencilClass stencilClass, final String labelRef, final String labelId, final StencilType... types) {
		this(id, stencilClass, true, labelRef, labelId, types);
	}

	/**
	 * Every other constructor delegates here.
	 */
	Bpmn2Stencil(final String id, final StencilClass stencilClass, boolean labelPositionable, final String labelRef, final String labelId, final StencilType... types) {
		this.id = id;
		this.stencilClass = stencilClass;
		this.labelRef = labelRef;
		this.labelPropId = labelId;
		this.labelPositionable = labelPositionable;
		// Omitted varargs arrive as an empty array, not null, so this branch only covers an
		// explicit null array. The builder drops duplicate types and keeps the given order.
		if (types == null) {
			this.matchingTypes = ImmutableSet.of();
		} else {
			this.matchingTypes = ImmutableSet.<StencilType>builder().add(types).build();
		}
	}

	public static Bpmn2Stencil fromString(final String stencilId) {
		return EnumUtil.fromStringThrowing(Bpmn2Stencil.class, stencilId);
	}

	/**
	 * Returning the id makes concatenation and logging show the stencil id, for example
	 * "SequenceFlow" for SEQUENCE_FLOW, instead of the constant name.
	 */
	@Override
	public String toString() {
		return getId();
	}

	/**
	 * This is an overload taking a String, not Object.equals. It compares the id case-sensitively
	 * and returns false for null.
	 */
	@Override
	public boolean equals(final String stencilId) {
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
		// ASSOCIATION_UNDIRECTED always yields null. Every other constant returns its label
		// property id when it is set and not blank, and "name" otherwise. For example,
		// TEXT_ANNOTATION gives "text" and TASK gives "name"; without the first case,
		// ASSOCIATION_UNDIRECTED would also fall through to "name".
		switch (this) {
		case ASSOCIATION_UNDIRECTED:
			return null;
		default:
			if (!StringUtil.isNullOrWhitespace(labelPropId)) {
				return labelPropId;
			}
			return PROP_NAME;
		}
	}

	/**
	 * Both labelled associations give "name" and TEXT_ANNOTATION gives "text". All others,
	 * ASSOCIATION_UNDIRECTED included, fall back to "text_name".
	 */
	public String getSvgReferenceOfLabelProperty() {
		if (!StringUtil.isNullOrWhitespace(labelRef)) {
			return labelRef;
		}
		return SVGPROP_LABELREF;
	}

	@Override
	public String getIdOfDescriptionProperty() {
		// The three association edges have no description property and return null. The switch has
		// no default, so every other constant, the flows included, falls through to
		// "documentation".
		switch (this) {
		case ASSOCIATION_UNDIRECTED:
		case ASSOCIATION_BIDIRECTIONAL:
		case ASSOCIATION_UNIDIRECTIONAL:
			return null;
		}
		return PROP_DOCUMENTATION;
	}

	/**
	 * This is true unless the constant was built with the false flag, as TASK and the pools are.
	 */
	public boolean hasPositionableLabel() {
		return this.labelPositionable;
	}

	@Override
	public StencilsetInfos getStencilsetInfo() {
		return StencilsetInfos.BPMN2_0;
	}

	@Override
	public ImmutableSet<StencilType> getMatchingTypes() {
		return matchingTypes;
	}
}
