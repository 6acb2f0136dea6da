/*
 * Builds a StencilSetExtension from JSON. The string overload parses the text into a JSONObject
 * and passes it to the object overload. That overload has StencilSetBuilder parse the common
 * stencil set part and wraps the result. It then reads the keys "extends", "properties",
 * "removeproperties" and "removestencils" in that order. Each step calls its setter on the
 * extension only when its key is present, so an absent key leaves that setter uncalled.
 */
package com.zenvolor.diagram.stencilset;

import com.zenvolor.diagram.stencilset.property.PropertyBuilder;
import com.zenvolor.util.property.meta.PropertyDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StencilSetExtensionBuilder {

	/**
	 * Parses a stencil set extension from its JSON string representation.
	 * 
	 * @param jsonString The JSON representation of a stencil set extension
	 * @return The parsed stencil set extension
	 * @throws JSONException
	 */
	public static StencilSetExtension parseJson(String jsonString) throws JSONException {
		JSONObject modelJSON = new JSONObject(jsonString);
		return StencilSetExtensionBuilder.parseJson(modelJSON);
	}

	/**
	 * Parses a stencil set extension from its JSON object representation.
	 * 
	 * @param json The JSON object representation of a stencil set extension
	 * @return The parsed stencil set extension
	 * @throws JSONException
	 */
	public static StencilSetExtension parseJson(JSONObject json) throws JSONException {
		// The base stencil set is parsed from the same JSON object as the extension keys, so one
		// document carries both the ordinary stencil set fields and the extension-specific ones.
		StencilSetExtension extension = new StencilSetExtension(StencilSetBuilder.parseJson(json));
		
		
		StencilSetExtensionBuilder.parseExtends(extension, json);
		StencilSetExtensionBuilder.parsePropertyMaps(extension, json);
		StencilSetExtensionBuilder.parseRemovedProperties(extension, json);
		StencilSetExtensionBuilder.parseRemovedStencils(extension, json);
		return extension;
	}

	/**
	 * "extends" may be a single namespace string or an array of strings: "a#" gives a one-element
	 * list and ["a#","b#"] gives two. Any other value, such as a number or an object, raises
	 * IllegalArgumentException rather than JSONException.
	 */
	private static void parseExtends(StencilSetExtension extension, JSONObject json) throws JSONException {
		if (json.has("extends")) {
			Object extendsObject = json.get("extends");
			
			Collection<String> extendedStencilSets = new ArrayList<String>(); 
			
			if(extendsObject instanceof String) {
				extendedStencilSets.add(extendsObject.toString());
			} else if(extendsObject instanceof JSONArray) {
				JSONArray extendsArray = (JSONArray) extendsObject;
				for(int i = 0;i<extendsArray.length(); i++) {
					extendedStencilSets.add(extendsArray.getString(i));
				}
			} else {
				throw new IllegalArgumentException("'extends' is neither string nor an array of strings!");
			}
			
			extension.setExtendedStencilSetNamespaces(extendedStencilSets);
		}
	}

	/**
	 * Each entry of "removestencils" is read as a string; getJSONArray throws JSONException if the
	 * key holds something other than an array.
	 */
	private static void parseRemovedStencils(StencilSetExtension extension, JSONObject json) throws JSONException {
		if (json.has("removestencils")) {
			
			Collection<String> stencilIds = new ArrayList<String>();
			JSONArray removeStencils = json.getJSONArray("removestencils");
			for (int i = 0; i < removeStencils.length(); i++) {
					stencilIds.add(removeStencils.getString(i));
			}
			extension.setStencilsToRemove(stencilIds);
		}
	}
	
	/**
	 * Works like parseRemovedStencils, but collects property ids from "removeproperties".
	 */
	private static void parseRemovedProperties(StencilSetExtension extension, JSONObject json) throws JSONException {
		if (json.has("removeproperties")) {
			
			Collection<String> propertyIds = new ArrayList<String>();
			JSONArray removeProperties = json.getJSONArray("removeproperties");
			for (int i = 0; i < removeProperties.length(); i++) {
					propertyIds.add(removeProperties.getString(i));
			}
			extension.setPropertiesToRemove(propertyIds);
		}
	}
		
	// TODO: is there a PropertyMapsBuilder similar to the PropertiesBuilder needed?
	private static void parsePropertyMaps(StencilSetExtension extension, JSONObject json) throws JSONException {
		if (json.has("properties")) {
			JSONArray propertyMaps = json.getJSONArray("properties");
			for (int i = 0; i < propertyMaps.length(); i++) {
				JSONObject propertyMap = propertyMaps.getJSONObject(i);
				
				List<String> roles = new ArrayList<String>();
				
				if(propertyMap.has("roles")) {
					JSONArray jsonRoles = propertyMap.getJSONArray("roles");
					
					for(int j = 0; j < jsonRoles.length(); j++) {
						roles.add(jsonRoles.getString(j));
					}
					
					// If roles are given but there are no nested "properties", the roles are read
					// and nothing is added.
					if(propertyMap.has("properties")) {
						Collection<PropertyDefinition > properties = PropertyBuilder.parseProperties(propertyMap.getJSONArray("properties"));
						
						for(String role : roles) {
							extension.addPropertiesForRole(role, properties);
						}
					}
				}
			}
		}
	}
}
