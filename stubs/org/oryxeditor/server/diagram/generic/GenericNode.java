// Stand-in for the diagram library's GenericNode class, written from this project's callers.
package org.oryxeditor.server.diagram.generic;

/**
 * A node of a diagram.
 *
 * @param <S> the shape type
 * @param <D> the diagram type
 */
public class GenericNode<S extends GenericShape<S, D>, D extends GenericDiagram<S, D>>
		extends GenericShapeImpl<S, D> {

	/**
	 * Creates a detached node with empty bounds at the origin.
	 */
	public GenericNode(String resourceId, String stencilId) {
		super(resourceId, stencilId);
	}

	@Override
	public boolean isNode() {
		return true;
	}

	@Override
	public boolean isEdge() {
		return false;
	}
}
