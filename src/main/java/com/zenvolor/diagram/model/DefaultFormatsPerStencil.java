package com.zenvolor.diagram.model;

import com.zenvolor.util.BooleanUtil;
import com.zenvolor.util.ColorUtil;
import com.zenvolor.util.NumberUtil;
import com.zenvolor.util.formatting.StringUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.oryxeditor.server.diagram.label.LabelSettings;
import org.oryxeditor.server.diagram.label.LabelStyle;

/**
 * Default format values, keyed by attribute, for one stencil. applyToShape pushes these defaults
 * onto a shape's properties and label styles.
 */
public class DefaultFormatsPerStencil {
	String stencil;
	/**
	 * May become null through the map constructor or the setter; every reader below checks for
	 * null.
	 */
	HashMap<DefaultFormatAttribute, String> defaultFormats = null;
	
	/**
	 * Attributes that apply to label text rather than to shape properties. The label pass in
	 * applyToShape runs only if at least one of these has a default.
	 */
	private final DefaultFormatAttribute[] defaultFormatAttributesForText = { 
        DefaultFormatAttribute.BOLD, 
        DefaultFormatAttribute.ITALIC, 
        DefaultFormatAttribute.COLOR, 
        DefaultFormatAttribute.FONT_SIZE 
    };
	
	/**
	 * Keeps the given map itself, not a copy, so later changes by the caller show up here.
	 */
	public DefaultFormatsPerStencil(String stencil, HashMap<DefaultFormatAttribute, String> defaultPairs) {
		this.stencil = stencil;
		this.defaultFormats = defaultPairs;
	}
	public DefaultFormatsPerStencil() {
		this.defaultFormats = new HashMap<DefaultFormatAttribute, String>();
	}
	
	public DefaultFormatsPerStencil(String stencil) {
		this();
		this.stencil = stencil;
	}
	public String getStencil() {
		return stencil;
	}
	public void setStencil(String stencil) {
		this.stencil = stencil;
	}
	public HashMap<DefaultFormatAttribute, String> getDefaultFormats() {
		// Returns the live map, which may be null.
		return this.defaultFormats;
	}
	
	public void setDefaultFormats(HashMap<DefaultFormatAttribute, String> defaultFormats) {
		this.defaultFormats = defaultFormats;
	}
	
	public void addDefaultFormat(DefaultFormatAttribute attribute, String defaultValue) {
	    // Created lazily because the map constructor and the setter may leave the field null.
	    if(this.defaultFormats == null) this.defaultFormats = new HashMap<DefaultFormatAttribute, String>();
		this.defaultFormats.put(attribute, defaultValue);
	}
	
	/**
	 * Hash and equality depend on the mutable map and stencil, so changing either while the object
	 * sits in a hash collection makes it unfindable.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((defaultFormats == null) ? 0 : defaultFormats.hashCode());
		result = prime * result + ((stencil == null) ? 0 : stencil.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DefaultFormatsPerStencil other = (DefaultFormatsPerStencil) obj;
		if (defaultFormats == null) {
			if (other.defaultFormats != null)
				return false;
		} else if (!defaultFormats.equals(other.defaultFormats))
			return false;
		if (stencil == null) {
			if (other.stencil != null)
				return false;
		} else if (!stencil.equals(other.stencil))
			return false;
		return true;
	}
	
    public String getDefaultPerAttribute(DefaultFormatAttribute attribute) {
        // Returns null for a null attribute, no map, or no entry. Only hasDefaultPerAttribute can
        // tell a missing key from a stored null.
        if(attribute == null || this.defaultFormats == null) return null;
        return this.defaultFormats.get(attribute);
    }
    
    public boolean hasDefaultPerAttribute(DefaultFormatAttribute attribute) {
        return this.defaultFormats != null && this.defaultFormats.containsKey(attribute);
    }
    
    public boolean hasAnyDefaultPerAttribute(DefaultFormatAttribute[] attributes) {
        if (this.defaultFormats == null) {
            return false;
        }
        for (DefaultFormatAttribute attributeRequested : attributes) {
            if (this.defaultFormats.containsKey(attributeRequested)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Applies specified new default settings (manipulating a thurly new set of defaults and applying this to one shape)
     * conserving old defaults as far as available
     * 
     * @param shape
     * @param dFormatsOfShapeOld The default Formats that were valid for the shape before applying the new settings. must be <b>null</b> if this is a real new shape that has never been set defaults yet.
     */
    public void applyToShape(Shape shape, DefaultFormatsPerStencil dFormatsOfShapeOld) {
    //first check for backgroundcolor
    	String attributeName = shape.getDiagram().getStencilsetInfo().getBackgroundColorPropertyName();
        // Shape properties are overwritten with the new default. With no old defaults this is
        // unconditional; otherwise only values still equal to the old or new default are replaced.
        applyDefaultFormatToProperty(DefaultFormatAttribute.BACKGROUND_COLOR, attributeName, shape, this, dFormatsOfShapeOld);
        
    //next check for bordercolor
        attributeName = shape.getDiagram().getStencilsetInfo().getBorderColorPropertyName();        
        applyDefaultFormatToProperty(DefaultFormatAttribute.BORDER_COLOR, attributeName, shape, this, dFormatsOfShapeOld);
   
    //finally check for fontsize, color, italic and bold
        List<LabelSettings> labelSettingsList = shape.getLabelSettings();
        // A null label list, or no text defaults at all, leaves label styles untouched.
        if (labelSettingsList != null && this.hasAnyDefaultPerAttribute(defaultFormatAttributesForText)) {
           	// Emptied settings are collected and removed after the loop; removing them inside the
           	// for-each would throw ConcurrentModificationException.
           	List<LabelSettings> emptySettings = new ArrayList<LabelSettings>();
        	for (LabelSettings labelSettings : labelSettingsList) {
                LabelStyle style = labelSettings.getStyle();
                if (style == null) continue;
                
                DefaultFormatAttribute dfAttribute = DefaultFormatAttribute.FONT_SIZE;
                // Unlike shape properties, label entries that match a default are cleared to null
                // rather than set to the new value.
                if (defaultFormatSameAsTextProperty(this, dFormatsOfShapeOld, style, dfAttribute, style.getFontSize())) {
                    style.setFontSize(null);
                }
                dfAttribute = DefaultFormatAttribute.COLOR;
                if (defaultFormatSameAsTextProperty(this, dFormatsOfShapeOld, style, dfAttribute, style.getFill())) {
                    style.setFill(null);
                }
                dfAttribute = DefaultFormatAttribute.BOLD;
                if (defaultFormatSameAsTextProperty(this, dFormatsOfShapeOld, style, dfAttribute, style.getBold())) {
                    style.setBold(null);
                }
                dfAttribute = DefaultFormatAttribute.ITALIC;
                if (defaultFormatSameAsTextProperty(this, dFormatsOfShapeOld, style, dfAttribute, style.getItalic())) {
                    style.setItalic(null);
                }
                // If style has no properties left, then remove it
                if (style.isEmpty()) {
                	labelSettings.setStyle(null);
                    // remove the label settings if nothing is left in them
                	if (labelSettings.isEmpty()) {
                		emptySettings.add(labelSettings);
                	}
                }
            }
        	shape.getLabelSettings().removeAll(emptySettings);
        }
    }
    
