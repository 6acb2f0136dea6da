package com.zenvolor.diagram.model;

import com.zenvolor.diagram.DiagramConstants;
import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.model.exception.UninterpretedJSONResidualsException;
import com.zenvolor.diagram.stencilset.access.info.AbstractStencilsetInformation;
import com.zenvolor.diagram.stencilset.access.info.DefaultStencilsetInformation;
import com.zenvolor.util.LocaleUtil;
import com.zenvolor.util.NumberUtil;
import com.zenvolor.util.ObjectUtils;
import com.zenvolor.util.collections.ArrayUtil;
import com.zenvolor.util.exception.InvalidLocaleException;
import com.zenvolor.util.formatting.GlossaryLinkUtil;
import com.zenvolor.util.formatting.StringUtil;
import com.zenvolor.util.json.JSONComparator;
import com.zenvolor.util.json.JSONDifference;
import com.zenvolor.util.json.JSONDifference.JSONDifferenceType;
import com.zenvolor.util.json.JSONUtil;
import com.zenvolor.util.tuple.Pair;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.oryxeditor.server.diagram.ComplexProperty;
import org.oryxeditor.server.diagram.Point;
import org.oryxeditor.server.diagram.generic.GenericDiagramBuilder;

/**
 * Builds the model classes Shape, Diagram, Edge and Node from editor JSON on top of the generic
 * builder. It also reads formats, offset, orientation, default formats, glossary data, language
 * and label dirty states, and can run a round-trip check of the input JSON against the JSON of the
 * parsed diagram.
 */
public class DiagramBuilder extends GenericDiagramBuilder<Shape, Diagram, Edge, Node> {
    
    private static final Logger LOGGER = Logger.getLogger(DiagramBuilder.class);
    

    
    
    //---------------------------------------------------------------------------------------------
    // Parsers
    //---------------------------------------------------------------------------------------------    
    
    public static String parseStencilsetNamespace(String json) throws JSONException{
        // A null string yields null instead of a parse error.
        if(json == null){
            return null;
        }

        return parseStencilsetNamespace(new JSONObject(json));
    }
    
    public static String parseStencilsetNamespace(JSONObject json) throws JSONException {
        // A fresh builder is used per call, so no instance state is shared between callers.
        return new DiagramBuilder().parseStencilsetNamespaceInternal(json);
    }
    



    
    //---------------------------------------------------------------------------------------------
    // Parsing of diagram with checks for uninterpreted residuals
    //---------------------------------------------------------------------------------------------
    
    
    private static final String[] ID_REF_PROPERTIES = new String[] {"target"};
    
    /**
     * Arrays whose entries are plain resource ids; entries pointing to shapes that are not in the
     * parsed diagram may be missing from the parsed JSON.
     */
    private static final String[] ID_REF_ARRAYS = new String[] {"outgoing", "incoming"};
    
