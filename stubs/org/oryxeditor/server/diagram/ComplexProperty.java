// Stand-in for the diagram library's ComplexProperty class, written from this project's callers.
package org.oryxeditor.server.diagram;

import org.json.JSONObject;

/**
 * A property value made of a list of items, held as its JSON object.
 */
public class ComplexProperty {

	private final JSONObject json;

	public ComplexProperty(JSONObject json) {
		this.json = json;
	}

	/**
	 * Whether the object is a complex property, that is, has an "items" array.
	 */
	public static boolean isComplexProperty(JSONObject o) {
		return o != null && o.optJSONArray("items") != null;
	}

	/**
	 * Returns the JSON text of the property.
	 */
	@Override
	public String toString() {
		return String.valueOf(json);
	}
}
