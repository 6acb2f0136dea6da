package com.zenvolor.diagram.util;

import com.zenvolor.diagram.model.Shape;
import com.zenvolor.util.formatting.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ShapeLinkUtil {
    private static final String JSON_KEY_ENTRY = "entry";
    /**
     * Group 2 is exactly 32 hex digits after "/model/". find() takes the first match anywhere, and
     * a longer hex run is cut to its first 32 digits.
     */
    private static final Pattern MODEL_REFERENCE_PATTERN = Pattern.compile("(/model/)([a-fA-F0-9]{32})");

    /**
     * Checks, whether the shape has a link property pointing on a model.
     * 
     * @return <code>true</code> if a linked model can be found; else
     *         <code>false</code>.
     */
    public static boolean hasModelLink(final Shape shape){
        // Relies on getLinkedModelId returning "" rather than null when there is no link.
        return !StringUtil.isNullOrEmpty(getLinkedModelId(shape));
    }

    /**
     * Retrieves the ID of the model which is linked by the link property
     * <code>entry</code>.
     * 
     * @return A model ID or an empty string if no model was found.
     */
    public static String getLinkedModelId(final Shape shape){
        return getLinkedModelId(shape, JSON_KEY_ENTRY);
    }

    /**
     * Retrieves the ID of the shape which is linked by the link property
     * <code>entry</code>.
     * 
     * @return A shape ID or an empty string if no shape was found.
     */
    public static String getLinkedShapeId(final Shape linkingShape){
        return getLinkedShapeId(linkingShape, JSON_KEY_ENTRY);
    }

    /**
     * Retrieve a model ID from a meta model href - including the leading
     * <code>/model/</code>.
     * 
     * @param href
     *        The href to be evaluated.
     * @return The model ID - or an empty string if no ID is contained in the
     *         href.
     */
    public static String getModelIdFromHref(final String href) {
        // A null href throws from Pattern.matcher.
        final Matcher matcher = MODEL_REFERENCE_PATTERN.matcher(href);
        final boolean found = matcher.find();
        if(found){
            return matcher.group(2);
        }
        return "";
    }

    /**
     * Retrieves the ID of the model which is linked by the link property with
     * name <code>propertyKey</code>.
     * 
     * @return A model ID or an empty string if no model was found.
     */
    public static String getLinkedModelId(final Shape shape, final String propertyKey) {
        String modelId = "";
        if(shape.hasProperty(propertyKey)){
            final JSONObject entryJson = shape.getPropertyJsonObject(propertyKey);
            // Handles shapes which have the link property encoded directly
            // without a JSONObject wrap.
            if(entryJson == null){
                // In the plain string form, the property value itself is parsed as an href.
                final String entryString = shape.getProperty(propertyKey);
                return getModelIdFromHref(entryString);
            }else{
                // optString returns "" for a missing "model" key, which in turn yields "".
                return getModelIdFromHref(entryJson.optString("model"));
            }
        }
        return modelId;
    }

    /**
     * Retrieves the ID of the shape which is linked by the link property with
     * name <code>propertyId</code>.
     * 
     * @return A shape ID or an empty string if no shape was found.
     */
    public static String getLinkedShapeId(final Shape linkingShape, final String propertyId) {
        String shapeId = "";
        if(linkingShape.hasProperty(propertyId)){
            // Only the JSON object form carries a shape ID; a plain string property gives "".
            final JSONObject entryJson = linkingShape.getPropertyJsonObject(propertyId);
            if(entryJson != null ){
                shapeId = entryJson.optString("shape");
                //Avoid null values -> return empty string
                shapeId = shapeId == null ? "" : shapeId;
            }
        }
        return shapeId;
    }

}
