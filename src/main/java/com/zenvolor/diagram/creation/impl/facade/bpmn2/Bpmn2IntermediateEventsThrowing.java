/*
 * Lists the intermediate throwing event kinds. Each method hands one Bpmn2Stencil constant to the
 * inherited nodeCreator and returns the resulting Bpmn2EventCreatorFacade for further
 * configuration and insertion. Unlike the catching counterpart, it offers no cancel, conditional,
 * error or timer variant.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.creation.FluentDiagramCreator;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;

public class Bpmn2IntermediateEventsThrowing extends Bpmn2Events {

	public Bpmn2IntermediateEventsThrowing(Bpmn2DiagramCreatorFacade modelCreatorFacade,
			FluentDiagramCreator modelCreator) {
		super(modelCreatorFacade, modelCreator);
	}

	/**
	 * Selects the plain INTERMEDIATE_EVENT stencil, whose constant names neither an event trigger
	 * nor a throwing direction.
	 */
	public Bpmn2EventCreatorFacade notSpecified() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_EVENT);
	}
	
	public Bpmn2EventCreatorFacade forCompensation() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_COMPENSATION_EVENT_THROWING);
	}

	public Bpmn2EventCreatorFacade forEscalation() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_ESCALATION_EVENT_THROWING);
	}

	public Bpmn2EventCreatorFacade forLink() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_LINK_EVENT_THROWING);
	}

	public Bpmn2EventCreatorFacade forMessage() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_MESSAGE_EVENT_THROWING);
	}

	public Bpmn2EventCreatorFacade forMultiple() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_MULTIPLE_EVENT_THROWING);
	}

	public Bpmn2EventCreatorFacade forSignal() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_SIGNAL_EVENT_THROWING);
	}
}
