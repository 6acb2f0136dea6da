package com.zenvolor.diagram.stencilset;

import com.zenvolor.diagram.stencilset.property.PropertyPackage;
import com.zenvolor.util.LocaleUtil;
import com.zenvolor.util.exception.InvalidLocaleException;
import com.zenvolor.util.i18n.LocalizedString;
import com.zenvolor.util.i18n.LocalizedStringImpl;
import com.zenvolor.util.property.meta.PropertyAttribute;
import com.zenvolor.util.property.meta.PropertyDefinition;
import com.zenvolor.util.property.meta.PropertyType;
import com.zenvolor.util.property.meta.SemanticType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * {@code Stencil} represents an entity
 * modeling an element out of which shapes can be constructed
 * which shapes are part of a diagram.
 */
public class Stencil {

	public static final String[] REQUIRED_ATTRIBUTES = new String[] {
		"icon", "id", "view", "type"
	};

	private final static Logger LOG = Logger.getLogger(Stencil.class);
	
	private boolean fixedAspectRatio;

	private String icon;

	private String id;

	private Map<String, PropertyDefinition> propertyMap = new HashMap<String, PropertyDefinition>();

	private StencilSet stencilSet;

	private LocalizedStringImpl title = new LocalizedStringImpl();

	private LocalizedStringImpl description = new LocalizedStringImpl();
	
	private StencilClass type;

	private String view;
	
	/** List of role names given by the Stencil */
    private Set<String> roles = new HashSet<String>();

    private Set<StencilType> matchingStencilTypes = new HashSet<StencilType>();
    
    // null unless explicitly set
    private DefaultAlign defaultAlign;
	

	public Stencil(String id) {
		this.id = id;
	}
	
	/**
	 * Adds only ids not yet present. With several packages, the first one applied defines a shared
	 * id, and later packages cannot override it. A null package and null entries are skipped.
	 */
	public void applyPropertyPackage(PropertyPackage roleProperties) {
		if (roleProperties == null) {
			return;
		}

        for (PropertyDefinition prop : roleProperties.getProperties()) {

			if (prop == null) {
				continue;
			}

			if (hasProperty(prop.getId())) {
				continue;
            }

            // Properties already defined on the stencil are kept.
            propertyMap.put(prop.getId(), prop);
		}
	}

	/**
	 * Equality is by id alone, so stencils with the same id from different stencil sets compare
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Stencil other = (Stencil) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public String getIcon() {
		return icon;
	}

	public String getId() {
		return id;
	}

    /**
     * Gets the stencil ID, prefixed by the stencil sets namespace.
     * That is, returns the concatenated string
     * {@code stencilSet.getNamespace()}
     * and {@link #getId()}.
     * @return The qualified stencil ID.
     */
	public String getQualifiedId() {
		// No separator is inserted: namespace "ns#" and id "Task" give "ns#Task". Without a
		// stencil set or namespace, the plain id is returned.
		return (this.stencilSet != null && stencilSet.getNamespace() != null) ?
				this.stencilSet.getNamespace() + this.getId() : this.getId();
    }
	
	public PropertyDefinition getProperty(String id) {
		return propertyMap.get(id);
	}

	/**
	 * Live view of the map values, in HashMap order. Later addProperty or setProperties calls show
	 * through it.
	 */
	public Collection<PropertyDefinition> getProperties() {
		return propertyMap.values();
	}
	public Collection<String> getPropertyIds() {
		return propertyMap.keySet();
	}
	
	/** 
	 * Returns the ids of all properties which support multiple languages
	 * @return the ids of all properties which support multiple languages
	 */
	public Collection<String> getMultiLanguagePropertyIds() {
		// hasAttribute is checked first, so a property without the MULTILANGUAGE attribute counts
		// as not multi-language.
		Set<String> ids = new HashSet<String>();
		for (Map.Entry<String, PropertyDefinition> entry : propertyMap.entrySet()) {
			if (entry.getValue().hasAttribute(PropertyAttribute.MULTILANGUAGE) &&
				entry.getValue().getAttributeValue(PropertyAttribute.MULTILANGUAGE, Boolean.class)) {
				ids.add(entry.getKey());
			}
		}
		return ids;
	}
	
