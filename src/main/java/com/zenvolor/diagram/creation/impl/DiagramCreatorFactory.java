/*
 * Passes both create overloads unchanged to FluentDiagramCreatorFactory, taking either a stencil
 * set or an existing diagram, and returns its FluentDiagramCreator.
 */
package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.creation.FluentDiagramCreator;
import com.zenvolor.diagram.creation.FluentDiagramCreatorFactory;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;

public class DiagramCreatorFactory {

  public static <DiagramCreatorFacadeType> FluentDiagramCreator create(StencilsetInfos stencilSet) {
    return FluentDiagramCreatorFactory.create(stencilSet);
  }

  public static <DiagramCreatorFacadeType> FluentDiagramCreator create(Diagram diagram) {
    return FluentDiagramCreatorFactory.create(diagram);
  }

}
