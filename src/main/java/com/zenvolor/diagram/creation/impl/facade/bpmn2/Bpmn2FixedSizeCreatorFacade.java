/*
 * Creates a node for a given stencil with a fixed size chosen per stencil from a lookup, then
 * offers the usual fluent node methods.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.creation.impl.facade.AbstractNodeCreatorFacade;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;

import org.oryxeditor.server.diagram.Point;

public class Bpmn2FixedSizeCreatorFacade extends
    AbstractNodeCreatorFacade<Bpmn2FixedSizeCreatorFacade, Bpmn2DiagramCreatorFacade> {

  public Bpmn2FixedSizeCreatorFacade(Bpmn2DiagramCreatorFacade modelCreatorFacade, Bpmn2Stencil stencil) {

    super(modelCreatorFacade, modelCreatorFacade.revealDiagramCreator().createNode(stencil));
    // nodeCreator is the inherited field set by super, which already holds the node created on the
    // line above.
    nodeCreator.withSize(sizeOf(stencil));
  }

  private Point sizeOf(Bpmn2Stencil stencil) {
    // Each listed stencil has its own measured size, for example 62 by 60 for a data store and
    // 20.375 by 20.5 for a message.
    switch (stencil) {
    case DATA_OBJECT:
      return new Point(88, 97);
    case DATA_STORE:
      return new Point(62, 60);
    case MESSAGE:
      return new Point(20.375d, 20.5d);
    case IT_SYSTEM:
      return new Point(63.875d, 57.946d);
    case PROCESS_PARTICIPANT:
      return new Point(51.849d, 51.897d);
    default:
      // Any stencil not listed falls back to 30 by 30.
      return new Point(30, 30);
    }

  }

  @Override
  protected Bpmn2FixedSizeCreatorFacade getNodeCreatorFacade() {

    return this;
  }

}
