package com.zenvolor.diagram.model;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.dictionary.DictionaryItemUsageType;
import com.zenvolor.diagram.model.exception.FormatException;
import com.zenvolor.diagram.model.exception.StencilNotAppliedException;
import com.zenvolor.diagram.model.exception.StencilsetNotAppliedException;
import com.zenvolor.diagram.stencilset.Stencil;
import com.zenvolor.diagram.stencilset.StencilSet;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.diagram.stencilset.access.info.AbstractStencilsetInformation;
import com.zenvolor.diagram.stencilset.access.info.DefaultStencilsetInformation;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.util.LocaleUtil;
import com.zenvolor.util.ObjectUtils;
import com.zenvolor.util.collections.unmodifiable.UnmodifiableList;
import com.zenvolor.util.collections.unmodifiable.UnmodifiableMap;
import com.zenvolor.util.exception.InvalidLocaleException;
import com.zenvolor.util.property.LocalizedProperty;
import com.zenvolor.util.tuple.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.oryxeditor.server.diagram.ComplexProperty;
import org.oryxeditor.server.diagram.Point;
import org.oryxeditor.server.diagram.StencilSetReference;
import org.oryxeditor.server.diagram.generic.GenericDiagram;
import org.oryxeditor.server.diagram.label.LabelSettings;

/**
 * Diagram class represents an abstraction of a business process model with nodes,
 * edges and properties.
 */
public class Diagram extends GenericDiagram<Shape, Diagram> implements Shape {
	
	/**
	 * Logger
	 */
	private final static Logger LOGGER = Logger.getLogger(Diagram.class);
	
	/**
	 * Stencil set related to diagram: instance of actual stencil set (could be missing,
	 * but should not). 
	 */
	private StencilSet stencilset = null;
	/**
	 * Null until setOffset is called.
	 */
	private Point offset = null;
	
	/** Extensions of generic diagram handling specific functionality this diagram
	 *  has in common with Shape.  */
	private ShapeExtensionImpl shapeExt = new ShapeExtensionImpl(this);
	
	/** default language of the diagram (may be null) */
	private Locale defaultLanguage;
	
	/** search order for language, first is highest priority (may be null) */
	private List<Locale> languageOrder;
	
	/**
	 * Null until a default format is added or the map is set; insertion order is kept.
	 */
	private LinkedHashMap<String, DefaultFormatsPerStencil> defaultFormats;
	
	/** Map with (glossary) links to item and references to revisions. */
	private Map<String, String> glossaryItemRevisions = new HashMap<String, String>();
	
	/**
	 * Max property group for linked objects that has ever been applied to this diagram.
	 * 
	 * Separation into single properties and linked properties that are in 
	 * separated property groups allows to load glossary contents of a model
	 * only on demand. The information if the more demanding groups have
	 * already been applied this shape is kept because the naive approach
	 * of checking for any existing property of a group would require JSON
	 * traversal every time, while this field simply contains a reference
	 * to a static constant representing the maximum already applied group.
	 */
	private LinkedObjectPropertiesGroup maxAppliedLinkedObjectsPropertyGroup;
	
	/**
	 * Instantiates a new diagram with the given resource ID, the stencil ID
	 * and the stencil set reference.
	 */
	public Diagram(String resourceId, String stencilId, StencilSetReference stencilsetRef){
		super(resourceId, stencilId, stencilsetRef);
	}
	
	/**
	 * Instantiates a new diagram with the given resource ID and the stencil
	 * info which can be <code>null</code>.
	 */
	public Diagram(String resourceId, StencilInfo stencilInfo){
		// A null stencil info leaves both the stencil ID and the stencil set reference null.
		this(resourceId, stencilInfo != null ? stencilInfo.getId() : null, stencilInfo != null ? 
				new StencilSetReference(stencilInfo.getStencilsetInfo().toString()) : null);
	}
	
	/**
	 * Instantiates a new diagram with the given resource ID and stencil ID
	 * without any additional stencil set reference information.
	 */
	public Diagram(String resourceId, String stencilId) {
		this(resourceId, stencilId, null);
	}

	/**
	 * Instantiates a new diagram with the given resource ID and without any
	 * stencil set reference information and in particular without any stencil
	 * ID.
	 */
	public Diagram(String resourceId){
		this(resourceId, (String)null, null);
	}
		
	/**
	 * Returns all edges of this diagram. Scans all {@link Shape}s of the diagram.
     */
	public UnmodifiableList<Edge> getAllEdges() {
	    // A new list is built on every call, so it is a snapshot that does not follow later
	    // changes to the diagram.
	    final List<Edge> resultList = new LinkedList<Edge>();
        for (final Shape s : getAllShapesReadOnly()) {
            if (s instanceof Edge) {
                resultList.add((Edge) s);
            }
        }
        return UnmodifiableList.create(resultList);
	}
	