    /**
     * Throws if the input JSON holds information that the parsed diagram's JSON lost or altered,
     * after the known harmless differences are filtered out. Extra properties and differing
     * property counts on the parsed side are ignored from the start, so only what is in the input
     * counts.
     */
    private static void checkUninterpretedResiduals(JSONObject json, Diagram diagram) throws UninterpretedJSONResidualsException, JSONException {

        // -------------------------------------
        // Check JSON
        // -------------------------------------
        // A modelId passed to the parse replaces the input's resource id on purpose; that loses nothing.
        JSONObject parsedJson = diagram.getJson().putOpt("resourceId", json.opt("resourceId"));
        List<JSONDifference> diffs = JSONComparator.getAllDifferencesIgnoringDiffTypes(json, parsedJson, 
                new JSONDifferenceType[] {
                JSONDifferenceType.NUM_PROPERTIES, // number of properties may differ, as long as all properties are included in the other diagram
                JSONDifferenceType.ADDITIONAL_PROPERTY});
        
        // A difference matched by any filter is removed through the iterator, the only way to drop
        // it while iterating without a ConcurrentModificationException. The filters are joined
        // with ||, so later ones run only if earlier ones did not match.
        DIFF_LOOP:
        for(Iterator<JSONDifference> it = diffs.iterator(); it.hasNext();) {
            JSONDifference diff = it.next();
            
            // Filter out uninteresting differences!
            if (isCausedByDifferingDataTypes(diff) ||
                    isCausedByGlossaryLinkMigration(diff) ||
                    isCausedByDifferingJsonTypes(diff) ||
                    isCausedByDanglingId(diff, json, diagram) ||
                    isCausedByOrientation(diff) ||
                    isCausedByDeprecatedFields(diff) || 
                    isCausedByImplicitDefaultValues(diff, json) || 
                    isCausedByNumberFormatting(diff, json) || 
                    isCausedByRemovalOfOryxPrefix(diff)) 
            {
                it.remove();
                continue DIFF_LOOP;
            }
            
        }
        
        // Report difference by throwing an exception
        if (!diffs.isEmpty()) {
            // Every remaining difference is listed, so one failure shows all lost data at once.
            StringBuffer buff = new StringBuffer("Original JSON ('base') and JSON of parsed diagram ('other') have " + diffs.size() + " differences:\n");
            for (JSONDifference diff : diffs) {
                buff.append("  - " + diff.getMessage() + "\n");
            }
            
            throw new UninterpretedJSONResidualsException(buff.toString());
            
        }
    }
        
    /**
     * Checks the following case: One value is a Double and the other value is a String representing the same Double value.
     *  
     * @param diff
     * @param json
     * @return
     */
    private static boolean isCausedByNumberFormatting(JSONDifference diff, JSONObject json) {
        // Both sides are read as numbers, e.g. "12" against "12.0" gives 12.0 twice.
        if (diff.getType() == JSONDifferenceType.VALUES) {
            Double num1 = NumberUtil.createDouble(diff.getBaseValue());
            Double num2 = NumberUtil.createDouble(diff.getOtherValue());
            return NumberUtil.areNumbersSame(num1, num2);
        }
        return false;
    }
    
    private static boolean isCausedByOrientation(JSONDifference diff) {
        // Orientation can come from the top level or from properties, and parseOrientation stores
        // it in one place. A missing property named "orientation" is therefore accepted wherever
        // it occurs.
        return diff.getType().equals(JSONDifferenceType.MISSING_PROPERTY) && diff.getBaseValue().equals("orientation");
    }
    
    private static boolean isCausedByDifferingDataTypes(JSONDifference diff) {
        // Any difference that is only in the value type is accepted.
        if (diff.getType() == JSONDifferenceType.VALUE_TYPES) { 
            return true;
        }
        return false;
    }
    
    private static boolean isCausedByGlossaryLinkMigration(JSONDifference diff) {
        // The input value is still an old-style glossary link and the parsed one is not.
        // migrateOldGlossaryLinks rewrites such values during parsing, so this change is expected.
        if (diff.getType() == JSONDifferenceType.VALUES && 
                diff.getBaseValue() != null && diff.getBaseValue().matches("glossary://(.*?)/([\\w\\W\\s]*?);;") &&
                diff.getOtherValue() != null && !diff.getOtherValue().matches("glossary://(.*?)/([\\w\\W\\s]*?);;")) { 
            return true;
        }
        return false;
    }
    
    private static boolean isCausedByDifferingJsonTypes(JSONDifference diff) {
        if (diff.getType() == JSONDifferenceType.VALUES 
                // it is sufficient to test the actual values 
                // (if they are different, one value has difference types)
                && diff.getBaseValue() != null 
                && diff.getOtherValue() != null 
                && diff.getBaseValue().equals(diff.getOtherValue())
                ) {
            return true;
        }
        return false;
    }
    
