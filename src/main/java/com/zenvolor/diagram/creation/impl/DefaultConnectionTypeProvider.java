/*
 * Connection type provider that ignores source and target and returns the last stencil passed to
 * setConnectionType for every pair.
 */
package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.creation.ConnectionTypeProvider;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

public class DefaultConnectionTypeProvider implements ConnectionTypeProvider {

  private StencilInfo stencilInfo;

  /**
   * Null until setConnectionType has been called, because the field has no initial value.
   */
  @Override
  public StencilInfo determineConnectionType(Shape source, Shape target) {
    return stencilInfo;
  }

  @Override
  public void setConnectionType(StencilInfo connectionType) {
    this.stencilInfo = connectionType;
  }

}