	/**
     * Returns all nodes of this diagram. Scans all {@link Shape}s of the diagram.
     */
    public UnmodifiableList<Node> getAllNodes() {
        // Same snapshot behaviour as getAllEdges.
        final List<Node> resultList = new LinkedList<Node>();
        for (final Shape s : getAllShapesReadOnly()) {
            if (s instanceof Node) {
                resultList.add((Node) s);
            }
        }
        return UnmodifiableList.create(resultList);
    }
    
    
	/**
	 * Checks whether this diagram instance has been equipped with a stencil set. If
	 * the answer is 'no' then {@link #getStencilset()} will throw a
	 * {@link StencilsetNotAppliedException} when called. 
	 */
	public boolean hasStencilset(){
		return stencilset != null;
	}
	
	/**
	 * Returns the reference to the stencil set instance related to this diagram.
	 * Whether a stencil set has been set can be checked with {@link #hasStencilset()}.
	 * @throws StencilsetNotAppliedException
	 *             if the calling diagram has no stencil set
	 */
	public StencilSet getStencilset() throws StencilsetNotAppliedException{
		if (stencilset != null) {
			return stencilset;
		} else {
			throw new StencilsetNotAppliedException();
		}
	}

	/**
	 * Sets a new actual stencil set instance for this diagram. In addition the
	 * stencil set will be re- applied for all shapes in this diagram, in particular
	 * the stencil will be re- set. In case a <code>null</code> value is given as
	 * new stencil set all shapes will loose their stencils (but not the stencil ID).
	 * 
	 * @param stencilset
	 *            the new stencil set or <code>null</code>
	 * @throws IllegalArgumentException
	 *             if an actual stencil set and a stencil set reference is set but the
	 *             two do not match (this is checked only if a stencil set reference has
	 *             been set before)
	 */
	public void setStencilset(StencilSet stencilset){
		// The check only runs when both a new stencil set and a stencil set reference exist. A
		// null stencil set is always accepted and removes the stencils from all shapes. A set
		// whose namespace differs from the reference throws before anything is changed.
		if ( stencilset == null || getStencilsetRef() == null || 
				stencilset.getNamespace().equals(getStencilsetRef().getNamespace())) {
			this.stencilset = stencilset;
			// try to re-apply all stencils in diagram and its shapes
			applyNewStencilsetToShape(this);
			for (Shape child : getAllShapesReadOnly() ) {
				applyNewStencilsetToShape(child);
			}
		} else {
			throw new IllegalArgumentException(
					"New stencilset '" + stencilset.getNamespace() +
					"' does not correspond to stencilset reference '" + 
					getStencilsetRef().getNamespace()
			);
		}
	}

	
	/**
	 * Try to apply the stencilset of the diagram to the given shape
	 * 
	 * @param shape
	 */
	private void applyNewStencilsetToShape(Shape shape){
		// unset stencil in any case (e.g. if new stencilset missing)
		shape.setStencil(null);
		
		// The stencil was cleared just before, so a shape without a stencil ID, or whose ID the
		// set does not know, ends up with no stencil. A stale stencil from an earlier set is never
		// kept; a warning is logged instead.
		final String stencilId = shape.getStencilId();
		if (stencilId == null){
			LOGGER.warn("no stencil reference set for shape with id: " + shape.getResourceId());
		} else {
			if (stencilset == null) {
				// no stencil set to get stencil from available
				shape.setStencil(null);
			} else {
				final Stencil stencil = stencilset.getStencil(stencilId);
				if (stencil == null){
					LOGGER.warn("stencil '" + shape.getStencilId() + "' not found in stencilset '" + stencilset.getNamespace() + "' for shape: " + shape.getResourceId());
				} else {
					shape.setStencil(stencil);
				}
			}
		}
	}
	
	/**
     * Checks if specific property group for linked objects has already been
     * applied to this diagram.
     * 
     * @return true if that property group or a group that includes that group
     *         (according to {@link LinkedObjectPropertiesGroup#containsGroup(LinkedObjectPropertiesGroup)} -
     *         think of recursively merged number of property groups).
     */
    public boolean isLinkedObjectsPropertyGroupApplied(
            LinkedObjectPropertiesGroup propGroup) {
        // No group applied yet means nothing counts as applied.
        return this.maxAppliedLinkedObjectsPropertyGroup != null
                && this.maxAppliedLinkedObjectsPropertyGroup
                        .containsGroup(propGroup);
    }

    /**
     * Sets if specific property group for linked objects has been applied
     * to this diagram.
     * 
     * The operation is a no-op if a group containing propGroup has already 
     * been set before.
     * 
     * @see #isLinkedObjectsPropertyGroupApplied(LinkedObjectPropertiesGroup)
     */
    public void setLinkedObjectsPropertyGroupApplied(LinkedObjectPropertiesGroup propGroup) {
       // The stored group is replaced whenever it does not contain the given group. If it already
       // contains that group, it is left as is, so a wider group is never narrowed by applying one
       // of its parts.
       if (this.maxAppliedLinkedObjectsPropertyGroup == null
           || !this.maxAppliedLinkedObjectsPropertyGroup.containsGroup(propGroup)) {
           this.maxAppliedLinkedObjectsPropertyGroup = propGroup;
       }
    }

