/*
 * Collects one edge: an optional label and marker, plus its endpoints, each set from a marker
 * name, the focused node or an explicit shape. getEdge exposes the edge being built.
 */
package com.zenvolor.diagram.creation;

import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;

public interface EdgeCreator {
  
  Edge getEdge();
  
  void setLabel(String label);
  
  boolean hasLabel();
  
  String getLabel();
  
  void setMarker(String marker);
  
  boolean hasMarker();
  
  String getMarker();
  
  void toMarker(String marker);

  void toFocusedNode();
  
  void toShape(Shape shape);

  void fromMarker(String marker);

  void fromFocusedNode();
  
  void fromShape(Shape shape);
  
}
