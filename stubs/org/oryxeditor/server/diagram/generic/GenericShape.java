// Stand-in for the diagram library's GenericShape interface, written from this project's
// callers.
package org.oryxeditor.server.diagram.generic;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;
import org.oryxeditor.server.diagram.label.LabelSettings;

/**
 * A shape of a diagram: node, edge or the diagram itself. Shapes are ordered by resource id
 * (and creation order for equal ids); equality is identity.
 *
 * @param <S> the shape type
 * @param <D> the diagram type
 */
public interface GenericShape<S extends GenericShape<S, D>, D extends GenericDiagram<S, D>>
		extends Comparable<S> {

	public String getResourceId();

	public void setResourceId(String resourceId);

	public String getStencilId();

	public void setStencilId(String stencilId);

	/**
	 * Returns the diagram's stencil-set namespace followed by the stencil id.
	 */
	public String getQualifiedStencilId();

	/**
	 * Returns the diagram, or null while the shape is detached.
	 */
	public D getDiagram();

	public void setDiagram(D diagram);

	/**
	 * Returns the parent: the diagram for top-level shapes, null for the diagram and for
	 * detached shapes.
	 */
	public S getParent();

	public void setParent(S parent);

	public List<S> getChildShapesReadOnly();

	/**
	 * Replaces the children; null means no children.
	 */
	public void setChildShapes(List<S> childShapes);

	/**
	 * Makes the shape a child of this one and registers it, with its descendants, with this
	 * shape's diagram.
	 */
	public void addChildShape(S child);

	/**
	 * Detaches the child and removes it, with its descendants, from the diagram's shapes.
	 */
	public void removeChildShape(S child);

	/**
	 * Returns the ancestors, nearest first.
	 */
	public List<S> getAncestorShapesReadOnly();

	/**
	 * Returns all shapes below this one, at any depth.
	 */
	public List<S> getDescendantShapesReadOnly();

	public List<S> getIncomingsReadOnly();

	public List<S> getOutgoingsReadOnly();

	public int getNumIncomings();

	public int getNumOutgoings();

	public void removeOutgoingAndUpdateItsIncomings(S outgoing);

	public void removeIncomingAndUpdateItsOutgoings(S incoming);

	/**
	 * Replaces the incomings (null clears them) and updates the outgoings of old and new ones.
	 */
	public void setIncomingsAndUpdateTheirOutgoings(List<S> incomings);

	/**
	 * Replaces the outgoings (null clears them) and updates the incomings of old and new ones.
	 */
	public void setOutgoingsAndUpdateTheirIncomings(List<S> outgoings);

	/**
	 * Returns the bounds, relative to the parent's upper-left corner.
	 */
	public Bounds getBounds();

	public void setBounds(Bounds bounds);

	/**
	 * Returns new bounds in diagram coordinates.
	 */
	public Bounds getAbsoluteBounds();

	public Point getUpperLeft();

	public double getWidth();

	public double getHeight();

	/**
	 * Returns the dockers (never null); the points are the live docker points.
	 */
	public List<Point> getDockersReadOnly();

	public Point getDockerAt(int index);

	public void setDockers(List<Point> dockers);

	/**
	 * Returns the live, mutable list of label settings.
	 */
	public List<LabelSettings> getLabelSettings();

	public LabelSettings getLabelSettingsForReference(String reference);

	public void addLabelSetting(LabelSettings settings);

	public boolean isNode();

	public boolean isEdge();

	/**
	 * Returns all stored properties as strings.
	 */
	public Map<String, String> getPropertiesReadOnly();

	/**
	 * Stores the value under the name, choosing the typed setter by the value's runtime type.
	 */
	public String setProperty(String name, Object value);

	public boolean getPropertyBoolean(String name, boolean dflt);

	/**
	 * Returns the property parsed as a JSON object, or null if it is not one.
	 */
	public JSONObject getPropertyJsonObject(String name);
}