    // overwritten to be covariant return
    @Override
    public Diagram getDiagram() {
        return this;
    }

    /**
     * A diagram is always its own diagram, as getDiagram returns this, so the given value is
     * ignored.
     */
    @Override
    // void return type for covariance
    public void setDiagram(Diagram diagram) {
        // no-op
    }

	/**
	 * Serialised afresh on each call, so the result reflects the current state of the diagram.
	 */
	public JSONObject getJSON() throws JSONException{
		return JSONBuilder.parseModel(this);
	}
	
	/* Camel case variant of getJSON() */
	public JSONObject getJson() throws JSONException{
		return JSONBuilder.parseModel(this);
	}
	
	/**
	 * Sets the offset from the client
	 * @param offset
	 */
	public void setOffset(Point offset){
		// The point is copied, so later changes to the caller's point do not move this offset. A
		// null offset throws NullPointerException here.
		this.offset = offset.copy();
	}
	
	/**
	 * Returns the offset from the client
	 * @return
	 */
	public Point getOffset() {
		return offset;
	}

    /**
     * Retrieve stencil set namespace (could differ from actual stencil set
     * namespace of {@link #getStencilset()}).
     * 
     * @return namespace or <code>null</code> in case none has been specified.
     */
    @Override
    public String getStencilsetNamespace() {
        // Read from the stencil set reference, not from the applied stencil set. setStencilset
        // only checks that the two agree when a new stencil set is given.
        if (getStencilsetRef() != null) {
            return getStencilsetRef().getNamespace();
        }
        return null;
    }
    
	 /**
     * Sets the orientation of diagram to given orientation. If null is given,
     * a "HORIZONTAL" is set.
     * 
     * @param orientation
     */
    public void setOrientation(Orientation orientation) {
        Orientation o = orientation;
        // Null is stored as HORIZONTAL, so the property is always written.
        if (o == null) {
            o = Orientation.HORIZONTAL;
        }
        setProperty("orientation", o.toString());
    }
    
    /**
     * Returns the orientation of this diagram.
     * @return horizontal or vertical.
     */
    public Orientation getOrientation() {
        // A missing property is passed on as an empty string rather than null, so the lookup falls
        // back to its default orientation.
        String o = getProperty("orientation");
        if (o == null) {
            o = "";
        }
        return Orientation.fromStringOrDefault(o);
    }
    
    /**
     * @return true if all properties of this diagram are equal to the properties
     * of another diagram, all children are pair-wise equal or false
     */
    @Override
    public boolean equals(Object obj) {
        // Cheap checks come first: the stencil set reference and the shape and child counts.
        // Properties and child shapes are compared only after those match. Offset, stencil set
        // instance and language settings are not compared.
        if(this == obj) {
            return true;
        }
        if (obj instanceof Diagram) {
            final Diagram other = (Diagram)obj;
            if (
                    ! ObjectUtils.equals(getStencilsetRef(), other.getStencilsetRef())
                      ||
                    getAllShapesReadOnly().size() != other.getAllShapesReadOnly().size()
                      ||
                    getNumChildShapes() != other.getNumChildShapes()
                    )
            {
                return false;
            }
            if (! ObjectUtils.equals(getPropertiesReadOnly(), other.getPropertiesReadOnly())) {
                return false;
            }
            if (! ObjectUtils.equals(getChildShapesReadOnly(), other.getChildShapesReadOnly())) {
                return false;
            }
            
            return true;
        }
        return false;
    }
    
    /**
     * Custom instance of superclass hash code implementation; though there are
     * some similarities to {@link #equals(Object)}
     */
    @Override
    public int hashCode() {
        // Built from the same parts equals compares, so equal diagrams always get equal hash
        // codes. A missing reference contributes 0.
        return hashOrZero(getStencilsetRef())
               +
               getAllShapesReadOnly().size()
               +
               getNumChildShapes()
               +
               getPropertiesReadOnly().hashCode()
               +
               getChildShapesReadOnly().hashCode();
        
    }

    /**
     * Handles the hash code of components that could be <code>null</code>
     * resulting in a 0 contribution the result.
     * @param obj
     *            any object or <code>null</code>
     * @return 0 or <code>obj.hashCode()</code>
     */
    private int hashOrZero(Object obj) {
        return obj == null ? 0 : obj.hashCode();
    }
    
    /**
     * Sets the default language for this diagram.
     * 
     * @param defaultLocale
     *            The new default language. Can be set to <code>null</code>.
     */
    public void setDefaultLanguage(Locale defaultLocale) {
        this.defaultLanguage = defaultLocale;
    }
    
    /**
     * Returns the default language, which may have not been set.
     * @return default language or null if none is set.
     */
    public Locale getDefaultLanguage() {
        return this.defaultLanguage;
    }
    
