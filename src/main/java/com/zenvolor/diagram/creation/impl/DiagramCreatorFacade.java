package com.zenvolor.diagram.creation.impl;

/**
 * Has no methods; implementing it only tags a class as a diagram creator facade.
 */
public interface DiagramCreatorFacade {
  // extended interface only for marker purpose
}
