/*
 * Offers one factory method per kind of intermediate catching event. Each method passes a single
 * Bpmn2Stencil constant to the inherited nodeCreator and hands back the Bpmn2EventCreatorFacade it
 * returns, through which the caller goes on to configure and insert the event. The constructor
 * just forwards both creators to Bpmn2Events.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.creation.FluentDiagramCreator;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;

public class Bpmn2IntermediateEventsCatching extends Bpmn2Events {

	public Bpmn2IntermediateEventsCatching(
			Bpmn2DiagramCreatorFacade modelCreatorFacade,
			FluentDiagramCreator modelCreator) {
		super(modelCreatorFacade, modelCreator);
	}

	public Bpmn2EventCreatorFacade forCompensation() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_COMPENSATION_EVENT_CATCHING);
	}

	public Bpmn2EventCreatorFacade forLink() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_LINK_EVENT_CATCHING);
	}

	public Bpmn2EventCreatorFacade forMessage() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_MESSAGE_EVENT_CATCHING);
	}

	public Bpmn2EventCreatorFacade forMultiple() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_MULTIPLE_EVENT_CATCHING);
	}

	public Bpmn2EventCreatorFacade forSignal() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_SIGNAL_EVENT_CATCHING);
	}

	/**
	 * This method and the four after it pass stencil constants named without a CATCHING suffix,
	 * unlike the five methods above.
	 */
	public Bpmn2EventCreatorFacade forCancel() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_CANCEL_EVENT);
	}

	public Bpmn2EventCreatorFacade forConditional() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_CONDITIONAL_EVENT);
	}

	public Bpmn2EventCreatorFacade forError() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_ERROR_EVENT);
	}

	/**
	 * Named forEscalating here, while the throwing and start event classes call their escalation
	 * method forEscalation.
	 */
	public Bpmn2EventCreatorFacade forEscalating() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_ESCALATING_EVENT);
	}

	public Bpmn2EventCreatorFacade forTimer() {
		return nodeCreator(Bpmn2Stencil.INTERMEDIATE_TIMER_EVENT);
	}
}
