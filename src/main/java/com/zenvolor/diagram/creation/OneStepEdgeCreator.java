/*
 * Sets a single edge endpoint by marker or focused node, then returns ReturnType.
 */
package com.zenvolor.diagram.creation;

public interface OneStepEdgeCreator<ReturnType> {

  ReturnType toMarker(String marker);
  
  ReturnType fromMarker(String marker);

  ReturnType toFocusedNode();

  ReturnType fromFocusedNode();
  
}
