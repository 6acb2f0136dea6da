package com.zenvolor.util.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for reading and writing org.json objects.
 */
public class JSONUtil {

	private JSONUtil() {
	}

	/**
	 * Walks a "/"-separated path of object keys and array indexes from root, e.g.
	 * "/childShapes/0/properties" (a leading "/" is optional, "" is the root itself).
	 *
	 * @return the JSONObject, JSONArray or value found, or null if a step is missing
	 * @throws NumberFormatException if a step into an array is not an index
	 */
	public static Object getObjectFromJsonByPath(JSONObject root, String path) {
		Object current = root;
		for (String step : path.split("/")) {
			if (step.isEmpty()) {
				continue;
			}
			if (current instanceof JSONObject) {
				current = ((JSONObject) current).opt(step);
			} else if (current instanceof JSONArray) {
				current = ((JSONArray) current).opt(Integer.parseInt(step));
			} else {
				return null;
			}
			if (current == null) {
				return null;
			}
		}
		return current;
	}

	/**
	 * The elements of the array as strings, in order.
	 */
	public static List<String> getStringListFromJsonArray(JSONArray a) {
		List<String> result = new ArrayList<String>(a.length());
		for (int i = 0; i < a.length(); i++) {
			result.add(a.optString(i, null));
		}
		return result;
	}

	/**
	 * The value of the key as a list of strings: the elements of an array, or the single value.
	 *
	 * @return a new mutable list, empty if the key is absent or null
	 */
	public static List<String> getStringListFromJsonParameter(JSONObject o, String key) {
		Object value = o.opt(key);
		if (value instanceof JSONArray) {
			return getStringListFromJsonArray((JSONArray) value);
		}
		List<String> result = new ArrayList<String>();
		if (value != null && !JSONObject.NULL.equals(value)) {
			result.add(value.toString());
		}
		return result;
	}

	/**
	 * True if the key is absent or its value is JSON null.
	 */
	public static boolean isValueUndefinedOrNull(JSONObject o, String key) {
		return !o.has(key) || o.isNull(key);
	}

	/**
	 * Puts "true" and "false" as JSON booleans and any other value as a string.
	 */
	public static void putStringOrBooleanValue(JSONObject o, String key, String value) throws JSONException {
		if ("true".equals(value) || "false".equals(value)) {
			o.put(key, Boolean.parseBoolean(value));
		} else {
			o.put(key, value);
		}
	}
}