    /**
     * checks if the property of one text part equals the new default or the old default and thus
     * must be set to remain at its default.
     */
    private boolean defaultFormatSameAsTextProperty(DefaultFormatsPerStencil dFormatsNew,
            DefaultFormatsPerStencil dFormatsOld, LabelStyle style, DefaultFormatAttribute dfAttribute,
            Object oldPropEntry) {
        // Null or blank entries never count as defaults. Without old defaults, only a match with
        // the new default counts.
        if (oldPropEntry == null || StringUtil.isNullOrWhitespace(oldPropEntry.toString()) ) {
            return false;
        } else if (dFormatsOld == null) {
            if (isEqual(oldPropEntry, dFormatsNew.getDefaultPerAttribute(dfAttribute)))
                return true;
        } else if (isEqual(oldPropEntry, dFormatsOld.getDefaultPerAttribute(dfAttribute)) 
        	|| isEqual(oldPropEntry, dFormatsNew.getDefaultPerAttribute(dfAttribute))) {
        	return true;
		}
        return false;
    }
    
    /**
     * Parses the string default into the entry's type before comparing. For example, Boolean.TRUE
     * matches "true" only if BooleanUtil parses it to true, and a number 12.0 matches "12". Entries
     * of any other type never match and are kept.
     */
    private boolean isEqual(Object oldPropValue, String defaultFormatValue) {
    	if (oldPropValue instanceof String) {
    		return oldPropValue.equals(defaultFormatValue);
    	} else if (oldPropValue instanceof Boolean) {
    		return oldPropValue.equals(BooleanUtil.parseBoolean(defaultFormatValue));
    	} else if (oldPropValue instanceof Color) {
    		return oldPropValue.equals(ColorUtil.getColorFromString(defaultFormatValue));
    	} else if (oldPropValue instanceof Number) {
    		return NumberUtil.areNumbersSame(((Number) oldPropValue).doubleValue(), NumberUtil.createDouble(defaultFormatValue));
    	}
    	return false;
    }


    /**
     * checks if the attribute for the shape equals the new default or the old default and then sets it to the new default
     */
    private void applyDefaultFormatToProperty(DefaultFormatAttribute dfAttribute,
            String shapeAttributeName, Shape shape, DefaultFormatsPerStencil dFormatsNew,
            DefaultFormatsPerStencil dFormatsOld) {
        // Does nothing unless the new defaults define this attribute and the shape has the
        // property.
        if (dfAttribute == null || !dFormatsNew.hasDefaultPerAttribute(dfAttribute) || !shape.hasProperty(shapeAttributeName)) {
            return;
        } else if (dFormatsOld == null) {
            // No old defaults means a shape that never had defaults applied, so any current value
            // is replaced.
            shape.setProperty(shapeAttributeName, dFormatsNew.getDefaultPerAttribute(dfAttribute));
        } else {
            String propEntry = shape.getProperty(shapeAttributeName);
            // A value that differs from both the old and the new default counts as user-set and is
            // left as is.
            if (propEntry.equals(dFormatsOld.getDefaultPerAttribute(dfAttribute)) 
                || propEntry.equals(dFormatsNew.getDefaultPerAttribute(dfAttribute))) {
                shape.setProperty(shapeAttributeName, dFormatsNew.getDefaultPerAttribute(dfAttribute));
            }
        }
    }	
}