    /**
     * Sets the language order retaining the order given in the parameter.
     * @param languages
     *            the new order of languages for this diagram; duplicates and
     *            <code>null</code> are ignored. <code>null</code> also removes
     *            the currently set order.
     */
    public void setLanguageOrder(List<Locale> languages) {
        if (languages == null) {
            languageOrder = null;
        } else {
            // A new list is built, so later changes to the caller's list do not reach this
            // diagram.
            languageOrder = new ArrayList<>(languages.size());
            for (Locale loc : languages) {
                // Duplicates keep their first position. Example: [de, en, null, de] is stored as
                // [de, en].
                if (loc != null && !languageOrder.contains(loc)) {
                    languageOrder.add(loc);
                }
            }
        }
    }
    
    /**
     * Sets the language order retaining the order given in the parameter.
     * @param languages
     *            the new order of languages for this diagram; duplicates are
     *            ignored and <code>null</code> elements too. <code>null</code>
     *            also removes the currently set order.
     */
    public void setLanguageOrder(Locale ... languages) {
        if (languages != null) {
            // Null elements and duplicates are handled by the list variant.
            setLanguageOrder(Arrays.asList(languages));
        } else {
            this.languageOrder = null;
        }
    }
    
    public UnmodifiableList<Locale> getLanguageOrder() {
        return UnmodifiableList.create(languageOrder);
    }
    
    /**
     * Removes all languages or property versions for other languages from this
     * diagram. Moreover it tries to set the language with the highest priority
     * in the given list as default language with using
     * {@link #switchDefaultLanguage(Locale)}.
     * 
     * @param locales
     *            the defined order for all supported languages (the first is
     *            the highest level).
     * @throws StencilsetNotAppliedException
     *             Thrown if the default language shall be changed.
     * @throws IllegalArgumentException
     *             If the method is called without any parameter.
     */
    public void restrictToLanguages(Locale ... locales) throws StencilsetNotAppliedException, IllegalArgumentException {
        if (locales == null) {
            throw new IllegalArgumentException("No locale was given.");
        }
        // copy into a modifiable list, null entries are removed there
        restrictToLanguages(new ArrayList<>(Arrays.asList(locales)));
    }

    /**
     * Removes all languages not given in the parameter. Sets the highest
     * prioritized defined language as default language if it's does not exist
     * as default language yet.
     * 
     * See also {@link #restrictToLanguages(Locale...)}.
     * 
     * @param locales
     *            a list or all supported languages.
     * @throws StencilsetNotAppliedException
     *             Thrown if the default language shall be changed.
     * @throws IllegalArgumentException
     *             if the parameter is <code>null</code> or an empty (after
     *             removing <code>null</code> elements).
     */
    public void restrictToLanguages(List<Locale> locales) throws StencilsetNotAppliedException {
        if (locales == null) {
            throw new IllegalArgumentException("No locale was given.");
        }
        // remove null entries
        Iterator<Locale> it = locales.iterator();
        while (it.hasNext()) {
            if (it.next() == null) {
                it.remove();
            }
        }
        if (locales.isEmpty()) {
            throw new IllegalArgumentException("No locale was given.");
        }
        // After null removal the first entry becomes the default language. The default is switched
        // before any localized property is removed, so the texts of the new default are moved out
        // of their localized properties first and not lost.
        Locale defaultLoc = locales.get(0);
        if (!defaultLoc.equals(defaultLanguage)) {
            switchDefaultLanguage(defaultLoc);
        }
        for (Shape shape : getAllShapesIncludingDiagramReadOnly()) {
            // The names are copied into a new set because removeProperty changes the shape's
            // property names during the loop.
            Set<String> localizedNames = new HashSet<>(shape.getPropertyNames());
            for (String name : localizedNames) {
                Pair<String, Locale> nameAndLoc;
                try {
                    nameAndLoc = LocaleUtil.splitLocalizedPropertyName(name);
                } catch (InvalidLocaleException e) {
                    continue; // nothing to remove
                }
                // Only localized properties are removed; names without a locale are kept. Example:
                // with locales [null, de, en] and old default en, the list becomes [de, en] and de
                // becomes default. Properties localized for de are removed, since the default text
                // now sits in the unlocalized property. Those for en stay, and those for fr go.
                // The matching format for that property and locale is cleared too.
                if (nameAndLoc.getRight() != null) {
                    if (defaultLoc.equals(nameAndLoc.getRight()) || // remove default language
                        !locales.contains(nameAndLoc.getRight())    // not in list
                    ) {
                        shape.removeProperty(name);
                        shape.getFormats().remove(name);
                    }
                }                
            }            
        }
    }

    
    /**
     * Switches the default language and the property settings for all shapes accordingly.
     * @param newDefault
     *            The new default language of the diagram.
     * @throws StencilsetNotAppliedException
     * @throws IllegalArgumentException
     *             if <code>newDefault</code> has been set to <code>null</code>.
     */
    public void switchDefaultLanguage(Locale newDefault) throws StencilsetNotAppliedException {
        if (newDefault == null) {
            throw new IllegalArgumentException("No locale was given.");
        }
        // The first default is only recorded on the diagram; no shape property is moved, and no
        // stencil set is needed.
        if (getDefaultLanguage() == null) {
            // No default language was defined yet, just set it for the diagram
            setDefaultLanguage(newDefault);
            return;
        }
        if (!newDefault.equals(getDefaultLanguage())) {
            Locale oldDefault = getDefaultLanguage();
            // Requires an applied stencil set; getStencilset throws StencilsetNotAppliedException
            // otherwise, before the default is changed. The stencil set lists, per stencil ID,
            // which properties are multi-language.
            Map<String, Collection<String>> stencilToMultilangProps = getStencilset().getMultiLanguagePropertyIdsPerStencil();
            setDefaultLanguage(newDefault);
            for (Shape shape : getAllShapesIncludingDiagramReadOnly()) {
                // A stencil ID the stencil set does not list yields null here, and that null is
                // passed to the shape unchanged.
                Collection<String> multilangProps = stencilToMultilangProps.get(shape.getStencilId());
                shape.switchDefaultLanguage(oldDefault, newDefault, multilangProps);
            }
        }
    }
    