    /**
     * <p>
     * This prevents JSON diffing in the following cases:
     * </p>
     * <ol>
     * <li>Empty JSON objects/arrays within properties, if they didn't persist in the new JSON.</li>
     * <li>The font style attributes 'bold' and 'italic' if they have values of <code>false</code> in the base JSON but are removed in the 
     * persisted JSON.</li>
     * <li>Size properties that differ simply in their appending 'px'.</li>
     * </ol>
     * <p>
     * None of the above indicate loss of information.
     * </p> 
     * 
     * @param diff
     * @return
     * @throws JSONException
	 */
	private static boolean isCausedByImplicitDefaultValues(JSONDifference diff, JSONObject jsonDiagram) throws JSONException {
		// Properties that are present in the input and absent from the parsed JSON are considered,
		// and differing values for the size check. The input value is looked up by path so its
		// content can be checked.
		if (diff.getType() == JSONDifferenceType.MISSING_PROPERTY || diff.getType() == JSONDifferenceType.VALUES) {
			Object baseObject = JSONUtil.getObjectFromJsonByPath(jsonDiagram, diff.getBasePathWithoutPrefix());
			// baseValue stays null when the parent is not a JSON object. The size check below uses
			// the difference values instead, so it still runs in that case.
			Object baseValue = baseObject instanceof JSONObject ? ((JSONObject) baseObject).opt(diff.getBaseValue()) : null;

			// font style attribute with false value (must not be explicitly serialized)
			if (diff.getLastPathStepBase().equals("styles")
					&& (diff.getBaseValue().equals("bold") || diff.getBaseValue().equals("italic"))
					&& (baseValue != null && !Boolean.parseBoolean(baseValue.toString()))) {
				return true;
			}
			
			if (baseValue instanceof JSONObject) {
				JSONObject baseValueObject = (JSONObject) baseValue;
				// base value is empty JSON object
				if (baseValueObject.length() == 0) {
					return true;
				}

				// base value is empty complex property (must not be explicitly serialized)
				if (ComplexProperty.isComplexProperty(baseValueObject)) {
					// A complex property counts as an implicit default only when its item list is
					// empty; otherwise the difference is kept.
					JSONArray items = baseValueObject.getJSONArray("items");
					return items.length() == 0;
				}
			} else {
				if (baseValue instanceof JSONArray) {
					JSONArray baseValueArray = (JSONArray) baseValue;
					// base value is empty JSON array
					if (baseValueArray.length() == 0) {
						return true;
					}
				}
				// For example, "12px" against "12" or "12.0" compares equal once "px" is stripped.
				if (diff.getLastPathStepBase().equals("size") && diff.getBaseValue().contains("px")) {
					// size property differing only by the 'px' string appended to the other value
					Double baseNumber = NumberUtil.createDouble(diff.getBaseValue().replace("px", ""));
					Double otherNumber = NumberUtil.createDouble(diff.getOtherValue().replace("px", ""));
					if (NumberUtil.areNumbersSame(baseNumber, otherNumber)) {
						return true;
					}
				}
			}
		}
		return false;
	}
    
