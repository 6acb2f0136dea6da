/*
 * Receives work from node and edge creators. It resolves markers and the focused shape, takes
 * nodes for insertion under a parent with optional edge descriptions, and records edges.
 */
package com.zenvolor.diagram.creation;

import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;

import java.util.List;

public interface NodeContainer {

  public FluentDiagramCreator insert(Node node, Shape parent);

  public FluentDiagramCreator insert(Node node, List<EdgeCreator> edgeDescriptions, Shape parent);

  public Shape getFocusedShape();

  Shape getMarkedShape(String label);

  void prepareInsertion(FluentNodeCreator nodeCreator);

  FluentDiagramCreator mark(String marker, Shape markedShape);

  void addEdge(EdgeCreator edgeCreator);

}
