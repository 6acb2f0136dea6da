/*
 * Keeps only sequence flow edges, in their input order, and drops associations, message flows and
 * any other stencil.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.creation.EdgeFilter;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;

import java.util.LinkedList;
import java.util.List;

public class Bpmn2EdgeFilter implements EdgeFilter {

  @Override
  public List<Edge> filterEdges(List<Edge> edges) {

    LinkedList<Edge> edgesToLayout = new LinkedList<Edge>();

    for (Edge edge : edges) {

      Bpmn2Stencil edgeStencil = Bpmn2Stencil.fromString(edge.getStencilId());

      // With no default branch, every other stencil is simply skipped.
      switch (edgeStencil) {
      case SEQUENCE_FLOW:
        edgesToLayout.add(edge);
        break;
      }
    }
    return edgesToLayout;
  }
}