    /**
     * Accepts differences caused by references to shapes that the parsed diagram does not contain.
     * Dropping such references loses no information.
     */
    private static boolean isCausedByDanglingId(JSONDifference diff, JSONObject jsonDiagram, Diagram parsedDiagram) {
        if (diff.getType() == JSONDifferenceType.MISSING_PROPERTY) {
            String propertyName = diff.getBaseValue();
            // A single reference property such as "target" is accepted only when its resourceId
            // matches no parsed shape.
            if (ArrayUtil.contains(ID_REF_PROPERTIES, propertyName)) {
                JSONObject value;
                try {
                    // A value that is not a JSON object makes the cast throw, and the catch below
                    // treats that as "not dangling".
                    value = (JSONObject) JSONUtil.getObjectFromJsonByPath(jsonDiagram, diff.getBasePathWithoutPrefix() + "/" + propertyName);
                } catch (Exception e) {
                	LOGGER.warn("Exception while testing for dangling id; aborting test", e);
                    return false;
                }
                if (value != null) {
                    String idRef = value.optString("resourceId");
                    if (idRef != null && parsedDiagram.getShapeById(idRef) == null) {
                        return true;
                    }
                }
            }
        
        } else if (diff.getType() == JSONDifferenceType.NUM_ARRAY_VALUES) {
            String arrayName = diff.getLastPathStepBase();
            if (!ArrayUtil.contains(ID_REF_ARRAYS, arrayName)) {
                return false;
            }
            
            // The difference carries the two array lengths as strings.
            int baseNum = Integer.parseInt(diff.getBaseValue());
            int otherNum = Integer.parseInt(diff.getOtherValue());
            
            // For example, 4 entries in the input and 1 in the parsed JSON give numDiff 3. Zero or
            // a negative count means nothing was dropped, so nothing is explained.
            int numDiff = baseNum - otherNum;
            if (numDiff <= 0) {
                return false;
            }

            JSONArray baseArray;
            try {
                baseArray = (JSONArray) JSONUtil.getObjectFromJsonByPath(jsonDiagram, diff.getBasePathWithoutPrefix());
            } catch (Exception e) {
            	LOGGER.warn("Exception while testing for dangling id; aborting test", e);
                return false;
            }
            if (baseArray == null) {
                return false;
            }
            
            int numDangling = 0;
            for (int i = 0; i < baseArray.length(); i++) {
                String idRef = baseArray.optString(i, null);
                // Every entry whose id matches no parsed shape counts as dangling.
                if (parsedDiagram.getShapeById(idRef) == null) {
                    numDangling += 1;
                }
            }
            // Accepted only when the dangling ids exactly account for the shrinkage, e.g. 3
            // dangling ids for 4 down to 1. Fewer dangling ids than removed entries means real
            // references were lost.
            if (numDangling == numDiff) {
                return true;
            
            } else if (numDangling > numDiff) {
            	// More dangling ids than removed entries is only logged; the difference still gets
            	// reported.
            	LOGGER.warn("Found more dangling id references in JSON array than were removed by the diagram builder! Path to array: " + diff.getBasePath() + ", Number of missed dangling references: " + (numDangling - numDiff));
            }
        }        
        
        return false;
    }
    
