/*
 * Maps a list of created edges to the list of edges that is kept.
 */
package com.zenvolor.diagram.creation;

import com.zenvolor.diagram.model.Edge;

import java.util.List;

public interface EdgeFilter {
  
  List<Edge> filterEdges(List<Edge> edges);
  
}