    public AbstractStencilsetInformation getStencilsetInfo() {
    	// An unknown or missing namespace falls back to default stencil set information instead of
    	// returning null.
    	StencilsetInfos set = StencilsetInfos.fromNamespace(getStencilsetNamespace());
    	if (set != null) {
    		return set.getStencilsetInfo();
    	}
    	else
    	{
    		return new DefaultStencilsetInformation();
    	}
    }
    
    /*
     * Try to apply the stencilset of the diagram to the given shape.
     */
    @Override
    protected void addToAllShapes(Shape newShape) {
        // The shape is registered first and then its stencil is resolved against the current
        // stencil set. Every added shape therefore carries a stencil consistent with the diagram,
        // or none.
        super.addToAllShapes(newShape);
        applyNewStencilsetToShape(newShape);
    }
	
	public Map<String, DefaultFormatsPerStencil> getDefaultFormats() {
		return defaultFormats;
	}
	
	
	/**
	 * Get the default formats for a specific stencil.
	 * 
	 * @param stencilId The stencil ID.
	 * @return The formats or null if none are present for the stencil.
	 */
	public DefaultFormatsPerStencil getDefaultFormatPerStencil(String stencilId) {
		// The map is null until formats are first added or set, so null and an unknown stencil
		// both yield null.
		if (defaultFormats == null) {
			return null;
		}
		return defaultFormats.get(stencilId);
	}
	
	/**
	 * Returns true if there are any default formats present in the diagram, otherwise false.
	 * 
	 * @return true in case default formats are present, otherwise false
	 */
	public boolean hasDefaultFormats() {
		return defaultFormats != null && !defaultFormats.isEmpty();	
	}
	
	/**
	 * The map is created on first use. Entries are keyed by stencil, so a second format for the
	 * same stencil replaces the first, while insertion order is kept.
	 */
	public void addDefaultFormat(DefaultFormatsPerStencil dfPerStencil) {
		if (defaultFormats == null) {
			defaultFormats = new LinkedHashMap<>();
		}
		defaultFormats.put(dfPerStencil.getStencil(), dfPerStencil);
	}
	
	/**
	 * The given map is stored as is, not copied, and may be null.
	 */
	public void setDefaultFormats(LinkedHashMap<String, DefaultFormatsPerStencil> defaultFormatsPerStencil) {
		this.defaultFormats = defaultFormatsPerStencil;
	}
	
	
	/**
	 * Applies the default formats per stencil to all shapes of the diagram.
	 * Formatting is overwritten, in case there is already a default format with
	 * the same property attached.
	 * 
	 * @param defaultFormatsPerStencilNew new default formats
	 */
	public void applyDefaultFormats(HashMap<String, DefaultFormatsPerStencil> defaultFormatsPerStencilNew) {
		// This map is the same instance as the defaultFormats field, which is cleared further
		// down. Every old entry is read inside the loop, before that clear, so applyToShape still
		// sees the previous formats.
		Map<String, DefaultFormatsPerStencil> defaultFormatsPerStencilOld = getDefaultFormats();
		HashSet<String> stencilsWithDefaultFormatsPresent = new HashSet<>(); 
		// Null or empty input returns here, before anything is cleared, so the stored defaults and
		// all shapes stay unchanged.
		if (defaultFormatsPerStencilNew == null || defaultFormatsPerStencilNew.isEmpty()) {
			return;
		}
		
		for (Shape shape : getAllShapesIncludingDiagramReadOnly()) {
			DefaultFormatsPerStencil dFormatsOfShapeNew = defaultFormatsPerStencilNew.get(shape.getStencilId());
			if (dFormatsOfShapeNew == null) {
				continue;
			} else {
				stencilsWithDefaultFormatsPresent.add(shape.getStencilId());
			}

			DefaultFormatsPerStencil dFormatsOfShapeOld = null;
			
			if (defaultFormatsPerStencilOld != null) {
				dFormatsOfShapeOld = defaultFormatsPerStencilOld.get(shape.getStencilId());
			}

			// only apply new diagram, in case it has changed
			if (dFormatsOfShapeNew.equals(dFormatsOfShapeOld)) {
				continue;
			}
			
			dFormatsOfShapeNew.applyToShape(shape, dFormatsOfShapeOld);
		}
		// The stored formats are rebuilt from scratch. Only stencils that at least one shape uses
		// are kept. Example: if the new map has entries for two stencils but the diagram only has
		// shapes of the first, only the first entry is stored afterwards, and the earlier entries
		// are all dropped.
		if (hasDefaultFormats()) {
			defaultFormats.clear();
		}
		
		for (String stencilId : stencilsWithDefaultFormatsPresent) {
			addDefaultFormat(defaultFormatsPerStencilNew.get(stencilId));
		}
	}
    
