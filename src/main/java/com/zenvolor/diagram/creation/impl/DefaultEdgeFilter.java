/*
 * Edge filter that keeps everything: filterEdges returns the same list it was given, unchanged.
 */
package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.creation.EdgeFilter;
import com.zenvolor.diagram.model.Edge;

import java.util.List;

public class DefaultEdgeFilter implements EdgeFilter {

  @Override
  public List<Edge> filterEdges(List<Edge> edges) {
    return edges;
  }
  
}
