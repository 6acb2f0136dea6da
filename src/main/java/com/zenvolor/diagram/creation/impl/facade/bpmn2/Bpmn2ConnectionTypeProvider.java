/*
 * Picks the BPMN edge stencil to use between two shapes. Stencil-based rules for annotations, data
 * and participant shapes win first, then pool rules pick a message flow, and otherwise the default
 * passed to the constructor is used. The default cannot be changed later.
 */
package com.zenvolor.diagram.creation.impl.facade.bpmn2;

import com.zenvolor.diagram.creation.ConnectionTypeProvider;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

import java.util.HashMap;
import java.util.Map;

public class Bpmn2ConnectionTypeProvider implements ConnectionTypeProvider {

  private StencilInfo defaultConnectionType;

  public Bpmn2ConnectionTypeProvider(Bpmn2Stencil connectionType) {

    defaultConnectionType = connectionType;
    // Runs after field initializers, so dominantMapping already exists here even though it is
    // declared below the constructor.
    createMappings();
  }

  /**
   * Keyed by stencil id strings, so it is looked up with getStencilId rather than with the
   * StencilInfo object.
   */
  private Map<String, Bpmn2Stencil> dominantMapping = new HashMap<String, Bpmn2Stencil>();

  private void createMappings() {

    dominantMapping.put(Bpmn2Stencil.TEXT_ANNOTATION.getId(), Bpmn2Stencil.ASSOCIATION_UNDIRECTED);
    dominantMapping.put(Bpmn2Stencil.DATA_OBJECT.getId(), Bpmn2Stencil.ASSOCIATION_UNIDIRECTIONAL);
    dominantMapping.put(Bpmn2Stencil.DATA_STORE.getId(), Bpmn2Stencil.ASSOCIATION_UNIDIRECTIONAL);
    dominantMapping.put(Bpmn2Stencil.IT_SYSTEM.getId(), Bpmn2Stencil.ASSOCIATION_UNDIRECTED);
    dominantMapping.put(Bpmn2Stencil.PROCESS_PARTICIPANT.getId(), Bpmn2Stencil.ASSOCIATION_UNDIRECTED);
  }

  @Override
  public StencilInfo determineConnectionType(Shape source, Shape target) {

    // Source rules come before target rules: a text annotation wired to a data object gives
    // ASSOCIATION_UNDIRECTED, while a data object wired to a text annotation gives
    // ASSOCIATION_UNIDIRECTIONAL.
    StencilInfo connectionType = dominantMapping.get(source.getStencilId());
    if (connectionType != null) {
      return connectionType;
    }

    connectionType = dominantMapping.get(target.getStencilId());
    if (connectionType != null) {
      return connectionType;
    }

    // Not symmetric: a collapsed pool as source, or any pool as target, gives MESSAGE_FLOW, but an
    // expanded pool as source wired to a task falls through to the default.
    if (isCollapsedPool(source) || isAnyPool(target)) {
      return Bpmn2Stencil.MESSAGE_FLOW;
    }

    return defaultConnectionType;
  }

  @Override
  public void setConnectionType(StencilInfo info) {

    // do nothing

  }

  private boolean isCollapsedPool(Shape shape) {

    // Reference comparison, so this matches only when getStencilInfo returns that very enum
    // constant.
    return shape.getStencilInfo() == Bpmn2Stencil.COLLAPSED_POOL;
  }

  private boolean isAnyPool(Shape shape) {

    return isPool(shape) || isCollapsedPool(shape);
  }

  private boolean isPool(Shape shape) {

    return shape.getStencilInfo() == Bpmn2Stencil.POOL;

  }
}
