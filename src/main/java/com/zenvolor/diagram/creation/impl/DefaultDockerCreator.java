package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.creation.DockerCreator;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

import org.oryxeditor.server.diagram.Point;

public class DefaultDockerCreator implements DockerCreator {

  /**
   * The docker sits at the centre of the source bounds, relative to that shape. The source must be
   * a Shape, or the cast throws.
   */
  protected Point createDockerForSource(Edge edge) {
    // TODO use ports instead
    return ((Shape)edge.getSource()).getBounds().getRelativeCenter();
  }

  protected Point createDockerForTarget(Edge edge) {
    // TODO use ports instead
    return ((Shape)edge.getTarget()).getBounds().getRelativeCenter();
  }

  @Override
  public void addDockers(Edge edge, StencilInfo connectionType) {
    // Source docker first, then target docker, following the direction of the edge.
    edge.addDocker(createDockerForSource(edge));
    edge.addDocker(createDockerForTarget(edge));
  }
  
}