    /**
     * Returns null when no revision link is recorded for the item link.
     */
    public String getGlossaryItemRevisionLink(String itemLink) {
        return this.glossaryItemRevisions.get(itemLink);
    }
    
    /**
     * A second call for the same item link replaces its revision link.
     */
    public void setGlossaryItemRevisionLinkForItemLink(String itemLink, String revisionLink) {
        this.glossaryItemRevisions.put(itemLink, revisionLink);
    }

    public UnmodifiableMap<String, String> getGlossaryItemRevisionsMap() {
        return UnmodifiableMap.create(this.glossaryItemRevisions);
    }
    
    public void clearGlossaryItemRevisionsMap() {
        glossaryItemRevisions.clear();
    }
    
    
    /************************************************************
     * Start delegated methods for shape extension functionality
     ************************************************************/
   

    @Override
    public StencilsetInfos getStencilsetNamespaceEnum() {
        return shapeExt.getStencilsetNamespaceEnum();
    }

    @Override
    public Map<String, String> getPropertiesOrDefaults()
            throws StencilNotAppliedException {
        return shapeExt.getPropertiesOrDefaults();
    }

    @Override
    public Map<String, String> getPropertiesOrDefaultsNotThrowing() {
        return shapeExt.getPropertiesOrDefaultsNotThrowing();
    }

    @Override
    public String getPropertyOrDefault(String name)
            throws StencilNotAppliedException {
        return shapeExt.getPropertyOrDefault(name);
    }

    @Override
    public String getPropertyOrDefaultNotThrowing(String name) {
        return shapeExt.getPropertyOrDefaultNotThrowing(name);
    }

    @Override
    public boolean hasPropertyGlossaryLinks(String propertyId) {
        return shapeExt.hasPropertyGlossaryLinks(propertyId);
    }

    @Override
    public List<String> getGlossaryIdsForProperty(String propertyId) {
        return shapeExt.getGlossaryIdsForProperty(propertyId);
    }

    @Override
    public boolean hasStencil() {
        return shapeExt.hasStencil();
    }

    @Override
    public Stencil getStencil() throws StencilNotAppliedException {
        return shapeExt.getStencil();
    }

    @Override
    public void setStencil(Stencil stencil) {
        shapeExt.setStencil(stencil);
    }

    @Override
    public List<String> getGlossaryIds() {
        return shapeExt.getGlossaryIds();
    }

    @Override
    public List<Edge> getIncomingEdgesReadOnly() {
        return shapeExt.getIncomingEdgesReadOnly();
    }

    @Override
    public List<Edge> getOutgoingEdgesReadOnly() {
        return shapeExt.getOutgoingEdgesReadOnly();
    }

    @Override
    public void morphTo(Stencil newStencil) {
        shapeExt.morphTo(newStencil);
    }

    @Override
    public boolean isHorizontalNeighbor(Shape s) {
        return shapeExt.isHorizontalNeighbor(s);
    }

    @Override
    public boolean isVerticalNeighbor(Shape s) {
        return shapeExt.isVerticalNeighbor(s);
    }

    @Override
    public void moveFirstDockerTo(double x, double y) {
        shapeExt.moveFirstDockerTo(x, y);
    }

    @Override
    public void moveLastDockerTo(double x, double y) {
        shapeExt.moveLastDockerTo(x, y);
    }

    @Override
    public void moveFirstDockerBy(double deltaX, double deltaY) {
        shapeExt.moveFirstDockerBy(deltaX, deltaY);
    }

    @Override
    public void moveLastDockerBy(double deltaX, double deltaY) {
        shapeExt.moveLastDockerBy(deltaX, deltaY);
    }

    @Override
    public void moveTo(double x, double y) {
        shapeExt.moveTo(x, y);
    }

    @Override
    public void moveBy(double deltaX, double deltaY) {
        shapeExt.moveBy(deltaX, deltaY);
    }

    
    @Override
    public void centerMoveTo(double x, double y) {
        shapeExt.centerMoveTo(x, y);
    }

