/*
 * Configures one node before it is added: size, position or bounds, placement relative to a
 * center, label text and position, properties, a marker, a parent and a diagram link, with each
 * setter returning the same creator. insert hands the node over and returns the
 * FluentDiagramCreator so chaining can go on. connect and createConnection attach an edge at a
 * marker or at the focused node. revealNode and revealStencilInfo expose what is being built.
 */
package com.zenvolor.diagram.creation;

import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

import org.oryxeditor.server.diagram.Point;

public interface FluentNodeCreator {

  FluentDiagramCreator insert();

  FluentNodeCreator withSize(Point size);
  
  FluentNodeCreator withSize(double width, double height);

  FluentNodeCreator atPosition(Point upperLeftPosition);
  
  FluentNodeCreator atPosition(double x, double y);
  
  /**
   * Takes the upper-left and lower-right corners, not a corner plus a size.
   */
  FluentNodeCreator withBounds(
      double upperLeftX, double upperLeftY,
      double lowerRightX, double lowerRightY);
  
  FluentNodeCreator withBounds(
      Point upperLeft, Point lowerRight);
  
  FluentNodeCreator placeRelative(Point vectorFromCenter);
  
  FluentNodeCreator placeRelative(double vectorFromCenterX, double vectorFromCenterY);

  FluentNodeCreator placeAbove(double distanceFromCenter);
  
  FluentNodeCreator placeBelow(double distanceFromCenter);
  
  FluentNodeCreator placeLeft(double distanceFromCenter);
  
  FluentNodeCreator placeRight(double distanceFromCenter);

  FluentNodeCreator withLabel(String label);

  FluentNodeCreator withLabelAndItemLink(String label, String link);

  LabelPositioner<FluentNodeCreator> positionLabel();

  FluentNodeCreator withProperty(String key, String value);

  /**
   * Mark the node.
   * @param marker the marker
   */
  FluentNodeCreator mark(String marker);

  OneStepEdgeCreator<FluentNodeCreator> connect();
  
  /**
   * The detailed variant first yields a DetailedEdgeCreator for the edge's label and marker, whose
   * connect then returns to this node creator.
   */
  OneStepEdgeCreator<DetailedEdgeCreator<FluentNodeCreator>> createConnection();
  
  FluentNodeCreator asChildOf(String parentMarker);

  FluentNodeCreator asChildOf(Shape parent);

  FluentNodeCreator withDiagramLink(String diagramLink);

  Node revealNode();

  StencilInfo revealStencilInfo();

}
