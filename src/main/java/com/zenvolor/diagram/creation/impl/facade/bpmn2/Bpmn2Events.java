/*
 * Shared base for the trigger-event factories: it keeps the facade and diagram creator they share,
 * and nodeCreator turns a stencil into a new sized event facade.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.creation.FluentDiagramCreator;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

public abstract class Bpmn2Events {

  private Bpmn2DiagramCreatorFacade modelCreatorFacade;
  private FluentDiagramCreator modelCreator;

  public Bpmn2Events(Bpmn2DiagramCreatorFacade modelCreatorFacade, FluentDiagramCreator modelCreator) {

    this.modelCreator = modelCreator;
    this.modelCreatorFacade = modelCreatorFacade;
  }

  protected Bpmn2EventCreatorFacade nodeCreator(StencilInfo stencilInfo) {

    // Each call creates a separate node at once, so two calls give two nodes.
    return new Bpmn2EventCreatorFacade(modelCreatorFacade, modelCreator.createNode(stencilInfo));
  }

}
