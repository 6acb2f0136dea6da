/*
 * Edge creator that can also fill in whichever endpoint is still unset.
 */
package com.zenvolor.diagram.creation;

import com.zenvolor.diagram.model.Shape;

public interface FinalizeEdgeCreator extends EdgeCreator {

    void addMissingShape(Shape shape);
  
}
