package com.zenvolor.diagram.creation;

/**
 * Helper interface for positioning the label of nodes.
 *
 */
public interface LabelPositioner<ReturnType> {

  /**
   * Each side choice returns the ReturnType builder, which ends label positioning.
   */
  ReturnType top();
  ReturnType bottom();
  ReturnType left();
  ReturnType right();
  
}
