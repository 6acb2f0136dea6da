/*
 * Static entry points for diagram builders. createBpmnCreator wraps a new or given diagram in a
 * Bpmn2DiagramCreatorFacade, and create returns a FluentDiagramCreatorImpl.
 */
package com.zenvolor.diagram.creation;

import com.zenvolor.diagram.creation.impl.FluentDiagramCreatorImpl;
import com.zenvolor.diagram.creation.impl.facade.bpmn2.Bpmn2DiagramCreatorFacade;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;

public class FluentDiagramCreatorFactory {

  public static Bpmn2DiagramCreatorFacade createBpmnCreator() {
    return new Bpmn2DiagramCreatorFacade();
  }

  public static Bpmn2DiagramCreatorFacade createBpmnCreator(Diagram diagram) {
    return new Bpmn2DiagramCreatorFacade(diagram);
  }

  /**
   * Only the stencil info of the diagram itself is taken from the stencil set and passed to the
   * creator.
   */
  public static FluentDiagramCreator create(StencilsetInfos stencilSet) {
    return new FluentDiagramCreatorImpl(stencilSet.getStencilInfoOfDiagram());
  }
  
  public static FluentDiagramCreator create(Diagram diagram) {
      return new FluentDiagramCreatorImpl(diagram);
  }

}
