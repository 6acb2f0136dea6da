package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.creation.DockerCreator;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

import org.oryxeditor.server.diagram.Point;

public class DefaultDockerCreator implements DockerCreator {

  /**
   * The docker sits at the centre of the source bounds, relative to that shape.
   */
  protected Point createDockerForSource(Edge edge) {
    // TODO use ports instead
    return edge.getSource().getBounds().getRelativeCenter();
  }

  protected Point createDockerForTarget(Edge edge) {
    // TODO use ports instead
    return edge.getTarget().getBounds().getRelativeCenter();
  }

  @Override
  public void addDockers(Edge edge, StencilInfo connectionType) {
    // Source docker first, then target docker, following the direction of the edge.
    edge.addDocker(createDockerForSource(edge));
    edge.addDocker(createDockerForTarget(edge));
  }
  
}
