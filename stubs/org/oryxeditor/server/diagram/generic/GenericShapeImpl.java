// Stand-in for the diagram library's generic shape implementation, written from this project's
// callers. Shared base of GenericNode, GenericEdge and GenericDiagram.
package org.oryxeditor.server.diagram.generic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.ComplexProperty;
import org.oryxeditor.server.diagram.Point;
import org.oryxeditor.server.diagram.label.LabelSettings;

/**
 * Shape state shared by nodes, edges and diagrams: id, stencil id, string properties, bounds,
 * tree links, graph links, dockers and label settings.
 *
 * @param <S> the shape type
 * @param <D> the diagram type
 */
public abstract class GenericShapeImpl<S extends GenericShape<S, D>, D extends GenericDiagram<S, D>>
		implements GenericShape<S, D> {

	private static final AtomicLong CREATION_COUNTER = new AtomicLong();

	/** Tie-breaker for the natural ordering of shapes with equal resource ids. */
	private final long creationNumber = CREATION_COUNTER.incrementAndGet();

	private String resourceId;
	private String stencilId;
	private final Map<String, String> properties = new LinkedHashMap<String, String>();
	private Bounds bounds = new Bounds(new Point(0, 0), new Point(0, 0));
	private S parent;
	private D diagram;
	private final List<S> childShapes = new ArrayList<S>();
	private final List<S> incomings = new ArrayList<S>();
	private final List<S> outgoings = new ArrayList<S>();
	/** Package-visible so the builder can read dockers without side effects. */
	List<Point> dockers = new ArrayList<Point>();
	private final List<LabelSettings> labelSettings = new ArrayList<LabelSettings>();

	/**
	 * Only assigns fields; calls nothing a subclass may override.
	 */
	protected GenericShapeImpl(String resourceId, String stencilId) {
		this.resourceId = resourceId;
		this.stencilId = stencilId;
	}

	@SuppressWarnings("unchecked")
	S self() {
		return (S) this;
	}

	@SuppressWarnings("unchecked")
	static <S extends GenericShape<S, D>, D extends GenericDiagram<S, D>> GenericShapeImpl<S, D> impl(S shape) {
		return (GenericShapeImpl<S, D>) shape;
	}

	// ------------------------------------------------------------------ identity

	@Override
	public String getResourceId() {
		return resourceId;
	}

	@Override
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public String getStencilId() {
		return stencilId;
	}

	@Override
	public void setStencilId(String stencilId) {
		this.stencilId = stencilId;
	}

	@Override
	public String getQualifiedStencilId() {
		if (stencilId == null) {
			return null;
		}
		D d = getDiagram();
		String namespace = (d == null || d.getStencilsetRef() == null) ? null : d.getStencilsetRef().getNamespace();
		return namespace == null ? stencilId : namespace + stencilId;
	}

	/**
	 * Orders by resource id (null first), then by creation, so that only the same instance
	 * compares as equal.
	 */
	@Override
	public int compareTo(S other) {
		if (other == this) {
			return 0;
		}
		String otherId = other.getResourceId();
		if (resourceId != null && otherId != null) {
			int c = resourceId.compareTo(otherId);
			if (c != 0) {
				return c;
			}
		} else if (resourceId != otherId) {
			return resourceId == null ? -1 : 1;
		}
		return Long.compare(creationNumber, impl(other).creationNumber);
	}

	// ------------------------------------------------------------------ tree

	@Override
	public D getDiagram() {
		return diagram;
	}

	@Override
	public void setDiagram(D diagram) {
		this.diagram = diagram;
	}

	@Override
	public S getParent() {
		return parent;
	}

	@Override
	public void setParent(S parent) {
		this.parent = parent;
	}

	@Override
	public List<S> getChildShapesReadOnly() {
		return Collections.unmodifiableList(new ArrayList<S>(childShapes));
	}

	@Override
	public void setChildShapes(List<S> newChildShapes) {
		childShapes.clear();
		if (newChildShapes != null) {
			for (S child : newChildShapes) {
				addChildShape(child);
			}
		}
	}

	@Override
	public void addChildShape(S child) {
		S oldParent = child.getParent();
		if (oldParent != null) {
			oldParent.removeChildShape(child);
		}
		childShapes.add(child);
		child.setParent(self());
		D d = getDiagram();
		if (d != null) {
			// The diagram is set first, so the shape's qualified stencil id is known when the
			// diagram registers it.
			List<S> subtree = new ArrayList<S>();
			subtree.add(child);
			subtree.addAll(child.getDescendantShapesReadOnly());
			for (S s : subtree) {
				s.setDiagram(d);
				d.addToAllShapes(s);
			}
		}
	}

	@Override
	public void removeChildShape(S child) {
		childShapes.remove(child);
		if (child.getParent() == this) {
			child.setParent(null);
		}
		D d = getDiagram();
		if (d != null) {
			d.removeFromAllShapes(child);
			for (S s : child.getDescendantShapesReadOnly()) {
				d.removeFromAllShapes(s);
			}
		}
	}

	@Override
	public List<S> getAncestorShapesReadOnly() {
		List<S> result = new ArrayList<S>();
		for (S p = getParent(); p != null; p = p.getParent()) {
			result.add(p);
		}
		return Collections.unmodifiableList(result);
	}

	@Override
	public List<S> getDescendantShapesReadOnly() {
		List<S> result = new ArrayList<S>();
		for (S child : childShapes) {
			result.add(child);
			result.addAll(child.getDescendantShapesReadOnly());
		}
		return Collections.unmodifiableList(result);
	}

	// ------------------------------------------------------------------ graph

	@Override
	public List<S> getIncomingsReadOnly() {
		return Collections.unmodifiableList(new ArrayList<S>(incomings));
	}

	@Override
	public List<S> getOutgoingsReadOnly() {
		return Collections.unmodifiableList(new ArrayList<S>(outgoings));
	}

	@Override
	public int getNumIncomings() {
		return incomings.size();
	}

	@Override
	public int getNumOutgoings() {
		return outgoings.size();
	}

	void linkIncoming(S shape) {
		if (!incomings.contains(shape)) {
			incomings.add(shape);
		}
	}

	void unlinkIncoming(S shape) {
		incomings.remove(shape);
	}

	void linkOutgoing(S shape) {
		if (!outgoings.contains(shape)) {
			outgoings.add(shape);
		}
	}

	void unlinkOutgoing(S shape) {
		outgoings.remove(shape);
	}

	@Override
	public void removeOutgoingAndUpdateItsIncomings(S outgoing) {
		unlinkOutgoing(outgoing);
		if (outgoing != null) {
			impl(outgoing).unlinkIncoming(self());
		}
	}

	@Override
	public void removeIncomingAndUpdateItsOutgoings(S incoming) {
		unlinkIncoming(incoming);
		if (incoming != null) {
			impl(incoming).unlinkOutgoing(self());
		}
	}

	@Override
	public void setIncomingsAndUpdateTheirOutgoings(List<S> newIncomings) {
		for (S old : new ArrayList<S>(incomings)) {
			removeIncomingAndUpdateItsOutgoings(old);
		}
		if (newIncomings != null) {
			for (S s : newIncomings) {
				linkIncoming(s);
				impl(s).linkOutgoing(self());
			}
		}
	}

	@Override
	public void setOutgoingsAndUpdateTheirIncomings(List<S> newOutgoings) {
		for (S old : new ArrayList<S>(outgoings)) {
			removeOutgoingAndUpdateItsIncomings(old);
		}
		if (newOutgoings != null) {
			for (S s : newOutgoings) {
				linkOutgoing(s);
				impl(s).linkIncoming(self());
			}
		}
	}

	// ------------------------------------------------------------------ geometry

	@Override
	public Bounds getBounds() {
		return bounds;
	}

	@Override
	public void setBounds(Bounds bounds) {
		this.bounds = bounds;
	}

	@Override
	public Bounds getAbsoluteBounds() {
		Bounds abs = new Bounds(bounds.getUpperLeft(), bounds.getLowerRight());
		abs.moveBy(getParentOffset());
		return abs;
	}

	/**
	 * The absolute upper-left corner of the parent; the diagram is the coordinate origin.
	 */
	Point getParentOffset() {
		S p = getParent();
		if (p == null || p instanceof GenericDiagram) {
			return new Point(0, 0);
		}
		return p.getAbsoluteBounds().getUpperLeft();
	}

	@Override
	public Point getUpperLeft() {
		return bounds.getUpperLeft();
	}

	@Override
	public double getWidth() {
		return bounds.getWidth();
	}

	@Override
	public double getHeight() {
		return bounds.getHeight();
	}

	@Override
	public List<Point> getDockersReadOnly() {
		return Collections.unmodifiableList(dockers);
	}

	@Override
	public Point getDockerAt(int index) {
		return dockers.get(index);
	}

	@Override
	public void setDockers(List<Point> newDockers) {
		dockers = newDockers == null ? new ArrayList<Point>() : new ArrayList<Point>(newDockers);
	}

	// ------------------------------------------------------------------ labels

	@Override
	public List<LabelSettings> getLabelSettings() {
		return labelSettings;
	}

	@Override
	public LabelSettings getLabelSettingsForReference(String reference) {
		for (LabelSettings settings : labelSettings) {
			if (reference == null ? settings.getReference() == null : reference.equals(settings.getReference())) {
				return settings;
			}
		}
		return null;
	}

	@Override
	public void addLabelSetting(LabelSettings settings) {
		labelSettings.add(settings);
	}

	// ------------------------------------------------------------------ properties

	/**
	 * Returns the stored value or null.
	 */
	public String getProperty(String name) {
		return properties.get(name);
	}

	public Map<String, String> getPropertiesReadOnly() {
		return Collections.unmodifiableMap(properties);
	}

	public Set<String> getPropertyNames() {
		return Collections.unmodifiableSet(properties.keySet());
	}

	/**
	 * Replaces all properties.
	 */
	public void setProperties(Map<String, String> newProperties) {
		properties.clear();
		if (newProperties != null) {
			properties.putAll(newProperties);
		}
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	public String removeProperty(String name) {
		return properties.remove(name);
	}

	/**
	 * Returns the stored value as it is kept (a string).
	 */
	public Object getPropertyObject(String name) {
		return properties.get(name);
	}

	/**
	 * Stores the value and returns the previous one.
	 */
	public String setProperty(String name, String value) {
		return properties.put(name, value);
	}

	public String setProperty(String name, int value) {
		return properties.put(name, String.valueOf(value));
	}

	public String setProperty(String name, long value) {
		return properties.put(name, String.valueOf(value));
	}

	public String setProperty(String name, float value) {
		return properties.put(name, String.valueOf(value));
	}

	public String setProperty(String name, double value) {
		return properties.put(name, String.valueOf(value));
	}

	public String setProperty(String name, boolean value) {
		return properties.put(name, String.valueOf(value));
	}

	/**
	 * Stores the object as its JSON text.
	 */
	public String setProperty(String name, JSONObject value) {
		return properties.put(name, value == null ? null : value.toString());
	}

	/**
	 * Stores the array as its JSON text.
	 */
	public String setProperty(String name, JSONArray value) {
		return properties.put(name, value == null ? null : value.toString());
	}

	public String setProperty(String name, ComplexProperty value) {
		return properties.put(name, value == null ? null : value.toString());
	}

	@Override
	public String setProperty(String name, Object value) {
		if (value == null || value instanceof String) {
			return setProperty(name, (String) value);
		} else if (value instanceof Integer) {
			return setProperty(name, ((Integer) value).intValue());
		} else if (value instanceof Long) {
			return setProperty(name, ((Long) value).longValue());
		} else if (value instanceof Float) {
			return setProperty(name, ((Float) value).floatValue());
		} else if (value instanceof Double) {
			return setProperty(name, ((Double) value).doubleValue());
		} else if (value instanceof Boolean) {
			return setProperty(name, ((Boolean) value).booleanValue());
		} else if (value instanceof JSONObject) {
			return setProperty(name, (JSONObject) value);
		} else if (value instanceof JSONArray) {
			return setProperty(name, (JSONArray) value);
		} else if (value instanceof ComplexProperty) {
			return setProperty(name, (ComplexProperty) value);
		}
		return setProperty(name, value.toString());
	}

	@Override
	public boolean getPropertyBoolean(String name, boolean dflt) {
		String value = getProperty(name);
		return value == null ? dflt : Boolean.parseBoolean(value.trim());
	}

	@Override
	public JSONObject getPropertyJsonObject(String name) {
		String value = getProperty(name);
		if (value == null) {
			return null;
		}
		try {
			return new JSONObject(value);
		} catch (JSONException e) {
			return null;
		}
	}
}
