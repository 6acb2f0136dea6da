/*
 * Turns stencil-set JSON into a StencilSet. parseJson requires a namespace, copies the optional
 * uri, description and title, and then installs property packages, stencils and rules in that
 * order. The order matters: each stencil resolves its "propertyPackages" names through the stencil
 * set being built, so packages must already be present, and the rules parser is handed the same
 * set once its stencils are in place. Absent optional sections yield an empty collection or an
 * empty Rules rather than null. A missing required stencil attribute aborts parsing, while
 * unrecognised alignment values are only logged.
 */
package com.zenvolor.diagram.stencilset;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.stencilset.property.PropertyBuilder;
import com.zenvolor.diagram.stencilset.property.PropertyPackage;
import com.zenvolor.diagram.stencilset.rules.Rules;
import com.zenvolor.diagram.stencilset.rules.RulesBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstraction that parses JSON that represents a stencil set and returns a
 * corresponding StencilSet object.
 * 
 */
public class StencilSetBuilder {
  
  private static final Logger LOGGER = Logger.getLogger(StencilSetBuilder.class);
  
  /**
   * @param json
   *            Simple textual JSON representation
   * @return a fully initialized StencilSet object
   * @throws JSONException
   */
  public static StencilSet parseJson(String json) throws JSONException {
    // The org.json constructor throws JSONException when the text is not a well-formed JSON
    // object, so malformed input never reaches the namespace check.
    JSONObject modelJSON = new JSONObject(json);
    return parseJson(modelJSON);
  }

  /**
   * @param json
   *            an actual JSONObject
   * @return a fully initialized StencilSet object
   * @throws JSONException
   */
  public static StencilSet parseJson(JSONObject json) throws JSONException {
    // The namespace is the only mandatory top-level key; without it nothing is built and the
    // IllegalArgumentException below is thrown.
    if (json.has("namespace")) {
      StencilSet stencilSet = new StencilSet(json.getString("namespace"));

      if (json.has("uri")) {
        stencilSet.setUri(json.getString("uri"));
      }
      if (json.has("description")) {
        stencilSet.setDescription(json.getString("description"));
      }
      if (json.has("title")) {
        stencilSet.setTitle(json.getString("title"));
      }
      // Must run before parseStencils, because parseStencil looks up each listed package name via
      // stencilSet.getPropertyPackage, and that map is only filled here.
      stencilSet.setPropertyPackages(parsePropertyPackages(json));
      // setStencils adds each parsed stencil by id and points it back to this stencil set, so a
      // later stencil with the same id as an earlier one replaces it.
      stencilSet.setStencils(parseStencils(json, stencilSet));
      // Rules are parsed last so RulesBuilder receives a stencil set whose packages and stencils
      // are already installed.
      stencilSet.setRules(parseRules(json, stencilSet));
      return stencilSet;
    }
    throw new IllegalArgumentException("no namespace defined for stencil set");

  }

  private static Collection<PropertyPackage> parsePropertyPackages(JSONObject jsonStencilSet)
      throws JSONException {
    
    // Return an empty collection as fallback
    Collection<PropertyPackage> packages = new ArrayList<PropertyPackage>();
    
    // Without this key the empty list is returned, and setPropertyPackages then leaves the set
    // with no packages.
    if (jsonStencilSet.has("propertyPackages")) {
      // Get the array of serialized property packages
      JSONArray jsonPackages = jsonStencilSet.getJSONArray("propertyPackages");
      packages = PropertyBuilder.parsePropertyPackages(jsonPackages);
    }
    
    return packages;
  }

  private static Collection<Stencil> parseStencils(JSONObject jsonStencilSet, StencilSet stencilSet)
      throws JSONException {
    
    // Return an empty collection as fallback
    Collection<Stencil> stencils = new ArrayList<Stencil>();
    
    if (jsonStencilSet.has("stencils")) {
      // Get the array of serialized stencils
      JSONArray jsonStencils = jsonStencilSet.getJSONArray("stencils");

      // Stencils are parsed in array order and each is built against the same stencilSet, whose
      // packages are already available.
      for (int i = 0; i < jsonStencils.length(); ++i) {
        Stencil stencil = parseStencil(jsonStencils.getJSONObject(i), stencilSet);
        stencils.add(stencil);
      }
    }
    
    return stencils;
  }