    @Override
    public void resizeWithFixedUpperLeft(double width, double height) {
        shapeExt.resizeWithFixedUpperLeft(width, height);
    }

    @Override
    public void resizeWithFixedCenter(double width, double height) {
        shapeExt.resizeWithFixedCenter(width, height);
    }

    @Override
    public void hide() {
        shapeExt.hide();
    }

    @Override
    public void delete() {
        shapeExt.delete();
    }

    @Override
    public void setLayers(Set<String> layers) {
        shapeExt.setLayers(layers);
    }

    @Override
    public Set<String> getLayersReadOnly() {
        return shapeExt.getLayersReadOnly();
    }

    @Override
    public boolean addToLayer(String layer) {
        return shapeExt.addToLayer(layer);
    }

    @Override
    public boolean removeFromLayer(String layer) {
        return shapeExt.removeFromLayer(layer);
    }

    @Override
    public String getFormattedProperty(String key, FormatType type)
            throws FormatException {
        return shapeExt.getFormattedProperty(key, type);
    }

    @Override
    public Format getFormat(String key) {
        return shapeExt.getFormat(key);
    }

    @Override
    public Map<String, Format> getFormats() {
        return shapeExt.getFormats();
    }

    @Override
    @Deprecated
    public void addFormat(String key, Format format) {
        shapeExt.addFormat(key, format); 
    }

    @Override
    public boolean hasFormat(String key) {
        return shapeExt.hasFormat(key);
    }

    @Override
    public String getStencilTitleOrId() {
        return shapeExt.getStencilTitleOrId();
    }

    @Override
    public Stencil getStencilOrNull() {
        return shapeExt.getStencilOrNull();
    }

    /**
     * The name is mapped through the shape extension's localization before the lookup.
     * getRawProperty skips that mapping and reads the stored name directly.
     */
    @Override
    public String getProperty(String name) {
        return super.getProperty(this.shapeExt.getLocalizedPropertyName(name));
    }

    @Override
    public String getRawProperty(String name) {
        return super.getProperty(name);
    }

    @Override
    public Set<String> getNonLocalizedPropertyNames() {
        return this.shapeExt.getNonLocalizedPropertyNames();
    }

    @Override
    public void setGlossaryLinksForProperty(String propertyId,
            List<String> glossaryLinks) {
        shapeExt.setGlossaryLinksForProperty(propertyId, glossaryLinks);
    }

    @Override
    public void setGlossaryLinksForPropertyByIds(String propertyId,
            List<String> glossaryIds) {
        shapeExt.setGlossaryLinksForPropertyByIds(propertyId, glossaryIds);
    }

    @Override
    public String getProperty(String propertyId, Locale locale) {
        return shapeExt.getProperty(propertyId, locale);
    }


    /**
     * Every setProperty overload maps the name the same way, so a value written here is read back
     * by getProperty with the same name.
     */
    @Override
    public String setProperty(String name, String value) {
        return super.setProperty(this.shapeExt.getLocalizedSetPropertyName(name), value);
    }


    @Override
    public String setProperty(String name, int value) {
        return super.setProperty(this.shapeExt.getLocalizedSetPropertyName(name), value);
    }


    @Override
    public String setProperty(String name, long value) {
        return super.setProperty(this.shapeExt.getLocalizedSetPropertyName(name), value);
    }


    @Override
    public String setProperty(String name, float value) {
        return super.setProperty(this.shapeExt.getLocalizedSetPropertyName(name), value);
    }


    @Override
    public String setProperty(String name, double value) {
        return super.setProperty(this.shapeExt.getLocalizedSetPropertyName(name), value);
    }


    @Override
    public String setProperty(String name, boolean value) {
        return super.setProperty(this.shapeExt.getLocalizedSetPropertyName(name), value);
    }


    @Override
    public String setProperty(String name, JSONObject value) {
        return super.setProperty(this.shapeExt.getLocalizedSetPropertyName(name), value);
    }


    @Override
    public String setProperty(String name, JSONArray value) {
        return super.setProperty(this.shapeExt.getLocalizedSetPropertyName(name), value);
    }


    @Override
    public String setProperty(String name, ComplexProperty value) {
        return super.setProperty(this.shapeExt.getLocalizedSetPropertyName(name), value);
    }


    @Override
    public void setProperty(String propertyId, Locale locale, String value) {
        shapeExt.setProperty(propertyId, locale, value);
    }

    @Override
    public Map<String, List<String>> getInternalGlossaryLinksMap() {
        return shapeExt.getInternalGlossaryLinksMap();
    }

    @Override
    public List<String> getGlossaryLinksForProperty(String propertyId) {
        return shapeExt.getGlossaryLinksForProperty(propertyId);
    }

    @Override
    public Map<String, List<String>> getGlossaryIdMap() {
        return shapeExt.getGlossaryIdMap();
    }

