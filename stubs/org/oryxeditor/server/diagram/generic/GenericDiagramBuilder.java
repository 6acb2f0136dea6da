// Stand-in for the diagram library's GenericDiagramBuilder class, written from this project's
// callers.
package org.oryxeditor.server.diagram.generic;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;
import org.oryxeditor.server.diagram.StencilSetReference;
import org.oryxeditor.server.diagram.label.HorizontalAlign;
import org.oryxeditor.server.diagram.label.LabelSettings;
import org.oryxeditor.server.diagram.label.LabelStyle;
import org.oryxeditor.server.diagram.label.VerticalAlign;

/**
 * Reads a diagram from JSON. Every object, the top-level diagram object included, goes through
 * {@link #parseShape}, and every property through {@link #setShapeProperty}; shapes are made by
 * the factory methods. Children and connections are resolved once all shapes exist.
 *
 * @param <S> the shape type
 * @param <D> the diagram type
 * @param <E> the edge type
 * @param <N> the node type
 */
public abstract class GenericDiagramBuilder<S extends GenericShape<S, D>, D extends GenericDiagram<S, D>, E extends GenericEdge<S, D>, N extends GenericNode<S, D>> {

	/** The top-level object of the parse in progress. */
	private JSONObject diagramJson;

	public abstract N createNewNode(String resourceId);

	public abstract E createNewEdge(String resourceId);

	public abstract D createNewDiagram(String resourceId);

	/**
	 * Same as {@code parse(json, null)}.
	 */
	public D parse(JSONObject json) throws JSONException {
		return parse(json, null);
	}

	/**
	 * Builds the complete diagram. A non-null modelURI becomes the diagram's resource id instead
	 * of the one in the JSON.
	 */
	public D parse(JSONObject json, String modelURI) throws JSONException {
		String diagramId = modelURI != null ? modelURI : json.optString("resourceId", null);
		D diagram = createNewDiagram(diagramId);
		JSONObject stencilset = json.optJSONObject("stencilset");
		if (stencilset != null) {
			StencilSetReference ref = new StencilSetReference(stencilset.optString("namespace", null));
			ref.setUrl(stencilset.optString("url", null));
			diagram.setStencilsetRef(ref);
		}

		Map<String, String> targetMap = new LinkedHashMap<String, String>();
		Map<String, List<String>> outgoingMap = new LinkedHashMap<String, List<String>>();
		Map<String, List<String>> childMap = new LinkedHashMap<String, List<String>>();
		Map<String, S> shapes = new HashMap<String, S>();
		diagramJson = json;
		try {
			parseTree(diagramId, json, diagram, targetMap, outgoingMap, childMap, shapes);
		} finally {
			diagramJson = null;
		}

		for (Map.Entry<String, List<String>> e : childMap.entrySet()) {
			S parent = shapes.get(e.getKey());
			for (String childId : e.getValue()) {
				S child = shapes.get(childId);
				if (parent != null && child != null) {
					parent.addChildShape(child);
				}
			}
		}
		for (Map.Entry<String, String> e : targetMap.entrySet()) {
			S edge = shapes.get(e.getKey());
			S target = shapes.get(e.getValue());
			if (edge instanceof GenericEdge && target != null) {
				asEdge(edge).connectToATarget(target);
			}
		}
		for (Map.Entry<String, List<String>> e : outgoingMap.entrySet()) {
			S shape = shapes.get(e.getKey());
			if (shape == null) {
				continue;
			}
			for (String outId : e.getValue()) {
				S out = shapes.get(outId);
				if (out != null) {
					connect(shape, out);
				}
			}
		}
		return diagram;
	}

	/**
	 * Links a shape to one of its outgoings: an edge gets it as target, an edge listed by a
	 * node gets the node as source, anything else is a plain outgoing/incoming link.
	 */
	private void connect(S shape, S out) {
		if (shape instanceof GenericEdge) {
			GenericEdge<S, D> edge = asEdge(shape);
			if (edge.getTarget() == out) {
				return;
			}
			if (edge.getTarget() == null) {
				edge.connectToATarget(out);
				return;
			}
		} else if (out instanceof GenericEdge) {
			GenericEdge<S, D> edge = asEdge(out);
			if (edge.getSource() == shape) {
				return;
			}
			if (edge.getSource() == null) {
				edge.connectToASource(shape);
				return;
			}
		}
		GenericShapeImpl.impl(shape).linkOutgoing(out);
		GenericShapeImpl.impl(out).linkIncoming(shape);
	}

	@SuppressWarnings("unchecked")
	private GenericEdge<S, D> asEdge(S shape) {
		return (GenericEdge<S, D>) shape;
	}

	private void parseTree(String resourceId, JSONObject json, D diagram, Map<String, String> targetMap,
			Map<String, List<String>> outgoingMap, Map<String, List<String>> childMap, Map<String, S> shapes)
			throws JSONException {
		shapes.put(resourceId, parseShape(resourceId, json, diagram, targetMap, outgoingMap, childMap));
		JSONArray children = json.optJSONArray("childShapes");
		if (children != null) {
			for (int i = 0; i < children.length(); i++) {
				JSONObject child = children.optJSONObject(i);
				if (child != null) {
					parseTree(child.optString("resourceId", null), child, diagram, targetMap, outgoingMap, childMap,
							shapes);
				}
			}
		}
	}

