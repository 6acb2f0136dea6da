/*
 * Builds one edge with a fresh UUID and attaches a source and target named by marker, focused
 * shape or explicit shape. Markers and focus are resolved through the NodeContainer. Two flags
 * record which ends were set, and addMissingShape uses them to fill the one unset end. Label and
 * marker are kept on this creator, not on the edge.
 */
package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.creation.FinalizeEdgeCreator;
import com.zenvolor.diagram.creation.NodeContainer;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.util.UUID;

public class EdgeCreatorImpl implements FinalizeEdgeCreator {

    private NodeContainer nodeContainer;

    private Edge edge;

    /**
     * Each to or from call clears its flag before resolving the shape, so an end that resolves to
     * null still counts as set.
     */
    private boolean sourceIsMissing = true;
    private boolean targetIsMissing = true;

    private String label = null;

    private String marker = null;

    public EdgeCreatorImpl(NodeContainer nodeContainer) {
        this.nodeContainer = nodeContainer;
        edge = new Edge(UUID.generate());
    }

    public void toMarker(String marker) {
        targetIsMissing = false;
        // The marker is resolved at this call, so a later marking under the same name is not seen.
        connectTarget(getMarkedNode(marker));
    }

    private Shape getMarkedNode(String marker) {
        return nodeContainer.getMarkedShape(marker);
    }

    private void connectSource(Shape source) {
        edge.connectToASource(source);
    }

    private void connectTarget(Shape target) {
        edge.connectToATarget(target);
    }

    @Override
    public Edge getEdge() {
        return edge;
    }

    public void toFocusedNode() {
        targetIsMissing = false;
        connectTarget(nodeContainer.getFocusedShape());
    }

    public void toShape(Shape shape) {
        targetIsMissing = false;
        connectTarget(shape);
    }

    public void fromMarker(String marker) {
        sourceIsMissing = false;
        connectSource(getMarkedNode(marker));
    }

    public void fromFocusedNode() {
        sourceIsMissing = false;
        connectSource(nodeContainer.getFocusedShape());
    }

    public void fromShape(Shape shape) {
        sourceIsMissing = false;
        connectSource(shape);
    }

    public void addMissingShape(Shape shape) {
        // With neither end set, one shape cannot complete the edge, so this fails at once.
        if (sourceIsMissing && targetIsMissing) {
            throw new IllegalStateException("At least one of target or source must be set.");
        }
        // Only a missing end is filled. For example, fromMarker("a") followed by
        // addMissingShape(s) gives an edge from a to s. If both ends are already set, nothing
        // changes.
        if (sourceIsMissing) {
            fromShape(shape);
        } else if (targetIsMissing) {
            toShape(shape);
        }
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean hasLabel() {
        return label != null;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public boolean hasMarker() {
        return marker != null;
    }

    @Override
    public String getMarker() {
        return marker;
    }

    @Override
    public void setMarker(String marker) {
        this.marker = marker;
    }

}
