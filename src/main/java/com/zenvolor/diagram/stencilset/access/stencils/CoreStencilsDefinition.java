/*
 * Maps a stencil set to a fixed set of its basic stencils. getCoreStencilsForStencilSet picks a
 * per-set method by switch, and each of those returns an ImmutableSet of constants from the
 * matching stencil enum, iterated in the listed order with the diagram stencil first. Sets without
 * a case get an empty set. The class holds no state, so each result depends only on the argument.
 */
package com.zenvolor.diagram.stencilset.access.stencils;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;

/**
 * Defines the most basic stencils of each stencil set.
 */
public class CoreStencilsDefinition {

	public ImmutableSet<StencilInfo> getCoreStencilsForStencilSet(final StencilsetInfos stencilSet) {
		
		
		// A null stencilSet makes the enum switch throw NullPointerException. Sets with no case,
		// such as CMMN, reach the default branch and get an empty set rather than null.
		switch (stencilSet) {
		case ARCHIMATE:
			return getCoreElementsArchiMate();
		case BPMN2_0:
			return getCoreElementsBpmn2();
		case DMN:
			return getCoreElementsDmn();
		case EPC:
			return getCoreElementsEpc();
		case ORGANIGRAM:
			return getCoreElementsOrganigram();
		case PROCESSMAP:
			return getCoreElementsProcessMap();
		default:
			return ImmutableSet.of();
		}
	}

	public ImmutableSet<StencilInfo> getCoreElementsArchiMate() {
		return ImmutableSet.of(
				ArchiMateStencil.DIAGRAM,
				ArchiMateStencil.BUS_ACTOR,
				ArchiMateStencil.BUS_LOCATION,
				ArchiMateStencil.BUS_PROCESS,
				ArchiMateStencil.BUS_FUNCTION,
				ArchiMateStencil.BUS_OBJECT,
				ArchiMateStencil.BUS_ROLE,
				ArchiMateStencil.APP_COMPONENT,
				ArchiMateStencil.APP_DATA_OBJECT,
				ArchiMateStencil.TECH_NODE,
				ArchiMateStencil.NOTE,
				ArchiMateStencil.USED_BY,
				ArchiMateStencil.ASSOCIATION
		);
	}
	
	public ImmutableSet<StencilInfo> getCoreElementsBpmn2() {
		// This is a subset of Bpmn2Stencil. Of the associations, only the undirected and
		// unidirectional ones are included, and START_NONE_EVENT and END_NONE_EVENT are the only
		// events. The expanded SUBPROCESS is left out, while COLLAPSED_SUBPROCESS is included.
		return ImmutableSet.of(
				Bpmn2Stencil.BPMN_DIAGRAM,
				Bpmn2Stencil.TASK,
				Bpmn2Stencil.COLLAPSED_SUBPROCESS,
				Bpmn2Stencil.EXCLUSIVE_DATABASED_GATEWAY,
				Bpmn2Stencil.PARALLEL_GATEWAY,
				Bpmn2Stencil.POOL,
				Bpmn2Stencil.VERTICAL_POOL,
				Bpmn2Stencil.LANE,
				Bpmn2Stencil.VERTICAL_LANE,
				Bpmn2Stencil.DATA_OBJECT,
				Bpmn2Stencil.IT_SYSTEM,
				Bpmn2Stencil.START_NONE_EVENT,
				Bpmn2Stencil.END_NONE_EVENT,
				Bpmn2Stencil.SEQUENCE_FLOW,
				Bpmn2Stencil.ASSOCIATION_UNDIRECTED,
				Bpmn2Stencil.ASSOCIATION_UNIDIRECTIONAL,
				Bpmn2Stencil.MESSAGE_FLOW
		);
	}
	
	public ImmutableSet<StencilInfo> getCoreElementsDmn() {
		// Of the DMN edges, only the information and authority requirements are core.
		// KNOWLEDGE_REQUIREMENT and ASSOCIATION_UNDIRECTED are left out, as are
		// MULTI_INSTANCE_DECISION and BUSINESS_KNOWLEDGE.
		return ImmutableSet.of(
				DMNStencil.DIAGRAM,
				DMNStencil.DECISION,
				DMNStencil.INPUT_DATA,
				DMNStencil.KNOWLEDGE_SOURCE,
				DMNStencil.INFORMATION_REQUIREMENT,
				DMNStencil.AUTHORITY_REQUIREMENT
		);
	}
	
	public ImmutableSet<StencilInfo> getCoreElementsEpc() {
		return ImmutableSet.of(
				EpcStencil.DIAGRAM,
				EpcStencil.POSITION,
				EpcStencil.EVENT,
				EpcStencil.AND,
				EpcStencil.XOR,
				EpcStencil.PROCESSINTERFACE,
				EpcStencil.ORGANIZATION,
				EpcStencil.FUNCTION,
				EpcStencil.DATAOBJECT,
				EpcStencil.ITSYSTEM,
				EpcStencil.TEXTNOTE,
				EpcStencil.CONTROLFLOW,
				EpcStencil.RELATION
		);
	}

	public ImmutableSet<StencilInfo> getCoreElementsOrganigram() {
		return ImmutableSet.of(
				OrganigramStencil.DIAGRAM,
				OrganigramStencil.ORG_UNIT,
				OrganigramStencil.ORG_UNIT_COLLAPSED,
				OrganigramStencil.POSITION,
				OrganigramStencil.PERSON,
				OrganigramStencil.NOTE,
				OrganigramStencil.CONNECTION
		);
	}
	
	public ImmutableSet<StencilInfo> getCoreElementsProcessMap() {
		return ImmutableSet.of(
				ProcessMapStencil.DIAGRAM,
				ProcessMapStencil.PROCESS,
				ProcessMapStencil.PROCESS_COLLAPSED,
				ProcessMapStencil.TEXT_NOTE,
				ProcessMapStencil.GROUP,
				ProcessMapStencil.PROCESS_LINK,
				ProcessMapStencil.ASSOCIATION
		);
	}

}
