/*
 * Picks the stencil for an edge that joins a given source and target shape; setConnectionType
 * supplies a preset type.
 */
package com.zenvolor.diagram.creation;

import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

public interface ConnectionTypeProvider {

  void setConnectionType(StencilInfo connectionType);

  StencilInfo determineConnectionType(Shape source, Shape target);

}