  private static Stencil parseStencil(JSONObject jsonStencil, StencilSet stencilSet)
      throws JSONException {
    
    // Check if the JSON has all required attributes
    for(String requiredAttribute : Stencil.REQUIRED_ATTRIBUTES) {
      // A required attribute that is missing or holds only whitespace aborts the whole parse; for
      // example "id": "  " trims to "" and throws.
      if(!jsonStencil.has(requiredAttribute)
          || jsonStencil.getString(requiredAttribute).trim().equals("")) {
        throw new IllegalArgumentException("Supplied JSON does not contain '" + 
            requiredAttribute + "' for at least one stencil!");
      }
    }
    
    // Create the new stencil object
    Stencil stencil = new Stencil(jsonStencil.getString("id"));

    // Set properties
    stencil.setType(StencilClass.fromString(jsonStencil.getString("type")));
    // getString throws JSONException when the key is absent, so view and icon are effectively
    // mandatory here unless they are already in REQUIRED_ATTRIBUTES.
    stencil.setView(jsonStencil.getString("view"));
    stencil.setIcon(jsonStencil.getString("icon"));
    if(jsonStencil.has("fixedAspectRatio")) {
      stencil.setFixedAspectRatio(jsonStencil.getBoolean("fixedAspectRatio"));
    }

    if (jsonStencil.has("properties")) {
      stencil.setProperties(PropertyBuilder.parseProperties(jsonStencil.getJSONArray("properties")));
    }
    
    if (jsonStencil.has("roles")) {
      stencil.setRoles(parseRoles(jsonStencil.getJSONArray("roles")));
    }

    if(jsonStencil.has("matchingStencilTypes")) {
      stencil.setMatchingStencilTypes(parseStencilTypes(jsonStencil.getJSONArray("matchingStencilTypes")));
    }
    
    // Parse descriptions and titles, including localized ones
    // given by keys such as "title_en" or "description_de"
    Iterator<?> iterator = jsonStencil.keys();
    // Keys arrive in the JSONObject's own iteration order, but each key is handled independently,
    // so the order has no effect. The exact keys "title" and "description" are tested before the
    // prefixed forms; "title_en" stores a title under the suffix "en".
    while(iterator.hasNext()) {
      String key = (String) iterator.next();
      if("description".equals(key)) {
        stencil.setDefaultDescription(jsonStencil.getString(key));
      } else if("title".equals(key)) {
        stencil.setDefaultTitle(jsonStencil.getString(key));
      } else if(key.startsWith("description_")) {
        stencil.setLocalizedDescription(key.substring("description_".length()), jsonStencil.getString(key));
      } else if(key.startsWith("title_")) {
        stencil.setLocalizedTitle(key.substring("title_".length()), jsonStencil.getString(key));
      }
    }
    
    // Parse default align
    parseOptionalDefaultAlign(jsonStencil, stencil);
    
    
    
    // Set property packages
    if(jsonStencil.has("propertyPackages")) {
      JSONArray jsonPackageNames = jsonStencil.getJSONArray("propertyPackages");
      for (int i = 0; i < jsonPackageNames.length(); ++i) {
        String packageName = jsonPackageNames.getString(i);
       // Names resolve against the packages installed on stencilSet before the stencils were
       // parsed, and packages are applied in the order they are listed.
       stencil.applyPropertyPackage(stencilSet.getPropertyPackage(packageName));
      }
    }

    
    return stencil;
  }

  private static List<StencilType> parseStencilTypes(JSONArray array) throws JSONException {
    List<StencilType> stencilTypes = new ArrayList<StencilType>(array.length());
    for(int i = 0; i < array.length(); i++) {
      stencilTypes.add(StencilType.fromStringThrowing(array.getString(i)));
    }
    return stencilTypes;
  }

