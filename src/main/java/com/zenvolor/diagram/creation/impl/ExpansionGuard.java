package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.util.BoundsUtil;

import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;

/**
 * Checks if an expansion of a container/parents is needed. 
 */
public class ExpansionGuard {
    
    private final boolean parentIsToSmall;

    private final Shape child;

    private final Shape parent;

    private final Bounds childBounds;

    private final Bounds parentInternalBounds;

    private final double padding;

    /**
     * The child must already have a parent Shape. Child bounds are taken relative to it, so the
     * parent interior runs from (0,0) to its width and height. The check runs once, here.
     */
    public ExpansionGuard(Shape child, double padding){
        this.padding = padding;
        this.child = child;
        this.parent = child.getParent();
        this.childBounds = child.getBounds();
        this.parentInternalBounds = new Bounds(new Point(0,0), new Point(
                this.parent.getWidth(), this.parent.getHeight()));
        this.parentIsToSmall = !BoundsUtil.areFirstBoundsContainingSecondBoundsWithPadding(
                this.parentInternalBounds, this.childBounds, padding);
    }
    
    public ExpansionGuard(Shape child){
        // Default padding is 40.
        this(child, 40);
    }
    
    public boolean isParentToSmall() {
        return this.parentIsToSmall;
    }

    public Bounds getParentInternalBounds() {
        return parentInternalBounds;
    }

    public Bounds getChildBounds() {
        return this.childBounds;
    }

    public Shape getParent() {
        return parent;
    }

    public Shape getChild() {
        return child;
    }

    /**
     * Calculates the needed expansion for a parent shape with respect to the child shape's bounds. When the calculated expansion is 
     * applied to the parent, the parent bounds will contain the child including the padding.
     * 
     * @see {@link #expandParent(Point)}
     * @return the needed expansion.
     */
    public Point calculateNeededExpansion(){
        Point lowerRight = this.getChildBounds().getLowerRight();
        // Example: child lower-right (500,300), parent 480 by 400, padding 40. xExpansion is
        // 500-480+40=60, and yExpansion is 300-400+40=-60, which is then clamped to 0.
        double xExpansion = lowerRight.getX() - this.parent.getWidth() + this.padding;
        double yExpansion = lowerRight.getY() - this.parent.getHeight() + this.padding;
        
        // A negative value means that axis already fits; clamping keeps the expansion from
        // shrinking the parent.
        if(xExpansion < 0){
            xExpansion = 0;
        }
        if(yExpansion < 0){
            yExpansion = 0;
        }
        return new Point(xExpansion, yExpansion);
    }
    
    /**
     * Expand a parent shape by the given amount. This method is usually used to extend the bounds of the parent by the amount
     * returned by {@link #calculateNeededExpansion()} 
     * 
     * @see {@link #calculateNeededExpansion()}
     * @param expansion
     */
    public void expandParent(Point expansion){

        // The extended bounds are set back on the parent. The stored isParentToSmall and
        // parentInternalBounds are not recomputed afterwards.
        Bounds newParentBounds = this.parent.getBounds();
        newParentBounds.extend(expansion);
        this.parent.setBounds(newParentBounds);

    }
    
}
