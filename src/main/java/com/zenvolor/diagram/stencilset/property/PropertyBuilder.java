/*
 * Turns JSON arrays of property packages and property definitions into PropertyPackage objects and
 * PropertyDefinition instances. parsePropertyPackages hands each package's "properties" array to
 * parseProperties, which calls parseProperty for every entry and drops those that come back null.
 * Each definition is built by parseGenericProperty. It resolves the property type, then walks the
 * attributes that type allows. For each attribute it picks the first JSON key matching one of its
 * labels and converts the value either by attribute kind or by the attribute's data type. Item
 * lists recurse into parseGenericProperty with a fallback type, so nested items follow the same
 * rules as top-level properties.
 */
package com.zenvolor.diagram.stencilset.property;

import com.zenvolor.util.LocaleUtil;
import com.zenvolor.util.exception.InvalidLocaleException;
import com.zenvolor.util.formatting.StringUtil;
import com.zenvolor.util.i18n.LocalizedString;
import com.zenvolor.util.i18n.LocalizedStringImpl;
import com.zenvolor.util.json.JSONUtil;
import com.zenvolor.util.property.meta.GenericStencilProperty;
import com.zenvolor.util.property.meta.PropertyAttribute;
import com.zenvolor.util.property.meta.PropertyDefinition;
import com.zenvolor.util.property.meta.PropertyType;
import com.zenvolor.util.property.meta.SemanticType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyBuilder {

	private static final String ATTR_PROPERTIES = "properties";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_ID = "id";

	private static final Logger LOGGER = Logger.getLogger(PropertyBuilder.class);

	/**
	 * A missing name becomes an empty string and a missing "properties" key an empty list; both
	 * cases are only logged, so every array entry yields exactly one package, in input order,
	 * while an entry that is not a JSON object makes getJSONObject throw.
	 */
	public static List<PropertyPackage> parsePropertyPackages(JSONArray jsonPropertyPackages) throws JSONException {
		List<PropertyPackage> packages = new ArrayList<PropertyPackage>();

		for (int i = 0; i < jsonPropertyPackages.length(); ++i) {
			JSONObject jsonPackage = jsonPropertyPackages.getJSONObject(i);

			String name = "";
			Collection<PropertyDefinition> properties = new ArrayList<PropertyDefinition>();

			if (jsonPackage.has(ATTR_NAME)) {
				name = jsonPackage.getString(ATTR_NAME);
			}

			if (name.trim().equals("")) {
				LOGGER.info("property package without name");
			}

			if (jsonPackage.has(ATTR_PROPERTIES)) {
				properties = parseProperties(jsonPackage.getJSONArray(ATTR_PROPERTIES));
			}

			if (properties.size() == 0) {
				LOGGER.info("property package without properties");
			}

			packages.add(new PropertyPackage(name, properties));
		}

		return packages;
	}

	/**
	 * Entries without an id come back null and are left out, so the result can be shorter than the
	 * input: three entries where the second lacks "id" give two definitions.
	 */
	public static List<PropertyDefinition> parseProperties(JSONArray jsonProperties) throws JSONException {
		List<PropertyDefinition> properties = new ArrayList<PropertyDefinition>();
		for (int i = 0; i < jsonProperties.length(); ++i) {
			PropertyDefinition property = parseProperty(jsonProperties.getJSONObject(i));
			if (property != null) {
				properties.add(property);
			}
		}

		return properties;
	}

	public static PropertyDefinition parseProperty(JSONObject jsonProperty) throws JSONException {
		return parseGenericProperty(jsonProperty);
	}

	private static GenericStencilProperty parseGenericProperty(JSONObject jsonProperty) throws JSONException {
		return parseGenericProperty(jsonProperty, null);
	}

	/**
	 * defaultType is used only when "type" is missing, blank or unresolved by
	 * PropertyType.fromString; with no default the property falls back to STRING, so a type is
	 * always set before attributes are read.
	 */
	private static GenericStencilProperty parseGenericProperty(JSONObject jsonProperty, PropertyType defaultType)
			throws JSONException {
		// id is a mandatory attribute
		String id = jsonProperty.optString(ATTR_ID);
		// optString yields an empty string for an absent key, so a missing id and an empty id are
		// both rejected here and the caller skips the entry.
		if (StringUtil.isNullOrEmpty(id)) {
			LOGGER.info("property without 'id', will be ignored");
			return null;
		}

		PropertyType type;

		String typeString = jsonProperty.optString(ATTR_TYPE);
		type = null;
		if (StringUtil.isNonWhitespace(typeString)) {
			type = PropertyType.fromString(typeString);
		}
		// Both a blank type string and a null from fromString land here, so unknown type names
		// never stop parsing.
		if (type == null) {
			if (defaultType != null) {
				type = defaultType;
			} else {
				LOGGER.debug("property without valid 'type', will be treated as 'string': " + typeString);
				type = PropertyType.STRING;
			}
		}

		GenericStencilProperty property = new GenericStencilProperty(id, type);

		// iterate the attributes defined for the given data type and fill in the data
		for (PropertyAttribute attributeType : type.getAllowedAttributes()) {
			// the attributes id and type have already been parsed above
			if (attributeType == PropertyAttribute.ID || attributeType == PropertyAttribute.TYPE)
				continue;

			String label = null;
			// The first of the attribute's possible labels present in the JSON wins; an attribute
			// with no matching key is not added to the property at all.
			for (String tempLabel : attributeType.getPossibleLabels()) {
				if (jsonProperty.has(tempLabel)) {
					label = tempLabel;
					break;
				}
			}

			if (label != null) {
				Object attributeValue;

				// VALUE, REF_TO_VIEW, ITEMS, COMPLEX_ITEMS and SEMANTIC are dispatched before the
				// undefined-or-null check, so their own parsers decide what a JSON null means;
				// only the remaining attributes get a plain null.
				if (attributeType == PropertyAttribute.VALUE) {
					attributeValue = parseValueAttribute(type, jsonProperty);
				} else if (attributeType == PropertyAttribute.REF_TO_VIEW) {
					attributeValue = parseRefToViewAttribute(jsonProperty);
				} else if (attributeType == PropertyAttribute.ITEMS) {
					attributeValue = parseItemsAttribute(jsonProperty);
				} else if (attributeType == PropertyAttribute.COMPLEX_ITEMS) {
					attributeValue = parseComplexItemsAttribute(jsonProperty);
				} else if (attributeType == PropertyAttribute.SEMANTIC) {
					attributeValue = SemanticType.fromString(jsonProperty.optString(attributeType.getLabel()));
				} else if (JSONUtil.isValueUndefinedOrNull(jsonProperty, label)) {
					attributeValue = null;
				} else {
					if (attributeType.getDataType() == Boolean.class) {
						attributeValue = jsonProperty.getBoolean(label);
					} else if (attributeType.getDataType() == Integer.class) {
						// An Integer attribute given as blank text, for example "  ", becomes 0
						// instead of making getInt fail.
						if (jsonProperty.getString(label).trim().equals("")) {
							attributeValue = 0;
						} else {
							attributeValue = jsonProperty.getInt(label);
						}
					} else if (attributeType.getDataType() == Float.class) {
						attributeValue = (float) jsonProperty.getDouble(label);
					} else if (attributeType.getDataType() == String.class) {
						attributeValue = jsonProperty.getString(label);
					} else if (attributeType.getDataType() == LocalizedString.class) {
						attributeValue = parseLocalizedString(jsonProperty, label);
					} else if (attributeType.getDataType() == JSONObject.class) {
						attributeValue = jsonProperty.optJSONObject(attributeType.getLabel());
					} else {
						// A data type not covered by these branches fails with an unchecked
						// exception rather than a JSONException, so callers catching only
						// JSONException will not see it.
						throw new RuntimeException("Unknown attribute data type '"
								+ attributeType.getDataType().getCanonicalName() + "'");
					}
				}

				property.addAttribute(attributeType, attributeValue);
			}
		}

		return property;
	}

	/**
	 * An absent or null value defaults by type: false for BOOLEAN, null for INTEGER and FLOAT, and
	 * "" for every other type. A BOOLEAN given as "1" becomes true and "0" becomes false, and any
	 * other text goes through getBoolean.
	 */
	private static Object parseValueAttribute(PropertyType type, JSONObject jsonProperty) throws JSONException {
		String label = PropertyAttribute.VALUE.getLabel();
		Object attributeValue;
		if (JSONUtil.isValueUndefinedOrNull(jsonProperty, label)) {
			switch (type) {
			case BOOLEAN:
				attributeValue = false;
				break;
			case INTEGER:
			case FLOAT:
				attributeValue = null;
				break;
			default:
				attributeValue = "";
			}
		} else {
			String stringValue = jsonProperty.getString(label);
			switch (type) {
			case BOOLEAN:
				if (stringValue.equals("0"))
					attributeValue = false;
				else if (stringValue.equals("1"))
					attributeValue = true;
				else
					attributeValue = jsonProperty.getBoolean(label);
				break;
			case INTEGER:
				attributeValue = jsonProperty.getInt(label);
				break;
			case FLOAT:
				attributeValue = (float) jsonProperty.getDouble(label);
				break;
			default:
				attributeValue = jsonProperty.getString(label);
				break;
			}
		}
		return attributeValue;
	}

	/**
	 * refToView may be a single string, wrapped into a one-element array, or a JSON array of
	 * strings copied in order; any other JSON type throws a RuntimeException naming that type.
	 */
	private static String[] parseRefToViewAttribute(JSONObject jsonProperty) throws JSONException {
		String[] refToViewArray;
		Object refToView = jsonProperty.get(PropertyAttribute.REF_TO_VIEW.getLabel());

		if (refToView instanceof String) {
			refToViewArray = new String[] { refToView.toString() };
		} else if (refToView instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) refToView;
			refToViewArray = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); ++i) {
				refToViewArray[i] = jsonArray.getString(i);
			}
		} else {
			throw new RuntimeException("Illegal data type for 'refToView': " + refToView.getClass().getCanonicalName());
		}

		return refToViewArray;
	}

	/**
	 * Each item is parsed with PROPERTY_ITEM as its fallback type. An item without an id leaves a
	 * null slot, so the array length always equals the JSON item count.
	 */
	private static PropertyDefinition[] parseItemsAttribute(JSONObject jsonProperty) throws JSONException {
		JSONArray jsonItems = jsonProperty.getJSONArray(PropertyAttribute.ITEMS.getLabel());

		PropertyDefinition[] items = new PropertyDefinition[jsonItems.length()];
		for (int i = 0; i < jsonItems.length(); ++i) {
			JSONObject itemDef = jsonItems.getJSONObject(i);
			items[i] = parseGenericProperty(itemDef, PropertyType.PROPERTY_ITEM);
		}

		return items;
	}

	/**
	 * Unlike the plain items parser, any JSONException inside the loop is caught and logged, and
	 * the whole attribute becomes an empty array, discarding items already parsed.
	 */
	private static PropertyDefinition[] parseComplexItemsAttribute(JSONObject jsonProperty) {
		try {
			JSONArray jsonItems = jsonProperty.getJSONArray(PropertyAttribute.COMPLEX_ITEMS.getLabel());
			PropertyDefinition[] items = new PropertyDefinition[jsonItems.length()];
			for (int i = 0; i < jsonItems.length(); ++i) {
				JSONObject itemDef = jsonItems.getJSONObject(i);
				if (itemDef.optString(ATTR_ID) != null && itemDef.optString(ATTR_TYPE) != null) {
					PropertyType type = PropertyType.fromString(itemDef.optString(ATTR_TYPE, null));
					items[i] = parseGenericProperty(itemDef, type);
				}
			}

			return items;
		} catch (JSONException e) {
			LOGGER.warn("complex attribute's items could not be parsed");
			return new PropertyDefinition[0];
		}
	}
	

	/**
	 * Collects the bare label as the default value and every key of the form label_suffix as a
	 * localized value. For label "title", the keys "title" and "title_de" give a default plus one
	 * entry for the locale parsed from "de"; keys that merely start with "title" without the
	 * underscore are ignored.
	 */
	private static LocalizedString parseLocalizedString(final JSONObject jsonProperty, final String label) throws JSONException {
		final LocalizedStringImpl result = new LocalizedStringImpl();
		final String labelUnderscore = label + "_";
		
		for (Iterator<?> iterator = jsonProperty.keys(); iterator.hasNext();) {
			final String key = (String)iterator.next();
			if (label.equals(key)) {
				result.setDefaultValue(jsonProperty.getString(key));
			} else if (key.startsWith(labelUnderscore)) {
				// Cuts off the label and its underscore, so "title_en_US" leaves "en_US".
				final String locString = key.substring( label.length() + 1);
				Locale loc;
				try {
					loc = LocaleUtil.getLocale(locString);
				} catch(InvalidLocaleException invalidLocaleException) {
					// A suffix that fails strict parsing still gets a locale from the non-throwing
					// lookup, so its value is stored under that locale after a warning.
					loc = LocaleUtil.getLocaleNonThrowing(locString);
					LOGGER.warn("Invalid locale (" + locString + ") found in property: " + jsonProperty.toString(), invalidLocaleException);
				}
				result.setValue(loc, jsonProperty.getString(key));
			}
		}
		return result;
	}
}
