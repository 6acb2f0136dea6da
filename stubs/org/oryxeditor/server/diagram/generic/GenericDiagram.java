// Stand-in for the diagram library's GenericDiagram class, written from this project's callers.
package org.oryxeditor.server.diagram.generic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.oryxeditor.server.diagram.StencilSetReference;

/**
 * A diagram: the root shape, which also keeps the set of all shapes in it.
 *
 * @param <S> the shape type
 * @param <D> the diagram type
 */
public class GenericDiagram<S extends GenericShape<S, D>, D extends GenericDiagram<S, D>>
		extends GenericShapeImpl<S, D> {

	private StencilSetReference stencilsetRef;
	private String systemId;
	private final List<S> allShapes = new ArrayList<S>();
	private final Set<S> allShapesSet = Collections.newSetFromMap(new IdentityHashMap<S, Boolean>());

	/**
	 * Only assigns fields; stencil id and reference may be null.
	 */
	public GenericDiagram(String resourceId, String stencilId, StencilSetReference stencilsetRef) {
		super(resourceId, stencilId);
		this.stencilsetRef = stencilsetRef;
	}

	@Override
	public boolean isNode() {
		return false;
	}

	@Override
	public boolean isEdge() {
		return false;
	}

	/**
	 * A diagram is its own diagram.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public D getDiagram() {
		return (D) this;
	}

	/**
	 * No-op: a diagram is always its own diagram.
	 */
	@Override
	public void setDiagram(D diagram) {
	}

	/**
	 * Registers a shape that joined this diagram. Every shape added anywhere in the tree passes
	 * through here.
	 */
	protected void addToAllShapes(S shape) {
		if (allShapesSet.add(shape)) {
			allShapes.add(shape);
		}
	}

	void removeFromAllShapes(S shape) {
		if (allShapesSet.remove(shape)) {
			allShapes.remove(shape);
		}
	}

	/**
	 * Returns all shapes at every depth, without the diagram.
	 */
	public List<S> getAllShapesReadOnly() {
		return Collections.unmodifiableList(new ArrayList<S>(allShapes));
	}

	/**
	 * Returns the diagram followed by all its shapes.
	 */
	public List<S> getAllShapesIncludingDiagramReadOnly() {
		List<S> result = new ArrayList<S>(allShapes.size() + 1);
		result.add(self());
		result.addAll(allShapes);
		return Collections.unmodifiableList(result);
	}

	public int getNumChildShapes() {
		return getChildShapesReadOnly().size();
	}

	/**
	 * Returns the shape with that resource id, or null.
	 */
	public S getShapeById(String id) {
		for (S shape : allShapes) {
			if (id == null ? shape.getResourceId() == null : id.equals(shape.getResourceId())) {
				return shape;
			}
		}
		return null;
	}

	/**
	 * Returns the stencil set reference, which may be null.
	 */
	public StencilSetReference getStencilsetRef() {
		return stencilsetRef;
	}

	public void setStencilsetRef(StencilSetReference stencilsetRef) {
		this.stencilsetRef = stencilsetRef;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}
}
