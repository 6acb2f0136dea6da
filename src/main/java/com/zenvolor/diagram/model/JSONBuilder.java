package com.zenvolor.diagram.model;

import com.zenvolor.diagram.DiagramConstants;
import com.zenvolor.util.LocaleUtil;
import com.zenvolor.util.json.JSONUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.oryxeditor.server.diagram.Point;
import org.oryxeditor.server.diagram.generic.GenericDiagram;
import org.oryxeditor.server.diagram.generic.GenericJSONBuilder;
import org.oryxeditor.server.diagram.generic.GenericShape;

/**
 * Json builder that additionally writes formats, layers, glossary links and
 * label dirty states.
 */
public class JSONBuilder extends GenericJSONBuilder {

	/**
	 * Parse the given model to a string.
	 * 
	 * @param model
	 *            the model to parse
	 * @return the parsed model
	 * @throws JSONException
	 */
	public static String parseModeltoString(Diagram model) throws JSONException {
		// Builds a fresh builder per call, so diagram extras come from the overridden
		// parseModelInternal below.
		return JSONBuilder.parseModel(model).toString();
	}

	/**
	 * Parse the given model to JSON.
	 * 
	 * @param model
	 *            the model to parse
	 * @return the parsed model
	 * @throws JSONException
	 */
	public static JSONObject parseModel(Diagram model) throws JSONException {
		return new JSONBuilder().parseModelInternal(model);
	}
	
	/**
	 * Single-shape entry point; Shape instances get the same extra keys as shapes inside a whole
	 * model.
	 */
	public static JSONObject parseShapeToJson(Shape shape) throws JSONException {
		return new JSONBuilder().parseShape(shape);
	}

	/**
	 * Parse the model and then add formats, offset, language, default formats
	 * and glossary link revisions.
	 * 
	 * @param model
	 *            the model to parse
	 * @return parsed model
	 * @throws JSONException
	 */
	@Override
	protected  <S extends GenericShape<S, D>, D extends GenericDiagram<S, D>>JSONObject parseModelInternal(GenericDiagram<S, D> model)
	throws JSONException {
		// The base JSON is built first and the extra keys are added to it afterwards. A
		// GenericDiagram that is not a Diagram gets only the base keys.
		final JSONObject json = super.parseModelInternal(model);
		if (model instanceof Diagram){
			Diagram zenvolorDiagram = (Diagram) model;
			// "formats" is always written, as an empty object when the diagram has none. The keys
			// below are left out entirely when there is nothing to write.
			json.put("formats", parseFormats(zenvolorDiagram.getFormats()));
			if (zenvolorDiagram.getOffset() != null)
				json.put("offset", parseOffset(zenvolorDiagram.getOffset()));
			String language = LocaleUtil.getLocaleString(zenvolorDiagram.getDefaultLanguage());
			if (language != null)
				json.put("language", language);
			if (zenvolorDiagram.hasDefaultFormats())
				json.put("defaultFormats", parseDefaultFormats(zenvolorDiagram));
			if (!zenvolorDiagram.getGlossaryItemRevisionsMap().isEmpty()){
				json.put("glossaryLinkRevisions", parseGlossaryLinkRevisionsMap(zenvolorDiagram));
			}
		}
		return json;
	}

	/**
	 * Copies each key/value pair one to one into a plain JSON object.
	 */
	private JSONObject parseGlossaryLinkRevisionsMap(Diagram zenvolorDiagram) throws JSONException {
		JSONObject map = new JSONObject();
		for (Entry<String, String> e : zenvolorDiagram.getGlossaryItemRevisionsMap().entrySet()){
			map.put(e.getKey(), e.getValue());
		}
		return map;
	}

	/**
	 * Parse offset and return a JsonObject.
	 * 
	 * @param offset
	 *            the offset to parse
	 * @return parsed offset
	 * @throws JSONException
	 */
	public static JSONObject parseOffset(Point offset) throws JSONException {
		JSONObject result = new JSONObject();
		putPointCoordinates(offset, result, false);
		return result;
	}

