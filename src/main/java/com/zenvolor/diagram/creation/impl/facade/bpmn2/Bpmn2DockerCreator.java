/*
 * Chooses where an edge's dockers go, changing only the end point when the target is a text
 * annotation and leaving every other case to the default creator.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.creation.impl.DefaultDockerCreator;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

import org.oryxeditor.server.diagram.Point;

public class Bpmn2DockerCreator extends DefaultDockerCreator {

  @Override
  public void addDockers(Edge edge, StencilInfo connectionType) {

    // Only delegates; annotation handling lives in createDockerForTarget.
    super.addDockers(edge, connectionType);
  }

  /**
   * The stencil that is switched on is taken from the edge target.
   */
  @Override
  protected Point createDockerForTarget(Edge edge) {

    Bpmn2Stencil targetStencil = Bpmn2Stencil.fromString(edge.getTarget().getStencilId());
    switch (targetStencil) {
    case TEXT_ANNOTATION:
      // Docks at x 1 near the left edge and at the vertical center of the target's bounds from
      // getRelativeCenter, whatever the annotation's height.
      return new Point(1, edge.getTarget().getBounds().getRelativeCenter().getY());
    default:
      return super.createDockerForTarget(edge);
    }
  }
}
