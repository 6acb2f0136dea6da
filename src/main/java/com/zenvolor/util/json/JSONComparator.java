package com.zenvolor.util.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zenvolor.util.json.JSONDifference.JSONDifferenceType;

/**
 * Recursive comparison of two JSON objects.
 */
public class JSONComparator {

	private JSONComparator() {
	}

	/**
	 * Compares base with other recursively: objects key by key, arrays index by index (a
	 * NUM_ARRAY_VALUES difference when the lengths differ, then the common indexes), primitive
	 * values by value and JSON type.
	 *
	 * @param ignored difference types that are left out of the result
	 * @return a new, mutable list of all differences of the other types, in document order
	 */
	public static List<JSONDifference> getAllDifferencesIgnoringDiffTypes(JSONObject base, JSONObject other,
			JSONDifferenceType... ignored) {
		List<JSONDifferenceType> ignoredTypes = ignored == null ? new ArrayList<JSONDifferenceType>() : Arrays.asList(ignored);
		List<JSONDifference> result = new ArrayList<JSONDifference>();
		compare(base, other, "", "", ignoredTypes, result);
		return result;
	}

	private static void compare(Object base, Object other, String path, String lastStep,
			List<JSONDifferenceType> ignored, List<JSONDifference> result) {
		if (base instanceof JSONObject && other instanceof JSONObject) {
			compareObjects((JSONObject) base, (JSONObject) other, path, lastStep, ignored, result);
		} else if (base instanceof JSONArray && other instanceof JSONArray) {
			compareArrays((JSONArray) base, (JSONArray) other, path, lastStep, ignored, result);
		} else if (isNull(base) || isNull(other) || (isPrimitive(base) && isPrimitive(other))) {
			// Java equality also tells the JSON types apart: 12 and "12" differ.
			if (!(isNull(base) ? isNull(other) : base.equals(other))) {
				add(result, ignored, JSONDifferenceType.VALUES, path, lastStep, toText(base), toText(other));
			}
		} else {
			add(result, ignored, JSONDifferenceType.VALUE_TYPES, path, lastStep, toText(base), toText(other));
		}
	}

	private static void compareObjects(JSONObject base, JSONObject other, String path, String lastStep,
			List<JSONDifferenceType> ignored, List<JSONDifference> result) {
		if (base.length() != other.length()) {
			add(result, ignored, JSONDifferenceType.NUM_PROPERTIES, path, lastStep,
					String.valueOf(base.length()), String.valueOf(other.length()));
		}
		for (Iterator<?> it = base.keys(); it.hasNext();) {
			String key = (String) it.next();
			if (!other.has(key)) {
				add(result, ignored, JSONDifferenceType.MISSING_PROPERTY, path, lastStep, key, "");
			} else {
				compare(base.opt(key), other.opt(key), path + "/" + key, key, ignored, result);
			}
		}
		for (Iterator<?> it = other.keys(); it.hasNext();) {
			String key = (String) it.next();
			if (!base.has(key)) {
				add(result, ignored, JSONDifferenceType.ADDITIONAL_PROPERTY, path, lastStep, "", key);
			}
		}
	}

	private static void compareArrays(JSONArray base, JSONArray other, String path, String lastStep,
			List<JSONDifferenceType> ignored, List<JSONDifference> result) {
		if (base.length() != other.length()) {
			add(result, ignored, JSONDifferenceType.NUM_ARRAY_VALUES, path, lastStep,
					String.valueOf(base.length()), String.valueOf(other.length()));
		}
		int common = Math.min(base.length(), other.length());
		for (int i = 0; i < common; i++) {
			String index = String.valueOf(i);
			compare(base.opt(i), other.opt(i), path + "/" + index, index, ignored, result);
		}
	}

	private static void add(List<JSONDifference> result, List<JSONDifferenceType> ignored, JSONDifferenceType type,
			String path, String lastStep, String baseValue, String otherValue) {
		if (!ignored.contains(type)) {
			result.add(new JSONDifference(type, path, lastStep, baseValue, otherValue));
		}
	}

	private static boolean isNull(Object value) {
		return value == null || JSONObject.NULL.equals(value);
	}

	private static boolean isPrimitive(Object value) {
		return !(value instanceof JSONObject) && !(value instanceof JSONArray);
	}

	/**
	 * The string form of a value; null for JSON null.
	 */
	private static String toText(Object value) {
		return isNull(value) ? null : value.toString();
	}
}