    /**
     * This prevents JSON diffing in the case that the base JSON has the deprecated 'base' attribute with its 'id' subattribute,
     * which is not taken into account.
     * 
     * @param diff
     * @return
     */
    private static boolean isCausedByDeprecatedFields(JSONDifference diff) {
        if (diff.getType() == JSONDifferenceType.MISSING_PROPERTY && "base".equals(diff.getLastPathStepBase()) && "id".equals(diff.getBaseValue())) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Prevents JSON diffing in case of missing oryx prefix, which has been removed during parsing.
     * 
     * @param diff
     * @return
     */
    private static boolean isCausedByRemovalOfOryxPrefix(JSONDifference diff) {
    	// Mirrors removeOryxPrefix in setShapeProperty, which stores such keys without the prefix.
    	return diff.getType() == JSONDifferenceType.MISSING_PROPERTY 
    			&& diff.getBaseValue().startsWith("oryx-"); 
	}

    /**
     * Parses a JSON string and checks it for uninterpreted residuals.
     */
    public static Diagram parseJsonAndExecuteResidualsCheck(String json) throws JSONException, UninterpretedJSONResidualsException {
        return parseJsonAndExecuteResidualsCheck(json, null);
    }
    
    /**
     * Parses a JSON string and checks it for uninterpreted residuals.
     */
    public static Diagram parseJsonAndExecuteResidualsCheck(String json, String modelId) throws JSONException, UninterpretedJSONResidualsException {
        // A null string is rejected with an unchecked IllegalArgumentException rather than a
        // JSONException.
        if (json == null) {
            throw new IllegalArgumentException("JSON string is null");
            
        }
        
        // The same JSONObject serves as the parse input and as the base of the residual
        // comparison.
        JSONObject modelJson = new JSONObject(json);
        Diagram diagram = parseJson(modelJson, modelId);
        checkUninterpretedResiduals(modelJson, diagram);
        return diagram;
    }
    
    public static Diagram parseJson(String json) throws JSONException {
        return parseJson(json, null);
    }
    
    public static Diagram parseJson(String json, String modelId) throws JSONException {
        if (json == null) {
            throw new IllegalArgumentException("JSON string is null");
            
        }
        
        JSONObject modelJson = new JSONObject(json);
        return parseJson(modelJson, modelId);
    }
    
    public static Diagram parseJson(byte[] json, String modelId) throws JSONException {
        if (json == null) {
            throw new IllegalArgumentException("JSON byte array is null");
        }
        
        JSONObject modelJson = new JSONObject(new String(json, StandardCharsets.UTF_8));
        return parseJson(modelJson, modelId);
    }
    
    /**
     * Parses a JSONObject and checks it for uninterpreted residuals.
     */
    public static Diagram parseJsonAndExecuteResidualsCheck(JSONObject json) throws JSONException, UninterpretedJSONResidualsException {
        return parseJsonAndExecuteResidualsCheck(json, null);
    }
    
    /**
     * Parses a JSONObject and checks it for uninterpreted residuals.
     */
    public static Diagram parseJsonAndExecuteResidualsCheck(JSONObject json, String modelId) throws JSONException, UninterpretedJSONResidualsException {
        Diagram diagram = parseJson(json, modelId);
        checkUninterpretedResiduals(json, diagram);
        return diagram;
    }
    
    public static Diagram parseJson(JSONObject json) throws JSONException {
        return parseJson(json, null);
    }
    
    public static Diagram parseJson(JSONObject json, String modelId) throws JSONException {
        // Each call gets its own builder, so the synchronized parse never waits on another caller
        // here.
        return new DiagramBuilder().parse(json, modelId);
    }
    
    
    //---------------------------------------------------------------------------------------------
    // Implementation of abstract builder
    //---------------------------------------------------------------------------------------------
    
    @Override
    public synchronized Diagram parse(final JSONObject modelJSONObject) throws JSONException{
        return parse(modelJSONObject, null);
    }
    
    /**
     * Synchronized per builder instance, so one instance parses one model at a time; its lazily
     * created stencilsetInformation is shared across the shapes of that parse.
     */
    @Override
    public synchronized Diagram parse(final JSONObject modelJSONObject, final String modelURI) throws JSONException {
        // The generic diagram is built first; the steps below then add the diagram-level data from
        // the top-level JSON.
        Diagram diagram = super.parse(modelJSONObject, modelURI); 
        parseFormats(modelJSONObject, diagram);
        parseOffset(modelJSONObject, diagram);
        parseOrientation(modelJSONObject, diagram);
        parseDefaultFormats(modelJSONObject, diagram);
        parseGlossaryItemRevisionsMap(modelJSONObject, diagram);
        
        try {
        	parseLanguage(modelJSONObject, diagram);
            
        } catch (InvalidLocaleException e) {
            // An invalid language code surfaces as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        
        return diagram;
    }
    
    private void parseGlossaryItemRevisionsMap(final JSONObject modelJSONObject, final Diagram diagram) throws JSONException {
        // Optional map from item link to revision link; a value that is not a string makes
        // getString throw.
        JSONObject linksMap = modelJSONObject.optJSONObject("glossaryLinkRevisions");
        if (linksMap != null) {
            for (@SuppressWarnings("unchecked")Iterator<String> it = linksMap.keys(); it.hasNext();) {
                String key = it.next();
                diagram.setGlossaryItemRevisionLinkForItemLink(key, linksMap.getString(key));
            }
        }

    }


    private void parseDefaultFormats(JSONObject jsonDFs, Diagram diagram)
            throws JSONException {
        // If both spellings are present, the lower-case key wins.
        JSONArray array = jsonDFs.optJSONArray("defaultformats"); 
        if (array == null) {
            // alternative spelling of the key
            array = jsonDFs.optJSONArray("defaultFormats");
        }
    if (array != null) {
        
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonDF = array.getJSONObject(i);
                
                // contains all roles for this format attribute 
                List<String> stencils = null;
                // Contains all format attributes and values for the given roles
                HashMap<DefaultFormatAttribute, String> defaultPairs = new HashMap<DefaultFormatAttribute, String>();

                // Only process the instance if it has a "role" entry
                if(!jsonDF.has("roles")) {
                    // Entries without "roles" are skipped completely.
                    continue;
                }
                
                for (String key : JSONObject.getNames(jsonDF)) {
                    if(key.equals("roles")) {
                        // Get all roles for the given properties
                        stencils = JSONUtil.getStringListFromJsonArray(jsonDF.getJSONArray("roles"));
                    }
                    else {
                        // Keys for which fromString gives null are ignored.
                        DefaultFormatAttribute attribute = DefaultFormatAttribute.fromString(key);
                        if(attribute != null) {
                            defaultPairs.put(attribute, jsonDF.getString(key));
                        }
                    }
                }
                
                // Create entries for every role with the same formatting properties
                for (String stencil : stencils) {
                    // With several roles, each one gets its own copy of the map, so changing one
                    // role's formats leaves the others unchanged. A single role uses the map
                    // itself, and an empty roles array adds nothing.
                    diagram.addDefaultFormat(new DefaultFormatsPerStencil(stencil, 
                            stencils.size() > 1 ? 
                                    (HashMap<DefaultFormatAttribute, String>)defaultPairs.clone() : defaultPairs));
                }
            }
        }
    }

    private void parseLanguage(final JSONObject modelJSONObject, final Diagram diagram) throws InvalidLocaleException {
    	if (modelJSONObject.has("language")) {
    		String langCode = modelJSONObject.optString("language", null);
    		diagram.setDefaultLanguage(LocaleUtil.getLocale(langCode));
    	}
    }
    
    private void parseOffset(final JSONObject modelJSONObject, final Diagram diagram) {
        if(modelJSONObject.has("offset")) {
            JSONObject offsetObject = modelJSONObject.optJSONObject("offset");
            // The offset is set only when both coordinates are present; otherwise the diagram
            // offset is left as is.
            if(offsetObject.has("x") && offsetObject.has("y")){
                double x = offsetObject.optDouble("x");
                double y = offsetObject.optDouble("y");
                diagram.setOffset(new Point(x, y));
            }
        }
    }
    
    private void parseOrientation(final JSONObject modelJSONObject, final Diagram diagram) {

    	// A top-level "orientation" takes precedence over properties.orientation. If neither is
    	// present, null goes to fromStringOrDefault, which picks the default.
    	String orientation = modelJSONObject.optString("orientation", null);
    	if (orientation == null) {
			// setShapeProperty has stored properties.orientation or oryx-orientation as "orientation".
			orientation = diagram.getProperty("orientation");
    	}

        diagram.setOrientation(Orientation.fromStringOrDefault(orientation));
    }

    
    @Override
    protected Shape parseShape(final String resourceId, final JSONObject jsonShape, final Diagram diagram, final Map<String, String> targetMap,  final Map<String, List<String>> outgoingMap, final Map<String, List<String>> childMap) throws JSONException {
        Shape currentShape = super.parseShape(resourceId, jsonShape, diagram, targetMap, outgoingMap, childMap);
        // Runs after the generic shape is built, so these additions apply to the finished shape.
        parseFormats(jsonShape, currentShape);
        parseShapeLayers(jsonShape, currentShape);
        parseGlossaryLinks(jsonShape, currentShape);
        try {
        	parseLabelDirtyStates(jsonShape, currentShape);
        } catch (InvalidLocaleException e) {
        	throw new IllegalArgumentException("Could not parse label dirty states of shape:" + resourceId, e);
		}
        
        return currentShape;
    }
    
    private void parseLabelDirtyStates(final JSONObject jsonShape, Shape current) throws JSONException, InvalidLocaleException {
    	if (jsonShape.has("labelDirtyStates")) {
    		JSONObject states = jsonShape.getJSONObject("labelDirtyStates");
    		for (Iterator<?> iterator = states.keys(); iterator.hasNext();) {
				String key = (String) iterator.next();
				
				Locale loc;
				// Empty keys and "none" map to the non-multilanguage locale. Any other key must be
				// a valid locale code, or InvalidLocaleException is thrown.
				if (StringUtil.isNullOrEmpty(key) || key.equals("none") || key.equals(JSONObject.NULL)) {
					loc = DiagramConstants.NON_MULTILANG_LOCALE;
				} else {
					loc = LocaleUtil.getLocale(key);
				}
				current.setLabelDirtyState(loc, LabelDirtyState.fromString(states.getString(key)));
			}
    	}
    }
    
    private void parseFormats(JSONObject modelJSON, Shape current) throws JSONException {
        if(modelJSON.has("formats")) {
            JSONObject formats = modelJSON.getJSONObject("formats");
            for (@SuppressWarnings("unchecked") Iterator<String> it = formats.keys(); it.hasNext();) {
                String key = it.next();
                for (int i = 0; i < formats.length(); i++) {
                    current.setFormat(key, new Format(formats.getJSONArray(key)));
                    
                }
            }
        }
    }
    
    protected void parseShapeLayers(JSONObject shapeJson, Shape current) {
        // Each array entry is added as a layer; missing entries are passed on as null.
        JSONArray array = shapeJson.optJSONArray("layers");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                current.addToLayer(array.optString(i, null));
            }
        } else {
            // layers given as a single JSON object instead of an array
            JSONObject object = shapeJson.optJSONObject("layers");
            if (object != null) {
                // The single-object form is added under its JSON text.
                current.addToLayer(object.toString());
            }
        }
        
        
    }

    
    private void parseGlossaryLinks(final JSONObject jsonShape, final Shape currentShape) throws JSONException {
        if(jsonShape.has("glossaryLinks")) {
            JSONObject linksObject = jsonShape.getJSONObject("glossaryLinks");
            for (@SuppressWarnings("unchecked") Iterator<String> it = linksObject.keys(); it.hasNext();) {
                String propId = it.next();
                
                // If we have silently replaced any 
                // oryx-xxx properties with xxx properties, make sure the glossary
                // link is added to the new property (but don't fail if the glossary link is
                // already contained!)
                List<String> existingLinks = currentShape.getGlossaryLinksForProperty(propId);
                // The JSON links keep their order, and links already on the shape that the JSON
                // lacks are appended, so no link is added twice.
                List<String> jsonLinks = JSONUtil.getStringListFromJsonParameter(linksObject, propId);
                if(existingLinks != null) {
                    for(String existingLink : existingLinks) {
                        if(!jsonLinks.contains(existingLink)) {
                            jsonLinks.add(existingLink);
                        }
                    }
                }
                
                currentShape.setGlossaryLinksForProperty(propId, jsonLinks);
            }
        }
    }
    
    
    @Override
    protected void setShapeProperty(Shape shape, String key, Object value) throws JSONException {

    	// The prefix is stripped before storing, so "oryx-x" and "x" end up under the same key;
    	// isCausedByRemovalOfOryxPrefix relies on this.
    	key = removeOryxPrefix(key);
    	
        super.setShapeProperty(shape, key, value);
        
        // attempt to migrate the old style of glossary links to the new links if necessary
        try {
        	// Runs after the value is stored, so a migration overwrites the stored value when old
        	// links are found.
        	migrateOldGlossaryLinks(shape, key, ObjectUtils.toString(value));
        
        } catch (InvalidLocaleException e) {
            throw new IllegalArgumentException(e);
        }
    }
	/**
	 * For example, "oryx-bordercolor" becomes "bordercolor"; keys without the prefix stay
	 * unchanged.
	 */
	private String removeOryxPrefix(String key) {
		if (key.startsWith("oryx-")) {
			return key.substring("oryx-".length());
		
		} else {
			return key;
		}
	}
	
    /**
     * Attempts to migrate the old style of glossary links to new glossary links if possible.
     * If the text value of the property contains links of the old style, those links will be stripped
     * and instead a new list of glossary links will be associated with the property.
     * 
     * @param shape the shape
     * @param propertyId the ID of the property
     * @param propertyValue its value
     * @throws InvalidLocaleException 
     */
    private void migrateOldGlossaryLinks(Shape shape, String propertyId, String propertyValue) throws InvalidLocaleException {
        if(propertyValue == null) {
            return;
        }
        // A cheap check that skips the regex for values without any glossary link.
        if(!propertyValue.contains("glossary://")) {
            return;
        }
        
        StringBuilder result = new StringBuilder();
        List<String> ids = new LinkedList<String>();
        int lastIndex = 0;
        Matcher matcher = GlossaryLinkUtil.PATTERN_GLOSSARY_LINK_OLD.matcher(propertyValue);
        // Rebuilds the text with each old link replaced by its group 2 text, collecting the group
        // 1 ids in match order.
        while(matcher.find()) {
            result.append(propertyValue.substring(lastIndex, matcher.start()));
            String text = matcher.group(2);
            ids.add(matcher.group(1));
            result.append(text);
            
            lastIndex = matcher.end(); 
        }
        
        // lastIndex stays 0 when nothing matched, and the stored value is then left untouched.
        if(lastIndex != 0) {
            
            // We are only looking for label properties
            Pair<String, Locale> propAndLoc = LocaleUtil.splitLocalizedPropertyName(propertyId);
            String labelPropId = getIdOfLabelProperty(shape);
            
            // If it is a non-label property, we just write out the ids of the
            // glossary items to which the text referred
            if(!ObjectUtils.equals(labelPropId, propAndLoc.getLeft())) {
                // For a property that is not the label, the text is discarded and the value
                // becomes the new-style links: one link as a string, several as an array.
                JSONArray jsonLinks = new JSONArray();
                for(String id : ids ) {
                    jsonLinks.put(GlossaryLinkUtil.getGlossaryLinkFromItemId(id));
                }
                if(jsonLinks.length() == 1) { 
                    // If there is just a single glossary link, we don't write out a JSON array but a simple string for it.
                    shape.setProperty(propertyId, jsonLinks.optString(0));
                } else {
                    // Otherwise, we write out the array.
                    shape.setProperty(propertyId, jsonLinks);
                }
                return;
            } 
           
            
            // Otherwise, we have a label property. We now check if it depends on a multilanguage-capable field of the given
            // shape...
            
            // We have old-style glossary links to handle
            result.append(propertyValue.substring(lastIndex));

            // The text after the last match is appended above.
            shape.setProperty(propertyId, result.toString());
            // Links are attached only when the property name carries no locale; localized variants
            // keep just the stripped text.
            if(propAndLoc.getRight() == null) {
                shape.setGlossaryLinksForPropertyByIds(propertyId, ids);
            }
        }
    }
    
    private AbstractStencilsetInformation stencilsetInformation;

    private String getIdOfLabelProperty(Shape shape) {
        // Created on first use and kept for the builder's lifetime.
        if (stencilsetInformation == null) {
            stencilsetInformation = new DefaultStencilsetInformation();
        }
        return stencilsetInformation.getIdOfLabelProperty(shape);
    }
    
    
    @Override
	public Node createNewNode(String resourceId) {
		return new Node(resourceId);
	}
    
    @Override
	public Edge createNewEdge(String resourceId) {
		return new Edge(resourceId);
	}
    
    @Override
	public Diagram createNewDiagram(String resourceId) {
		return new Diagram(resourceId);
	}
	
	
	
	
}
