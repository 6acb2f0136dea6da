package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.creation.FluentNodeCreator;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.diagram.util.ShapeRetrievalUtil;

/**
 * An instance of this class acts as a creator fascade for Lane creation.
 * It delegates node creation a {@link FluentNodeCreator} implementation.
 */
public class Bpmn2LaneCreatorFacade {
    private Bpmn2DiagramCreatorFacade diagramCreatorFacade;
    private FluentNodeCreator nodeCreator;
    private Bpmn2ScalableNodeCreatorFacade internalNodeCreator;

    /**
     * Default lane height. It must be changed with withHeight before insert to take effect.
     */
    private double height = 150;
    private Shape parent = null;

    public Bpmn2LaneCreatorFacade(Bpmn2DiagramCreatorFacade diagramCreatorFacade, FluentNodeCreator nodeCreator) {
        this.diagramCreatorFacade = diagramCreatorFacade;
        this.nodeCreator = nodeCreator;
        this.internalNodeCreator = new Bpmn2ScalableNodeCreatorFacade(diagramCreatorFacade, nodeCreator);
    }

    /**
     * A Pool parent is required, set by asChildOf(Shape) or asChildOf(String).
     */
    public Bpmn2DiagramCreatorFacade insert() {
        if (parent == null || !Bpmn2Stencil.POOL.getId().equals(parent.getStencilId())) {
            throw new IllegalStateException(
                    "You need to provide a parent with stencilId " + Bpmn2Stencil.POOL.getId() + " to insert a Lane.");
        }

        double yOffset = 0;
        // The new lane is stacked under the lowest existing child of the pool. In an empty pool it
        // starts at y 0.
        if (parent.getChildShapesReadOnly().size() > 0) {
            Shape lowestLane = ShapeRetrievalUtil.findShapeByLowestPosition(parent.getChildShapesReadOnly());
            yOffset = lowestLane.getBounds().getLowerLeft().getY();
        }

        // The lane starts 30 units in from the pool's left edge, and its position is centre-based.
        // Example: a pool 600 wide with one 150 lane gives size 570x150 at (315, 225), so the lane
        // spans x 30 to 600.
        double width = parent.getBounds().getWidth() - 30;
        nodeCreator.withSize(width, height);
        nodeCreator.atPosition(30 + width / 2, yOffset + height / 2);

        // now create the node (the lane)
        nodeCreator.insert();

        // afterwards the pool is resized so that its height covers the new lane
        parent.resizeWithFixedUpperLeft(parent.getBounds().getWidth(), yOffset + height);

        return diagramCreatorFacade;
    }

    public Bpmn2LaneCreatorFacade asChildOf(String marker) {
        return asChildOf(diagramCreatorFacade.revealDiagramCreator().getMarkedShape(marker));
    }

    public Bpmn2LaneCreatorFacade asChildOf(Shape parentShape) {
        this.parent = parentShape;
        internalNodeCreator.asChildOf(parentShape);
        return this;
    }

    public Bpmn2LaneCreatorFacade withLabel(String label) {
        internalNodeCreator.withLabel(label);
        return this;
    }

    public Bpmn2LaneCreatorFacade withHeight(double height) {
    	this.height = height;
    	return this;
    }
}
