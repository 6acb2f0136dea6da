/*
 * First step of a two-step edge: picks the source and returns the step that picks the target.
 */
package com.zenvolor.diagram.creation;

import com.zenvolor.diagram.model.Shape;

public interface FromEdgeCreator<ParentType> {

  ToEdgeCreator<ParentType> fromMarker(String marker);

  ToEdgeCreator<ParentType> fromFocusedNode();

  ToEdgeCreator<ParentType> fromShape(Shape shape);

}
