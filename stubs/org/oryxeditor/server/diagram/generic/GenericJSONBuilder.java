// Stand-in for the diagram library's GenericJSONBuilder class, written from this project's
// callers.
package org.oryxeditor.server.diagram.generic;

import java.awt.Color;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;
import org.oryxeditor.server.diagram.StencilSetReference;
import org.oryxeditor.server.diagram.label.LabelSettings;
import org.oryxeditor.server.diagram.label.LabelStyle;

/**
 * Writes a diagram as JSON. The diagram and every shape below it go through
 * {@link #parseShape(GenericShape)}, so subclasses can add keys to each of them.
 */
public class GenericJSONBuilder {

	/**
	 * Builds the JSON of the whole diagram.
	 */
	protected <S extends GenericShape<S, D>, D extends GenericDiagram<S, D>> JSONObject parseModelInternal(
			GenericDiagram<S, D> model) throws JSONException {
		@SuppressWarnings("unchecked")
		S diagramShape = (S) model;
		JSONObject json = parseShape(diagramShape);
		StencilSetReference ref = model.getStencilsetRef();
		if (ref != null) {
			JSONObject stencilset = new JSONObject();
			stencilset.put("url", ref.getUrl());
			stencilset.put("namespace", ref.getNamespace());
			json.put("stencilset", stencilset);
		}
		return json;
	}

	/**
	 * Builds the JSON of one shape, with its child shapes (each through this method).
	 */
	protected <S extends GenericShape<S, ?>> JSONObject parseShape(S shape) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("resourceId", shape.getResourceId());
		if (shape.getStencilId() != null) {
			json.put("stencil", new JSONObject().put("id", shape.getStencilId()));
		}

		JSONObject properties = new JSONObject();
		for (Map.Entry<String, String> e : shape.getPropertiesReadOnly().entrySet()) {
			properties.put(e.getKey(), toJsonValue(e.getValue()));
		}
		json.put("properties", properties);

		JSONArray children = new JSONArray();
		for (S child : shape.getChildShapesReadOnly()) {
			children.put(parseShape(child));
		}
		json.put("childShapes", children);

		JSONArray outgoing = new JSONArray();
		for (S out : shape.getOutgoingsReadOnly()) {
			outgoing.put(out.getResourceId());
		}
		json.put("outgoing", outgoing);

		if (shape instanceof GenericEdge) {
			GenericShape<?, ?> target = ((GenericEdge<?, ?>) shape).getTarget();
			if (target != null) {
				json.put("target", new JSONObject().put("resourceId", target.getResourceId()));
			}
		}

		json.put("bounds", parseBounds(shape.getBounds()));

		if (shape.isEdge() || !shape.getDockersReadOnly().isEmpty()) {
			JSONArray dockers = new JSONArray();
			for (Point p : shape.getDockersReadOnly()) {
				JSONObject docker = new JSONObject();
				putPointCoordinates(p, docker, false);
				dockers.put(docker);
			}
			json.put("dockers", dockers);
		}

		if (!shape.getLabelSettings().isEmpty()) {
			JSONArray labels = new JSONArray();
			for (LabelSettings settings : shape.getLabelSettings()) {
				labels.put(parseLabelSettings(settings));
			}
			json.put("labels", labels);
		}
		return json;
	}

	/**
	 * Writes "x" and "y" of the point into the target. The flag is not interpreted by this
	 * stand-in (no caller shows its meaning).
	 */
	protected static void putPointCoordinates(Point p, JSONObject target, boolean flag) throws JSONException {
		target.put("x", p.getX().doubleValue());
		target.put("y", p.getY().doubleValue());
	}

	/**
	 * A stored value that is JSON object or array text is written as that JSON value again;
	 * anything else as a string (null as JSON null).
	 */
	private static Object toJsonValue(String value) {
		if (value == null) {
			return JSONObject.NULL;
		}
		String trimmed = value.trim();
		try {
			if (trimmed.startsWith("{")) {
				return new JSONObject(trimmed);
			}
			if (trimmed.startsWith("[")) {
				return new JSONArray(trimmed);
			}
		} catch (JSONException e) {
			// plain text that merely starts with a bracket
		}
		return value;
	}

	private static JSONObject parseBounds(Bounds bounds) throws JSONException {
		JSONObject upperLeft = new JSONObject();
		putPointCoordinates(bounds.getUpperLeft(), upperLeft, false);
		JSONObject lowerRight = new JSONObject();
		putPointCoordinates(bounds.getLowerRight(), lowerRight, false);
		JSONObject json = new JSONObject();
		json.put("upperLeft", upperLeft);
		json.put("lowerRight", lowerRight);
		return json;
	}

	private static JSONObject parseLabelSettings(LabelSettings settings) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ref", settings.getReference());
		if (settings.getPosition() != null) {
			putPointCoordinates(settings.getPosition(), json, false);
		}
		if (settings.getAlignHorizontal() != null) {
			json.put("align", settings.getAlignHorizontal().name().toLowerCase(Locale.ROOT));
		}
		if (settings.getAlignVertical() != null) {
			json.put("valign", settings.getAlignVertical().name().toLowerCase(Locale.ROOT));
		}
		LabelStyle style = settings.getStyle();
		if (style != null && !style.isEmpty()) {
			JSONObject styles = new JSONObject();
			if (style.getBold() != null) {
				styles.put("bold", style.getBold().booleanValue());
			}
			if (style.getItalic() != null) {
				styles.put("italic", style.getItalic().booleanValue());
			}
			if (style.getFontSize() != null) {
				styles.put("size", style.getFontSize().doubleValue());
			}
			Color fill = style.getFill();
			if (fill != null) {
				styles.put("fill", String.format("#%02x%02x%02x", fill.getRed(), fill.getGreen(), fill.getBlue()));
			}
			json.put("styles", styles);
		}
		return json;
	}
}
