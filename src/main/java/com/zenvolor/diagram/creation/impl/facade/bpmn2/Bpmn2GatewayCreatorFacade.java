/*
 * Wraps a node creator for any gateway and fixes its size to 40 by 40.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.creation.FluentNodeCreator;
import com.zenvolor.diagram.creation.impl.facade.AbstractNodeCreatorFacade;

public class Bpmn2GatewayCreatorFacade extends
    AbstractNodeCreatorFacade<Bpmn2GatewayCreatorFacade, Bpmn2DiagramCreatorFacade> {

  public Bpmn2GatewayCreatorFacade(Bpmn2DiagramCreatorFacade modelCreatorFacade, FluentNodeCreator shapeCreator) {

    super(modelCreatorFacade, shapeCreator);

    // Set after super on the passed creator, so every gateway starts square at 40 by 40.
    shapeCreator.withSize(40d, 40d);
  }

  @Override
  protected Bpmn2GatewayCreatorFacade getNodeCreatorFacade() {

    return this;
  }
}
