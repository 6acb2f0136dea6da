/*
 * Binds the generic scalable node creator facade to BPMN 2, naming itself as the fluent type so
 * inherited setters return this class.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.creation.FluentNodeCreator;
import com.zenvolor.diagram.creation.impl.facade.AbstractScalableNodeCreatorFacade;

public class Bpmn2ScalableNodeCreatorFacade extends AbstractScalableNodeCreatorFacade<Bpmn2ScalableNodeCreatorFacade, Bpmn2DiagramCreatorFacade> {

	public Bpmn2ScalableNodeCreatorFacade(Bpmn2DiagramCreatorFacade diagramCreatorFacade, FluentNodeCreator nodeCreator) {
		super(diagramCreatorFacade, nodeCreator);
	}
	
	@Override
    protected Bpmn2ScalableNodeCreatorFacade getNodeCreatorFacade() {
        return this;
    }
}