    @Override
    public Format getFormat(String propertyId, Locale locale) {
        return shapeExt.getFormat(propertyId, locale);
    }

    @Override
    public void setFormat(String propertyId, Format format) {
        shapeExt.setFormat(propertyId, format);
    }

    @Override
    public void setFormat(String propertyId, Locale locale, Format format) {
        shapeExt.setFormat(propertyId, locale, format);
    }

    @Override
    public void switchDefaultLanguage(Locale oldDefault, Locale newDefault,
            Collection<String> multiLangProps) {
        shapeExt.switchDefaultLanguage(oldDefault, newDefault, multiLangProps);
    }

    @Override
    public List<String> getImageSourcesFromFormats(String propertyId) {
        return shapeExt.getImageSourcesFromFormats(propertyId);
    }

    @Override
    public String getLabelRefToViewElementId() {
        return shapeExt.getLabelRefToViewElementId();
    }

    @Override
    public StencilInfo getStencilInfo() {
        return shapeExt.getStencilInfo();
    }

    @Override
    public boolean hasPositionableLabel() {
        return shapeExt.hasPositionableLabel();
    }
    @Override
    public List<LabelSettings> getLabelSettingsWithDefaultFormats() {
        return shapeExt.getLabelSettingsWithDefaultFormats();
    }

    @Override
    public LabelSettings getLabelSettingsWithDefaultFormatsForReference(String ref) {
        return shapeExt.getLabelSettingsWithDefaultFormatsForReference(ref);
    }

    @Override
    public Pair<String, Locale> getPropertyAndLocale(String name) {
        return shapeExt.getPropertyAndLocale(name);
    }

    @Override
    public String getShapeGlossaryItemLink() {
        return this.shapeExt.getShapeGlossaryItemLink();
    }

    @Override
    public String getIdOfLabelProperty() {
        return shapeExt.getIdOfLabelProperty();
    }

    @Override
    public String getLabel() {
        return shapeExt.getLabel();
    }

    @Override
    public String getLabel(Locale locale) {
        return shapeExt.getLabel(locale); 
    }

    @Override
    public Map<Locale, LabelDirtyState> getLabelDirtyStates() {
        return shapeExt.getLabelDirtyStates();
    }
    
    @Override
    public LabelDirtyState setLabelDirtyState(Locale loc, LabelDirtyState state) {
        return shapeExt.setLabelDirtyState(loc, state);
    }

    @Override
    public List<Shape> getShapesByStencilInfos(List<StencilInfo> stencilInfos) {
        return shapeExt.getShapesByStencilInfos(stencilInfos);
    }

    @Override
    public Map<Locale, LabelDirtyState> getLabelDirtyStatesInternal() {
        return shapeExt.getLabelDirtyStatesInternal();
    }

    @Override
    public String getShapeGlossaryItemRevisionLink() {
        return this.shapeExt.getShapeGlossaryItemRevisionLink();
    }


    
    @Override
    public Map<String, DictionaryItemUsageType> getLinkedDictionaryItemIdsAndUsageType() {
        // An item linked from several properties appears once, and every entry is marked as a
        // property usage. Without any links the shared empty map is returned, which cannot be
        // modified.
        final Map<String, List<String>> glossaryIdMap = this.shapeExt.getGlossaryIdMap();
        if (glossaryIdMap.isEmpty()) {
            return Collections.emptyMap();
        } else {
            final Map<String, DictionaryItemUsageType> itemIdsAndTypes = new HashMap<>();
            for (final List<String> itemIds : glossaryIdMap.values()) {
                for (final String itemId : itemIds) {
                    // TODO does it rather make sense to count usages per property?
                    itemIdsAndTypes.put(itemId, DictionaryItemUsageType.PROPERTY);
                }
            }
            // TODO do the same for label (for the whole map, as we lose information whether the label even has a language)
            return itemIdsAndTypes;
        }        
    }

    @Override
    public LabelDirtyState getLabelDirtyState(Locale locale) {
        return this.shapeExt.getLabelDirtyState(locale);
    }

    @Override
    public String getIdOfDescriptionProperty() {
        return shapeExt.getIdOfDescriptionProperty();
    }

    @Override
    public String getDescription() {
        return shapeExt.getDescription();
    }

    @Override
    public String getDescription(Locale locale) {
        return shapeExt.getDescription(locale); 
    }

    public String getIdOfTitleProperty() {
        return shapeExt.getIdOfTitleProperty();
    }
	
    public Set<LocalizedProperty> getLocalizedProperties() {
        return this.shapeExt.getLocalizedProperties();
    }

    public LocalizedProperty getLocalizedProperty(String id) {
        return this.shapeExt.getLocalizedProperty(id);
    }

    public void setLocalizedProperty(String id, LocalizedProperty propertyDefinition) {
        this.shapeExt.setLocalizedProperty(id, propertyDefinition);
    }
    
    /************************************************************
     * End delegated methods for shape extension functionality
     ************************************************************/
}
