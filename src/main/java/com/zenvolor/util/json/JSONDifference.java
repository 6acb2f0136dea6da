package com.zenvolor.util.json;

/**
 * One difference found by {@link JSONComparator} between a base JSON and another JSON.
 * <p>
 * Paths are "/"-separated steps of object keys and array indexes from the root, e.g.
 * "/childShapes/0/properties"; the root itself is "". This is the form
 * {@link JSONUtil#getObjectFromJsonByPath(org.json.JSONObject, String)} reads. Both JSONs are
 * walked in parallel, so the path is the same on both sides.
 * </p>
 */
public class JSONDifference {

	/** Prefix of {@link #getBasePath()}, marking the base side. */
	private static final String BASE_PREFIX = "base";

	/**
	 * The kinds of differences.
	 */
	public enum JSONDifferenceType {
		/** A key of a base object is absent from the other object. */
		MISSING_PROPERTY,
		/** A key of the other object is absent from the base object. */
		ADDITIONAL_PROPERTY,
		/** Two objects have different numbers of keys. */
		NUM_PROPERTIES,
		/**
		 * Two primitive values (string, number, boolean, null) differ. This includes values whose
		 * string forms are equal but whose JSON types differ, such as 12 and "12".
		 */
		VALUES,
		/** Two non-null values are of different kinds (object, array or primitive value). */
		VALUE_TYPES,
		/** Two arrays have different lengths. */
		NUM_ARRAY_VALUES
	}

	private final JSONDifferenceType type;

	private final String path;

	private final String lastPathStep;

	private final String baseValue;

	private final String otherValue;

	/**
	 * @param type the kind of difference
	 * @param path the path of the compared node ("" for the root)
	 * @param lastPathStep the last step of the path ("" for the root)
	 * @param baseValue see {@link #getBaseValue()}
	 * @param otherValue see {@link #getOtherValue()}
	 */
	JSONDifference(JSONDifferenceType type, String path, String lastPathStep, String baseValue, String otherValue) {
		this.type = type;
		this.path = path;
		this.lastPathStep = lastPathStep;
		this.baseValue = baseValue;
		this.otherValue = otherValue;
	}

	public JSONDifferenceType getType() {
		return type;
	}

	/**
	 * The base side of the difference, as a string:
	 * <ul>
	 * <li>VALUES, VALUE_TYPES: the base value (null for JSON null);</li>
	 * <li>MISSING_PROPERTY: the missing key;</li>
	 * <li>ADDITIONAL_PROPERTY: "";</li>
	 * <li>NUM_PROPERTIES, NUM_ARRAY_VALUES: the number of keys or elements of the base node.</li>
	 * </ul>
	 */
	public String getBaseValue() {
		return baseValue;
	}

	/**
	 * The other side of the difference, as a string: the other value, the additional key ("" for
	 * MISSING_PROPERTY) or the other node's number of keys or elements.
	 */
	public String getOtherValue() {
		return otherValue;
	}

	/**
	 * The path of the compared node in the base JSON. For MISSING_PROPERTY and
	 * ADDITIONAL_PROPERTY it is the path of the object holding the key, for NUM_ARRAY_VALUES
	 * that of the array.
	 */
	public String getBasePathWithoutPrefix() {
		return path;
	}

	/**
	 * The path of {@link #getBasePathWithoutPrefix()} prefixed with "base", e.g.
	 * "base/childShapes/0".
	 */
	public String getBasePath() {
		return BASE_PREFIX + path;
	}

	/**
	 * The last step of the base path, i.e. the key (or array index) of the compared node; "" for
	 * the root.
	 */
	public String getLastPathStepBase() {
		return lastPathStep;
	}

	/**
	 * A one-line description of the difference.
	 */
	public String getMessage() {
		return type + " at " + getBasePath() + ": base=" + quote(baseValue) + ", other=" + quote(otherValue);
	}

	private static String quote(String s) {
		return s == null ? "null" : "'" + s + "'";
	}
}
