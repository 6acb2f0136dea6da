/*
 * Second step of an edge: picks the target and returns the parent builder.
 */
package com.zenvolor.diagram.creation;

import com.zenvolor.diagram.model.Shape;

public interface ToEdgeCreator<ParentType> {

  ParentType toMarker(String marker);

  ParentType toFocusedNode();

  ParentType toShape(Shape shape);

}