  private static Set<String> parseRoles(JSONArray jsonArray) throws JSONException {
    // Duplicate role strings in the array collapse into a single set entry.
    Set<String> roles = new HashSet<String>(jsonArray.length());
    for(int i = 0; i < jsonArray.length(); i++) {
      roles.add(jsonArray.getString(i));
    }
    return roles;
  }

  /**
   * Parses the optional default align attribute of the stencil
   * @param jsonStencil
   * @param stencil
   * @throws JSONException
   */
  protected static void parseOptionalDefaultAlign(JSONObject jsonStencil, Stencil stencil) throws JSONException {

    // Parse default align
    if (jsonStencil.has("defaultAlign")) {
      
      // Initialize defaultAlign object and get the JSONArray
      DefaultAlign defaultAlign = new DefaultAlign();
      // optJSONArray returns null when the value is not an array, which selects between the
      // structured list of align items and the plain-string form handled in the else branch.
      JSONArray defaultAlignArray = jsonStencil.optJSONArray("defaultAlign");
      
      if (defaultAlignArray != null) {
        for(int i = 0; i < defaultAlignArray.length(); i++) {
          JSONObject jsonAlignItem = defaultAlignArray.getJSONObject(i);
          
          DefaultAlign.AlignItem item = new DefaultAlign.AlignItem();
          if(jsonAlignItem.has("align")) {
            try {
              // Enum valueOf needs an exact, case-sensitive constant name. A non-matching value is
              // caught and logged, align stays unset, and the item is still added.
              item.setAlign(DefaultAlign.Align.valueOf(jsonAlignItem.optString("align")));
            } catch (IllegalArgumentException e) {
              LOGGER.warn("Could not assign align, given value could not be associated with a member of enum class Align.");
            }
          }
          if(jsonAlignItem.has("parentRole")) {
            item.setParentRole(jsonAlignItem.optString("parentRole"));
          }
          if(jsonAlignItem.has("orientation")) {
            try {
              // As with align, an unrecognised orientation is only logged, so the item keeps a
              // null stencil orientation.
              item.setStencilOrientation(Orientation.fromStringThrowing(jsonAlignItem.optString("orientation")));
            } catch (IllegalArgumentException e) {
              LOGGER.warn("Could not assign orientation, "
                  + "given value could not be associated with a member of enum class StencilOrientation.");
            }
          }
          if(jsonAlignItem.has("childrenDefaultAlign")) {
            // This check sees only the fields parsed above from the same JSON item. The warning is
            // informational, and childrenDefaultAlign is still applied afterwards.
            if(item.getAlign() != null || item.getParentRole() != null || item.getStencilOrientation() != null) {
              LOGGER.warn("Setting childrenDefaultAlign of an AlignItem that also has " +
              		"a non-null align, parent role or stencil orientation!");
            }
            try {
              item.setChildrenDefaultAlign(DefaultAlign.Align.valueOf(jsonAlignItem.optString("childrenDefaultAlign")));
            } catch (IllegalArgumentException e) {
              LOGGER.warn("Could not assign childrenDefaultAlign, "
                  + "the given value could not be associated with a member of enum class Align.");
            }
          }
          defaultAlign.addAlignItem(item);
        }
        // A DefaultAlign object is set even when the array is empty, which gives the stencil a
        // DefaultAlign with no items.
        stencil.setDefaultAlign(defaultAlign); 
      } else {
        // Pass the plain string value
        stencil.setDefaultAlign(jsonStencil.optString("defaultAlign"));
      }
    }

  }
  
  private static Rules parseRules(JSONObject jsonStencilSet, StencilSet stencilSet)
      throws JSONException {
    
    // Return empty rules as fallback
    Rules rules = new Rules();
    
    // When "rules" is absent an empty Rules is returned rather than null, so getRules on a parsed
    // set never returns null, and the layout-weight lookups reach their per-role search instead of
    // the no-rules branch.
    if (jsonStencilSet.has("rules")) {
      
      // Get the object of serialized rules
      JSONObject jsonRules = jsonStencilSet.getJSONObject("rules");
      // The parsed stencil set is passed along so the rules can refer to stencils that were
      // already added by setStencils.
      rules = RulesBuilder.parseRules(jsonRules, stencilSet);
    }
    
    return rules;
  }

}