	/**
	 * Returns the stencil-set namespace of the diagram JSON, or null.
	 */
	protected String parseStencilsetNamespaceInternal(JSONObject json) throws JSONException {
		JSONObject stencilset = json.optJSONObject("stencilset");
		return stencilset == null ? null : stencilset.optString("namespace", null);
	}

	/**
	 * Creates one shape (or takes the diagram, for the top-level object), fills it from the JSON
	 * and records its target, outgoing and child ids under its resource id.
	 */
	@SuppressWarnings("unchecked")
	protected S parseShape(String resourceId, JSONObject jsonShape, D diagram, Map<String, String> targetMap,
			Map<String, List<String>> outgoingMap, Map<String, List<String>> childMap) throws JSONException {
		S shape;
		JSONArray dockers = jsonShape.optJSONArray("dockers");
		if (jsonShape == diagramJson) {
			shape = (S) diagram;
		} else if (jsonShape.has("target") || (dockers != null && dockers.length() >= 2)) {
			shape = (S) createNewEdge(resourceId);
		} else {
			shape = (S) createNewNode(resourceId);
		}

		JSONObject stencil = jsonShape.optJSONObject("stencil");
		if (stencil != null && stencil.has("id")) {
			shape.setStencilId(stencil.optString("id", null));
		}

		JSONObject properties = jsonShape.optJSONObject("properties");
		if (properties != null) {
			for (Iterator<?> it = properties.keys(); it.hasNext();) {
				String key = (String) it.next();
				setShapeProperty(shape, key, properties.get(key));
			}
		}

		JSONObject bounds = jsonShape.optJSONObject("bounds");
		if (bounds != null) {
			shape.setBounds(new Bounds(parsePoint(bounds.optJSONObject("upperLeft")),
					parsePoint(bounds.optJSONObject("lowerRight"))));
		}

		if (dockers != null) {
			List<Point> points = new ArrayList<Point>();
			for (int i = 0; i < dockers.length(); i++) {
				points.add(parsePoint(dockers.optJSONObject(i)));
			}
			// Assigned directly: the bounds read above must not be recomputed.
			GenericShapeImpl.impl(shape).dockers = points;
		}

		JSONArray labels = jsonShape.optJSONArray("labels");
		if (labels != null) {
			for (int i = 0; i < labels.length(); i++) {
				JSONObject label = labels.optJSONObject(i);
				if (label != null) {
					shape.addLabelSetting(parseLabelSettings(label));
				}
			}
		}

		JSONObject target = jsonShape.optJSONObject("target");
		if (target != null && target.has("resourceId")) {
			targetMap.put(resourceId, target.optString("resourceId", null));
		}
		outgoingMap.put(resourceId, parseIds(jsonShape.optJSONArray("outgoing")));
		childMap.put(resourceId, parseIds(jsonShape.optJSONArray("childShapes")));
		return shape;
	}

	/**
	 * Stores a raw JSON property value (String, Number, Boolean, JSONObject, JSONArray or JSON
	 * null) on the shape.
	 */
	protected void setShapeProperty(S shape, String key, Object value) throws JSONException {
		shape.setProperty(key, value == JSONObject.NULL ? null : value);
	}

	/**
	 * Ids from an array of plain id strings or of objects with a "resourceId".
	 */
	private static List<String> parseIds(JSONArray array) {
		List<String> ids = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				String id = o != null ? o.optString("resourceId", null) : array.optString(i, null);
				if (id != null) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	private static Point parsePoint(JSONObject json) {
		if (json == null) {
			return new Point(0, 0);
		}
		return new Point(json.optDouble("x", 0), json.optDouble("y", 0));
	}

	private static LabelSettings parseLabelSettings(JSONObject json) {
		LabelSettings settings = new LabelSettings();
		settings.setReference(json.optString("ref", null));
		if (json.has("x") && json.has("y")) {
			settings.setPosition(parsePoint(json));
		}
		String align = json.optString("align", null);
		if (align != null) {
			settings.setAlignHorizontal(HorizontalAlign.valueOf(align.toUpperCase(Locale.ROOT)));
		}
		String valign = json.optString("valign", null);
		if (valign != null) {
			settings.setAlignVertical(VerticalAlign.valueOf(valign.toUpperCase(Locale.ROOT)));
		}
		JSONObject styles = json.optJSONObject("styles");
		if (styles != null) {
			LabelStyle style = new LabelStyle();
			if (styles.has("bold")) {
				style.setBold(styles.optBoolean("bold"));
			}
			if (styles.has("italic")) {
				style.setItalic(styles.optBoolean("italic"));
			}
			String size = styles.optString("size", null);
			if (size != null) {
				style.setFontSize(Double.valueOf(size.replace("px", "").trim()));
			}
			String fill = styles.optString("fill", null);
			if (fill != null) {
				style.setFill(Color.decode(fill));
			}
			settings.setStyle(style);
		}
		return settings;
	}
}