	/**
	 * A ref to view property must either be itself marked as ref to view or must be a container
	 * for which at least one property is marked as ref to view. 
	 * Returns all properties which are marked to support a ref to view
	 * @return All properties marked to have a ref to view.
	 */
	public List<PropertyDefinition> getRefToViewProperties() {
		// A CHOICE container is added once, even when several of its items are marked; the break
		// stops after the first. Null items are skipped. Result order follows the map and is
		// unspecified.
		List<PropertyDefinition> result = new ArrayList<PropertyDefinition>();
		for (PropertyDefinition property : getProperties()) {
			if (property.hasAttribute(PropertyAttribute.REF_TO_VIEW)) {
				result.add(property);
			} else {
				if (property.getType() == PropertyType.CHOICE){
					for (PropertyDefinition propertyItem : property.<PropertyDefinition[]>getAttributeValue(PropertyAttribute.ITEMS, PropertyDefinition[].class)) {
						if (propertyItem != null && propertyItem.hasAttribute(PropertyAttribute.REF_TO_VIEW)) {
							result.add(property);
							break;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Replaces an existing property with the same id, unlike applyPropertyPackage, which keeps it.
	 * Null is ignored.
	 */
	public void addProperty(PropertyDefinition prop) {
		if (prop != null) {
			this.propertyMap.put(prop.getId(), prop);
		}
	}

	/**
	 * Check if a property is custom or standard 
	 * @param propId The ID of the property.
	 * @return true if the property is custom false if the property is standard
	 */
	public boolean isCustomProperty(String propId){
		// An unknown id is reported as standard (false), not as an error.
		PropertyDefinition prop = this.getProperty(propId);
		if (prop == null){
			return false;
		}
		else{
			return prop.isCustomProperty();
		}
	}
	
	/**
	 * Get property for given {@link SemanticType}
	 * @param semantic
	 * @return the first property with the given semantic, or {@code null}
	 */
	public PropertyDefinition getPropertyForSemantic(final SemanticType semantic) {
	    // "First" follows HashMap iteration. If several properties share the semantic, which one
	    // is returned is unspecified. A null semantic returns null.
	    if(semantic != null) {
	        for(PropertyDefinition property : getProperties()) {
	            if(semantic.equals(property.getAttributeValue(PropertyAttribute.SEMANTIC))) {
	                return property;
	            }
	        }
	    }
	    return null;
	}
	
	public StencilSet getStencilSet() {
		return stencilSet;
	}

	public LocalizedString getLocalizedDescription() {
		return description;
	}

	@Deprecated
	public String getDescription() {
		return description.getDefaultValue();
	}
	
	public LocalizedString getLocalizedTitle() {
		return title;
	}

	@Deprecated
	public String getTitle() {
		return title.getDefaultValue();
	}

	public StencilClass getType() {
		return type;
	}

	public String getView() {
		return view;
	}
	
	/**
	 * Dereferences id, so a stencil used as a hash key must have a non-null id, even though equals
	 * tolerates null.
	 */
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	public boolean hasProperty(String id) {
		return this.propertyMap.containsKey(id);
	}

	public boolean isFixedAspectRatio() {
		return fixedAspectRatio;
	}

	/**
	 * Clears before copying, so passing this stencil's own getProperties() view empties it. For
	 * duplicate ids the later entry wins, and null entries are skipped.
	 */
	public void setProperties(Collection<PropertyDefinition> properties) {
		propertyMap.clear();
		for (PropertyDefinition prop : properties) {
			if (prop != null) {
				propertyMap.put(prop.getId(), prop);
			}
		}
	}

	public void setStencilSet(StencilSet stencilSet) {
		this.stencilSet = stencilSet;
	}

	/**
	 * An invalid language code does not abort. It falls back to the non-throwing lookup, logs a
	 * warning, and still stores the value.
	 */
	public void setLocalizedDescription(String languageCode, String desc) {
		Locale loc;
		try {
			loc = LocaleUtil.getLocale(languageCode);
		} catch (InvalidLocaleException e) {
			loc = LocaleUtil.getLocaleNonThrowing(languageCode);
			LOG.warn("Invalid locale (" + languageCode + ") found in description", e);
		}
		this.description.setValue(loc, desc);
	}
	
	public void setDefaultDescription(String desc) {
		this.description.setDefaultValue(desc);
	}
	
	@Deprecated
	public void setDescription(String description) {
		setDefaultDescription(description);
	}

	/**
	 * An invalid language code does not abort. It falls back to the non-throwing lookup, logs a
	 * warning, and still stores the value.
	 */
	public void setLocalizedTitle(String languageCode, String title) {
		Locale loc;
		try {
			loc = LocaleUtil.getLocale(languageCode);
		} catch (InvalidLocaleException e) {
			loc = LocaleUtil.getLocaleNonThrowing(languageCode);
			LOG.warn("Invalid locale (" + languageCode + ") found in title", e);
		}
		this.title.setValue(loc, title);
	}
	
	public void setDefaultTitle(String title) {
		this.title.setDefaultValue(title);
	}
	
	@Deprecated
	public void setTitle(String title) {
		setDefaultTitle(title);
	}

	public void setFixedAspectRatio(boolean fixedAspectRatio) {
		this.fixedAspectRatio = fixedAspectRatio;
	}

	public void setType(StencilClass type) {
		this.type = type;
	}

	public void setView(String view) {
		this.view = view;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	/**
	 * @return the defaultAlign
	 */
	public DefaultAlign getDefaultAlign() {
		return defaultAlign;
	}

	/**
	 * @param defaultAlign the defaultAlign to set
	 */
	public void setDefaultAlign(DefaultAlign defaultAlign) {
		this.defaultAlign = defaultAlign;
	}
	
	/**
	 * An unknown align name still yields a DefaultAlign, one whose simpleAlign is null, not a null
	 * defaultAlign.
	 */
	public void setDefaultAlign(String defaultAlign) {
		this.defaultAlign = new DefaultAlign(defaultAlign);
	}
	
	/**
     * Gets the stencil's roles
     * that had been set via {@link #setRoles(Collection)}.
     * @return Stencil roles as String
     */
	public Set<String> getRoles() {
        // Returns the live set. Changes made through it change this stencil's roles.
        return this.roles;
    }
	
	public boolean hasRole(String role) {
        return this.roles.contains(role);
    }
	

    /**
     * Replaces the stencil's roles with the given ones.
     * @param roles The new roles of the stencil
     */
	public void setRoles(Collection<String> roles) {
        // Clears first, so passing getRoles() itself leaves no roles. A null collection fails
        // after the clear, leaving the set empty.
        this.roles.clear();
		this.roles.addAll(roles);
	}
	
	public Set<StencilType> getMatchingStencilTypes() {
		return matchingStencilTypes;
	}
	
	/**
	 * Copied into a set, so duplicate entries in the list collapse into one.
	 */
	public void setMatchingStencilTypes(List<StencilType> matchingStencilTypes) {
        this.matchingStencilTypes.clear();
		this.matchingStencilTypes.addAll(matchingStencilTypes);
	}
}
