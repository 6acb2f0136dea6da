/*
 * Builds one collapsed event subprocess node, 150 by 80, and lets the caller pick its start
 * trigger by setting the "startevent" property to a fixed label before the fluent chain continues.
 * The node is requested from the diagram creator inside the constructor, so each selector wraps
 * exactly one node, and every for method works on that same node facade.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;

public class Bpmn2CollapsedSubprocessStartEventSelector {

  private Bpmn2ScalableNodeCreatorFacade nodeFacade;

  static final String PROP_KEY_STARTEVENT = "startevent";

  public Bpmn2CollapsedSubprocessStartEventSelector(Bpmn2DiagramCreatorFacade modelCreatorFacade) {

    // The node is requested from the creator returned by revealDiagramCreator as soon as the
    // selector is built, before any trigger is chosen; the size is applied through the facade's
    // withSize.
    nodeFacade =
        new Bpmn2ScalableNodeCreatorFacade(modelCreatorFacade, modelCreatorFacade.revealDiagramCreator()
            .createNode(Bpmn2Stencil.COLLAPSED_EVENT_SUBPROCESS)).withSize(150d, 80d);
  }

  /**
   * Each for method writes under the same key, PROP_KEY_STARTEVENT, and differs only in the label;
   * forTimer, for example, stores "Timer".
   */
  public Bpmn2ScalableNodeCreatorFacade forTimer() {

    return nodeFacade.withProperty(PROP_KEY_STARTEVENT, "Timer");
  }

  public Bpmn2ScalableNodeCreatorFacade forEscalation() {

    return nodeFacade.withProperty(PROP_KEY_STARTEVENT, "Escalation");
  }

  public Bpmn2ScalableNodeCreatorFacade forConditional() {

    return nodeFacade.withProperty(PROP_KEY_STARTEVENT, "Conditional");
  }

  public Bpmn2ScalableNodeCreatorFacade forCompensation() {

    return nodeFacade.withProperty(PROP_KEY_STARTEVENT, "Compensation");
  }

  public Bpmn2ScalableNodeCreatorFacade forSignal() {

    return nodeFacade.withProperty(PROP_KEY_STARTEVENT, "Signal");
  }

  public Bpmn2ScalableNodeCreatorFacade forMultiple() {

    return nodeFacade.withProperty(PROP_KEY_STARTEVENT, "Multiple");
  }

  public Bpmn2ScalableNodeCreatorFacade forMultipleParallel() {

    return nodeFacade.withProperty(PROP_KEY_STARTEVENT, "MultipleParallel");
  }

}
