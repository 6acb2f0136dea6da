/*
 * Chainable API for building a diagram: createNode returns a FluentNodeCreator whose insert comes
 * back here, connect starts a source-then-target edge chain, and most other calls return this same
 * creator. The creator tracks a focused shape, named markers, a current position changed by the
 * moveTo and move calls, and a working parent chosen by workIn. Connection type, docker creation,
 * edge filtering and auto-expanding shapes are pluggable through setters.
 */
package com.zenvolor.diagram.creation;

import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilSet;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

import java.util.Collection;

import org.oryxeditor.server.diagram.Point;

public interface FluentDiagramCreator {

  FluentNodeCreator createNode(StencilInfo stencilId);

  FluentDiagramCreator setConnectionType(StencilInfo connectionType);

  FluentDiagramCreator setConnectionTypeProvider(ConnectionTypeProvider connectionTypeProvider);
  
  FluentDiagramCreator setDockerCreator(DockerCreator dockerCreator);
  
  FluentDiagramCreator setAutoExpandingShapes(Collection<StencilInfo> autoExpandingShapes);
  
  FluentDiagramCreator markFocusedNode(String marker);

  FluentDiagramCreator focusMarkedShape(String marker);

  FluentDiagramCreator focusShape(String id);
  
  /**
   * Two steps are needed: the returned object picks the source, then the next step picks the
   * target and returns this creator.
   */
  FromEdgeCreator<FluentDiagramCreator> connect();

  FluentDiagramCreator focusPreviousNode();

  FluentDiagramCreator moveTo(Point position);
  
  FluentDiagramCreator moveTo(double x, double y);

  FluentDiagramCreator move(Point vector);
  
  FluentDiagramCreator move(double x, double y);

  FluentDiagramCreator moveHorizontally(double x);

  FluentDiagramCreator moveVertically(double y);

  Diagram getDiagram();

  Shape getMarkedShape(String label);

  Shape getFocusedShape();

  Diagram layoutDiagram(StencilSet stencilSet);

  void addNodeCreationListener(NodeCreationListener listener);

  /**
   * Sets the filter for created edges.
   */
  FluentDiagramCreator setEdgeFilter(EdgeFilter edgeFilter);

  FluentDiagramCreator workIn(String name);

  FluentDiagramCreator workIn(Shape parent);

  FluentDiagramCreator workInDiagram();

}
