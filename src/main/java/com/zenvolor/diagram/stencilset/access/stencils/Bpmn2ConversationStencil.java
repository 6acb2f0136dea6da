/*
 * Enumerates the BPMN 2.0 conversation stencils with their id, node or edge class, matching
 * StencilTypes and an optional minimum size, all reporting the BPMN2_0_CONVERSATION stencil set.
 * The conversation-link and undirected-association edges have neither a label nor a description
 * property; every other constant uses "name" and "documentation".
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.StencilClass;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;

import org.oryxeditor.server.diagram.Point;

/**
 * A list of all BPMN2 Conversation stencils, their class and their matching types.
 */
public enum Bpmn2ConversationStencil implements StencilInfo {

	BPMN_DIAGRAM("BPMNDiagram", StencilClass.NODE),
	COMMUNICATION("Communication", StencilClass.NODE, StencilType.OTHER),
	SUB_CONVERSATION("SubConversation", StencilClass.NODE),
	/**
	 * Only PARTICIPANT sets a minimum size, Point(80, 60); getMinimumSize returns null for all
	 * other constants.
	 */
	PARTICIPANT("Participant", StencilClass.NODE, new Point(80, 60), StencilType.ORGANIZATION),
	GROUP("Group", StencilClass.NODE, StencilType.ANY),
	TEXT("TextAnnotation", StencilClass.NODE),
	/**
	 * CONVERSATION_LINK, like the other two edges, passes no StencilType, so its matching set is
	 * empty.
	 */
	CONVERSATION_LINK("ConversationLink", StencilClass.EDGE),
	MESSAGE_FLOW("MessageFlow", StencilClass.EDGE),
	ASSOCIATION_UNDIRECTED("Association_Undirected", StencilClass.EDGE);

	private final String id;
	private final StencilClass stencilClass;
	private final Point minSize;
	private ImmutableSet<StencilType> matchingTypes;

	/**
	 * Delegates with a null minimum size; every constant except PARTICIPANT is built through this
	 * constructor.
	 */
	private Bpmn2ConversationStencil(String id, StencilClass stencilClass, StencilType... types) {
		this(id, stencilClass, null, types);
	}
	
	private Bpmn2ConversationStencil(String id, StencilClass stencilClass, Point minSize, StencilType... types) {
		this.id = id;
		this.stencilClass = stencilClass;
		this.minSize = minSize;

		// Null only when an explicit null array is passed; both branches leave matchingTypes
		// non-null.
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
	
	@Override
	public String getIdOfLabelProperty() {
		// The two cases fall through to a shared null return; MESSAGE_FLOW, although also an edge,
		// still gets "name".
		switch (this) {
		case CONVERSATION_LINK:
		case ASSOCIATION_UNDIRECTED:
			return null;
		default:
			return "name";
		}
	}
	
	@Override
	public String getIdOfDescriptionProperty() {
		switch (this) {
		case CONVERSATION_LINK:
		case ASSOCIATION_UNDIRECTED:
			return null;
		default:
			return "documentation";
		}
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
		// No constant sets a maximum size.
		return null;
	}
	
	@Override
	public StencilsetInfos getStencilsetInfo() {
		return StencilsetInfos.BPMN2_0_CONVERSATION;
	}
	
	@Override
	public ImmutableSet<StencilType> getMatchingTypes() {
		return matchingTypes;
	}

}