	/**
	 * 
	 * Add formats, layers, glossary links and label dirty states to a shape
	 * 
	 * @param childShape
	 *            the node to parse
	 * @return the parsed node
	 * @throws JSONException
	 */
	@Override
	protected <S extends GenericShape<S, ?>> JSONObject parseShape(S childShape) throws JSONException {
		// Same pattern as for models. For any Shape, all four keys are written even when empty, so
		// readers can rely on them being present.
		final JSONObject jsonShape = super.parseShape(childShape);
			if (childShape instanceof Shape){
				jsonShape.put("formats", parseFormats(((Shape) childShape).getFormats()));
				jsonShape.put("layers", parseLayers(((Shape) childShape).getLayersReadOnly()));
				jsonShape.put("glossaryLinks", parseGlossaryLinks((Shape) childShape));
				jsonShape.put("labelDirtyStates", parseLabelDirtyStates((Shape) childShape));
			}
		return jsonShape;

	}

	private JSONObject parseLabelDirtyStates(Shape childShape) throws JSONException {
		JSONObject states = new JSONObject();
		for (Entry<Locale, LabelDirtyState> e : childShape.getLabelDirtyStatesInternal().entrySet()){
			String	loc = null;
			// A null locale and NON_MULTILANG_LOCALE both map to the key "none", so if both are
			// present one entry overwrites the other.
			if (e.getKey() == null || e.getKey().equals(DiagramConstants.NON_MULTILANG_LOCALE))
				loc = "none";
			else
				loc = LocaleUtil.getLocaleString(e.getKey());
			states.put(loc, e.getValue());
		}
		return states;
	}

	private JSONObject parseGlossaryLinks(Shape childShape) throws JSONException {
		JSONObject links = new JSONObject();
		for (Entry<String, List<String>> e : childShape.getInternalGlossaryLinksMap().entrySet()){
			links.put(e.getKey(), e.getValue());
		}
		return links;
	}

	private static JSONArray parseLayers(Set<String> layersReadOnly) {
		return new JSONArray(layersReadOnly);
	}

	/**
	 * 
	 * @param formats
	 * @return After parsing the format as a json object
	 * @throws JSONException
	 */
	private static JSONObject parseFormats(Map<String, Format> formats) throws JSONException {
		// A null map yields {}. An entry with a null Format is skipped, so its key is missing from
		// the result rather than mapped to an empty array.
		if (null == formats)
			return new JSONObject();
		JSONObject formatsObject = new JSONObject();
		for (Entry<String, Format> entry : formats.entrySet()) {
			if (entry.getValue() == null)
				continue;
			JSONArray formatValues = new JSONArray();
			// Each key maps to an array holding each item's own toJSON() output, in
			// getFormatItems() order.
			for (FormatItem formatItem : entry.getValue().getFormatItems()) {
				formatValues.put(formatItem.toJSON());
			}
			formatsObject.put(entry.getKey(), formatValues);
		}
		return formatsObject;
	}
	
	/**
	 * Parse default formats.
	 * 
	 * @param model the model to parse the default formats.
	 * @return parsed default formats.
	 * @throws JSONException
	 */
	private JSONArray parseDefaultFormats(Diagram model) throws JSONException{
		// Produces one object per stencil, e.g. {"roles":["<stencil>"], <attr>:<value>, ...}.
		// "roles" always holds exactly one stencil.
		JSONArray resultArray = new JSONArray();
		// for each stencil
		for (DefaultFormatsPerStencil dfs : model.getDefaultFormats().values()){
			JSONObject dfJSON = new JSONObject();
			
			JSONArray stencilArray = new JSONArray();
			stencilArray.put(dfs.getStencil());
			dfJSON.put("roles", stencilArray);
			
			// add each default format for the stencil to json obejct
			for (Entry<DefaultFormatAttribute,String> defaultFormat : dfs.getDefaultFormats().entrySet()){
				String value = defaultFormat.getValue();
				// Keys come from DefaultFormatAttribute.toString(). The value goes through
				// JSONUtil.putStringOrBooleanValue instead of a plain put.
				JSONUtil.putStringOrBooleanValue(dfJSON, defaultFormat.getKey().toString(), value);
			}
			
			// add json object to resulting array
			resultArray.put(dfJSON);
		}
		
		return resultArray;
	}
}
