package com.zenvolor.diagram.dictionary;

import com.zenvolor.diagram.stencilset.Stencil;
import com.zenvolor.util.property.meta.PropertyType;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One property of a dictionary item revision. Language-dependent values carry a locale.
 * getPropertyIdForStencil maps the property to the id it has inside a given stencil's properties.
 */
public interface DictionaryItemProperty {
    
    /**
     * Returns the value of this property
     */
    public String getValue();
    
    /**
     * Returns the id this property has in the
     * properties of the given stencil.
     * 
     * @param stencil is the stencil which has this property in it's json
     * @return the property id in that stencil json.
     */
    public String getPropertyIdForStencil(Stencil stencil);
    
    /**
     * Returns the property type
     */
    public PropertyType getType();
    
    /**
     * Returns the locale of this language dependent
     * property.
     */
    public Locale getLocale();
    
    /**
     * Returns the format of this property.
     * 
     * @throws JSONException
     */
    public JSONArray getFormat() throws JSONException;
    
    /**
     * Returns the id of the property
     */
    public String getId();
    
    /**
     * Checks if the value of this property equals
     * the given value.
     */
    public boolean isValueEqual(String value);

}
