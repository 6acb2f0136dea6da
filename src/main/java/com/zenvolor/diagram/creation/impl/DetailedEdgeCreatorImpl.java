/*
 * Wraps an EdgeCreatorImpl built on the given container. withLabel and mark store their values on
 * that inner creator, and connect only returns the object given at construction. revealEdgeCreator
 * exposes the inner creator, the only access to the stored label, marker and edge.
 */
package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.creation.DetailedEdgeCreator;
import com.zenvolor.diagram.creation.FinalizeEdgeCreator;
import com.zenvolor.diagram.creation.NodeContainer;

public class DetailedEdgeCreatorImpl<ReturnType> implements DetailedEdgeCreator<ReturnType> {

  private ReturnType returnObject;
  private FinalizeEdgeCreator innerEdgeCreator;

  public DetailedEdgeCreatorImpl(
      ReturnType returnObject,
      NodeContainer nodeContainer) {
    this.returnObject = returnObject;
    innerEdgeCreator = new EdgeCreatorImpl(nodeContainer);
  }

  @Override
  public DetailedEdgeCreator<ReturnType> withLabel(String label) {
    innerEdgeCreator.setLabel(label);
    return this;
  }

  @Override
  public DetailedEdgeCreator<ReturnType> mark(String marker) {
    innerEdgeCreator.setMarker(marker);
    return this;
  }

  /**
   * No edge work happens here; only the caller's chain resumes.
   */
  @Override
  public ReturnType connect() {
    return returnObject;
  }

  public FinalizeEdgeCreator revealEdgeCreator() {
    return innerEdgeCreator;
  }
  
}
