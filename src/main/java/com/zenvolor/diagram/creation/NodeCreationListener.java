/*
 * Notified about a node before insertion, together with its creator, and after insertion.
 */
package com.zenvolor.diagram.creation;

import com.zenvolor.diagram.model.Node;

public interface NodeCreationListener {

  void nodeInserted(Node node);

  void nodeWillBeInserted(Node node, FluentNodeCreator fluentNodeCreator);

}
