/*
 * Builds a Pool node through the inherited scalable node creator. Right after inserting the pool,
 * it fills it with one Lane per collected name, using the diagram facade's lane creator.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.creation.FluentNodeCreator;
import com.zenvolor.diagram.creation.impl.facade.AbstractScalableNodeCreatorFacade;
import com.zenvolor.diagram.model.Shape;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An instance of this class acts as a creator fascade for Pool creation.
 * It delegates node creation a {@link FluentNodeCreator} implementation.
 */
public class Bpmn2PoolCreatorFacade extends AbstractScalableNodeCreatorFacade<Bpmn2PoolCreatorFacade, Bpmn2DiagramCreatorFacade> {

    /**
     * Empty by default, so insert adds no lanes unless withLanes supplied names.
     */
    private List<String> laneNames = Collections.emptyList();
    
    public Bpmn2PoolCreatorFacade(Bpmn2DiagramCreatorFacade diagramCreatorFacade, FluentNodeCreator nodeCreator) {
        super(diagramCreatorFacade, nodeCreator);
    }

    public Bpmn2PoolCreatorFacade withLanes(String...laneNames) {
    	return withLanes(Arrays.asList(laneNames));
    }
    
    public Bpmn2PoolCreatorFacade withLanes(List<String> laneNames) {
    	// A null list is ignored and the earlier names stay.
    	if (laneNames != null) {
			this.laneNames = laneNames;
		}
    	return this;
    }
    
    @Override
    protected Bpmn2PoolCreatorFacade getNodeCreatorFacade() {
        return this;
    }

	@Override
	public Bpmn2DiagramCreatorFacade insert() {
		Bpmn2DiagramCreatorFacade diagCreatorFacade = super.insert();
		// Read only after super.insert, so the pool already exists to serve as each lane's parent.
		Shape pool = nodeCreator.revealNode();
		// A single lane takes the pool's own height and fills it. With two or more names, each
		// lane keeps the lane creator's default height and is stacked below the lowest existing
		// child.
		if (laneNames.size() == 1) {
			diagCreatorFacade.createLane().withLabel(laneNames.get(0)).asChildOf(pool).withHeight(pool.getHeight()).insert();
		} else {
			for (String laneName : laneNames) {
				diagCreatorFacade.createLane().withLabel(laneName).asChildOf(pool).insert();
			}
		}
		return diagCreatorFacade;
	}
    
}
