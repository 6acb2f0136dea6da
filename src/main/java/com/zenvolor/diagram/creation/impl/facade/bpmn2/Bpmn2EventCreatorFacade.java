/*
 * Wraps a node creator for any event and fixes its size to 30 by 30.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.creation.FluentNodeCreator;
import com.zenvolor.diagram.creation.impl.facade.AbstractNodeCreatorFacade;

public class Bpmn2EventCreatorFacade extends
    AbstractNodeCreatorFacade<Bpmn2EventCreatorFacade, Bpmn2DiagramCreatorFacade> {

  public Bpmn2EventCreatorFacade(Bpmn2DiagramCreatorFacade modelCreatorFacade, FluentNodeCreator nodeCreator) {

    super(modelCreatorFacade, nodeCreator);

    // Applied after super, directly on the passed creator, so every event built through this
    // facade starts at 30 by 30.
    nodeCreator.withSize(30d, 30d);
  }

  @Override
  protected Bpmn2EventCreatorFacade getNodeCreatorFacade() {

    return this;
  }

}
