/*
 * Callback that completes an edge through the FinalizeEdgeCreator it receives.
 */
package com.zenvolor.diagram.creation;

public interface EdgeFinalizer {
  
  void finalizeEdge(FinalizeEdgeCreator edgeCreator);
  
}
