/*
 * Provides one factory method per start event trigger. Each method passes a single Bpmn2Stencil
 * constant to the inherited nodeCreator and returns the resulting Bpmn2EventCreatorFacade, on
 * which the caller continues configuring and inserting the event. The constructor only forwards
 * both creators to Bpmn2Events.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.creation.FluentDiagramCreator;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;

public class Bpmn2StartEvents extends Bpmn2Events {

	public Bpmn2StartEvents(Bpmn2DiagramCreatorFacade modelCreatorFacade,
			FluentDiagramCreator modelCreator) {
		super(modelCreatorFacade, modelCreator);
	}

	public Bpmn2EventCreatorFacade forCompensation() {
		return nodeCreator(Bpmn2Stencil.START_COMPENSATION_EVENT);
	}

	public Bpmn2EventCreatorFacade forConditional() {
		return nodeCreator(Bpmn2Stencil.START_CONDITIONAL_EVENT);
	}

	public Bpmn2EventCreatorFacade forError() {
		return nodeCreator(Bpmn2Stencil.START_ERROR_EVENT);
	}

	public Bpmn2EventCreatorFacade forEscalation() {
		return nodeCreator(Bpmn2Stencil.START_ESCALATION_EVENT);
	}

	public Bpmn2EventCreatorFacade forMessage() {
		return nodeCreator(Bpmn2Stencil.START_MESSAGE_EVENT);
	}

	public Bpmn2EventCreatorFacade forMultiple() {
		return nodeCreator(Bpmn2Stencil.START_MULTIPLE_EVENT);
	}

	/**
	 * Uses its own START_PARALLEL_MULTIPLE_EVENT stencil, separate from the plain multiple start
	 * event above.
	 */
	public Bpmn2EventCreatorFacade forParallelMultiple() {
		return nodeCreator(Bpmn2Stencil.START_PARALLEL_MULTIPLE_EVENT);
	}

	public Bpmn2EventCreatorFacade forSignal() {
		return nodeCreator(Bpmn2Stencil.START_SIGNAL_EVENT);
	}

	public Bpmn2EventCreatorFacade forTimer() {
		return nodeCreator(Bpmn2Stencil.START_TIMER_EVENT);
	}
}
