/*
 * Wraps a FinalizeEdgeCreator so that a single call names one end of an edge. Each method sets
 * that end on the inner creator, immediately passes the inner creator to the EdgeFinalizer and
 * returns the object given at construction. FluentNodeCreatorImpl acts as the finalizer, supplying
 * its own node as the other end and queuing the edge for insert.
 */
package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.creation.EdgeFinalizer;
import com.zenvolor.diagram.creation.FinalizeEdgeCreator;
import com.zenvolor.diagram.creation.NodeContainer;
import com.zenvolor.diagram.creation.OneStepEdgeCreator;

public class OneStepEdgeCreatorImpl<ReturnType> implements
		OneStepEdgeCreator<ReturnType> {
	private FinalizeEdgeCreator innerEdgeCreator;
	private EdgeFinalizer edgeFinalizer;
	private ReturnType returnedObject;

	/**
	 * Builds a fresh EdgeCreatorImpl on the container, which resolves markers and the focused
	 * node.
	 */
	public OneStepEdgeCreatorImpl(ReturnType returnObject,
			EdgeFinalizer edgeFinalizer, NodeContainer nodeContainer) {
		this(returnObject, edgeFinalizer, new EdgeCreatorImpl(nodeContainer));
	}

	public OneStepEdgeCreatorImpl(ReturnType returnObject,
			EdgeFinalizer edgeFinalizer, FinalizeEdgeCreator edgeCreator) {
		this.innerEdgeCreator = edgeCreator;
		this.edgeFinalizer = edgeFinalizer;
		this.returnedObject = returnObject;
	}

	@Override
	public ReturnType toMarker(String marker) {
		innerEdgeCreator.toMarker(marker);
		// Finalizing right after setting the end is what makes this a single step; the finalizer
		// then supplies the remaining end.
		edgeFinalizer.finalizeEdge(this.innerEdgeCreator);
		return returnedObject;
	}

	@Override
	public ReturnType toFocusedNode() {
		innerEdgeCreator.toFocusedNode();
		edgeFinalizer.finalizeEdge(this.innerEdgeCreator);
		return returnedObject;
	}

	@Override
	public ReturnType fromMarker(String marker) {
		innerEdgeCreator.fromMarker(marker);
		edgeFinalizer.finalizeEdge(this.innerEdgeCreator);
		return returnedObject;
	}

	@Override
	public ReturnType fromFocusedNode() {
		innerEdgeCreator.fromFocusedNode();
		edgeFinalizer.finalizeEdge(this.innerEdgeCreator);
		return returnedObject;
	}

}
