/*
 * Factory for end events with a trigger. Each method creates a new node of its end stencil on the
 * shared diagram creator as soon as it is called and returns it wrapped in a 30 by 30 event facade
 * via the base class.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.creation.FluentDiagramCreator;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;

public class Bpmn2EndEvents extends Bpmn2Events {

  public Bpmn2EndEvents(Bpmn2DiagramCreatorFacade modelCreatorFacade, FluentDiagramCreator modelCreator) {

    super(modelCreatorFacade, modelCreator);
  }

  public Bpmn2EventCreatorFacade forCancel() {

    // The node exists once this returns; the choice of trigger cannot be changed later through
    // this object.
    return nodeCreator(Bpmn2Stencil.END_CANCEL_EVENT);
  }

  public Bpmn2EventCreatorFacade forCompensation() {

    return nodeCreator(Bpmn2Stencil.END_COMPENSATION_EVENT);
  }

  public Bpmn2EventCreatorFacade forError() {

    return nodeCreator(Bpmn2Stencil.END_ERROR_EVENT);
  }

  public Bpmn2EventCreatorFacade forEscalation() {

    return nodeCreator(Bpmn2Stencil.END_ESCALATION_EVENT);
  }

  public Bpmn2EventCreatorFacade forMessage() {

    return nodeCreator(Bpmn2Stencil.END_MESSAGE_EVENT);
  }

  public Bpmn2EventCreatorFacade forMultiple() {

    return nodeCreator(Bpmn2Stencil.END_MULTIPLE_EVENT);
  }

  public Bpmn2EventCreatorFacade forSignal() {

    return nodeCreator(Bpmn2Stencil.END_SIGNAL_EVENT);
  }

  public Bpmn2EventCreatorFacade forTermination() {

    return nodeCreator(Bpmn2Stencil.END_TERMINATION_EVENT);
  }

}
