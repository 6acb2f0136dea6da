/*
 * Adds docker points to an edge, given the stencil of its connection type.
 */
package com.zenvolor.diagram.creation;

import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

public interface DockerCreator {
  
  void addDockers(Edge edge, StencilInfo stencilInfo);
  
}
