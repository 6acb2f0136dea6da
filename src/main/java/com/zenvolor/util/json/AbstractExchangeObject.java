package com.zenvolor.util.json;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of simple data objects exchanged as JSON. The JSON form holds the bean properties of
 * the subclass, i.e. the values of its public getters.
 */
public abstract class AbstractExchangeObject {

	protected AbstractExchangeObject() {
	}

	/**
	 * Writes the bean properties (public, non-static getters "getX()" and "isX()" without
	 * parameters, except getClass()) into a JSON object, e.g. getModel() as "model". Null values
	 * are left out.
	 */
	public JSONObject toJsonOld() throws JSONException {
		JSONObject json = new JSONObject();
		for (Method method : getClass().getMethods()) {
			String property = getPropertyName(method);
			if (property == null) {
				continue;
			}
			Object value;
			try {
				// Needed when the subclass itself is not public, e.g. a private inner class.
				method.setAccessible(true);
				value = method.invoke(this);
			} catch (ReflectiveOperationException | RuntimeException e) {
				throw new JSONException(e);
			}
			if (value != null) {
				json.put(property, value);
			}
		}
		return json;
	}

	/**
	 * The bean property name of a getter, or null if the method is no getter.
	 */
	private static String getPropertyName(Method method) {
		if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
				|| method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
			return null;
		}
		String name = method.getName();
		String rest;
		if (name.startsWith("get")) {
			rest = name.substring(3);
		} else if (name.startsWith("is") && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
			rest = name.substring(2);
		} else {
			return null;
		}
		if (rest.isEmpty()) {
			return null;
		}
		return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
	}
}
