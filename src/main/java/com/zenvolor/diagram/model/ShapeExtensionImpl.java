/*
 * Wraps a single diagram shape and layers stencil-aware behaviour over its raw property map:
 * property lookups that fall back to stencil defaults, glossary links per property, formats,
 * layers, geometry and docker moves, neighbour tests, label styling and label dirty states.
 * Multi-language values are stored as the bare property name for the diagram's default language
 * and as locale-suffixed names for other languages. getLocalizedPropertyNamePair resolves the name
 * to read, getLocalizedSetPropertyName the name to write, and getNonLocalizedPropertyId strips a
 * suffix again. All state other than the stencil, layers, formats, glossary links and dirty states
 * lives in the client shape and is read and written through it.
 */
package com.zenvolor.diagram.model;

import com.zenvolor.diagram.DiagramConstants;
import com.zenvolor.diagram.dictionary.DictionaryItemUsageType;
import com.zenvolor.diagram.model.exception.FormatException;
import com.zenvolor.diagram.model.exception.StencilNotAppliedException;
import com.zenvolor.diagram.stencilset.Stencil;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.util.BooleanUtil;
import com.zenvolor.util.ColorUtil;
import com.zenvolor.util.LocaleUtil;
import com.zenvolor.util.NumberUtil;
import com.zenvolor.util.ObjectUtils;
import com.zenvolor.util.collections.MapOfLists;
import com.zenvolor.util.collections.unmodifiable.UnmodifiableList;
import com.zenvolor.util.exception.InvalidLocaleException;
import com.zenvolor.util.formatting.GlossaryLinkUtil;
import com.zenvolor.util.formatting.StringUtil;
import com.zenvolor.util.property.DefaultLocalizedProperty;
import com.zenvolor.util.property.DefaultNonLocalizedProperty;
import com.zenvolor.util.property.LocalizedProperty;
import com.zenvolor.util.property.meta.PropertyAttribute;
import com.zenvolor.util.property.meta.PropertyDefinition;
import com.zenvolor.util.property.meta.PropertyType;
import com.zenvolor.util.property.meta.SemanticType;
import com.zenvolor.util.tuple.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;
import org.oryxeditor.server.diagram.StencilSetReference;
import org.oryxeditor.server.diagram.label.LabelSettings;
import org.oryxeditor.server.diagram.label.LabelStyle;

/**
 * Every method works on clientShape, so results depend on that shape's current diagram, stencil id
 * and properties at call time.
 */
public class ShapeExtensionImpl implements ShapeExtension {
	/**
	 * The wrapped shape, fixed by the constructor and never null.
	 */
	private Shape clientShape;
	
	/**
	 * Null until setStencil is given one; hasStencil, getStencil and the default-value lookups
	 * branch on it.
	 */
	private Stencil stencil;

	/**
	 * A TreeSet, so getLayersReadOnly returns the layer names in sorted order and duplicates
	 * collapse.
	 */
	protected Set<String> layers;

	/**
	 * Keyed by property name, which is either the bare name or a locale-suffixed name depending on
	 * which setter wrote it.
	 */
	protected Map<String, Format> formats;
	
	/**
	 * Keyed by non-localized property id; a stored null value means no explicit links, so getters
	 * fall back to links found in the property value.
	 */
	protected Map<String, List<String>> glossaryLinksMap;
	
	/**
	 * Left null until a dirty state is set or looked up; getOrCreateStatesMap creates it on first
	 * use.
	 */
	protected Map<Locale, LabelDirtyState> labelDirtyStates;
	
	
	/**
	 * Sets up empty containers; labelDirtyStates stays null here and is created lazily.
	 */
	public ShapeExtensionImpl(Shape clientShape) {
		if (clientShape == null) {
			throw new IllegalArgumentException("Client shape may not be null");
		}
		
		this.formats = new HashMap<String, Format>();
		this.clientShape = clientShape;
		this.stencil = null;
		this.layers = new TreeSet<String>();
		this.glossaryLinksMap = new HashMap<String, List<String>>();
	}

	
	@Override
	public Map<String, String> getPropertiesOrDefaultsNotThrowing() {
		// The shape's stored values win; stencil defaults only fill ids that are absent, and a
		// stored null still counts as present because containsKey is used.
		Map<String, String> propMap = new HashMap<String, String>(
				this.clientShape.getPropertiesReadOnly());
		
		if (this.hasStencil()) {
			Collection<PropertyDefinition> stencilProps =
					this.getStencilOrNull().getProperties();
			for (PropertyDefinition prop : stencilProps) {
				if (!propMap.containsKey(prop.getId())) {
					propMap.put(prop.getId(), prop.getDefaultValueString());
				}
			}
		}
		return propMap;
	}
	@Override
	public Map<String, String> getPropertiesOrDefaults() throws StencilNotAppliedException {
		// The loop runs when the client shape reports a stencil, and getStencil throws
		// StencilNotAppliedException if this extension holds none at that moment.
		Map<String, String> propMap = new HashMap<String, String>(
				this.clientShape.getPropertiesReadOnly());
		
		if (this.clientShape.hasStencil()) {
			Collection<PropertyDefinition> stencilProps =
					this.getStencil().getProperties();
			for (PropertyDefinition prop : stencilProps) {
				if (!propMap.containsKey(prop.getId())) {
					propMap.put(prop.getId(), prop.getDefaultValueString());
				}
			}
		}
		return propMap;
	}
	
	@Override
	public String getPropertyOrDefaultNotThrowing(String name) {
		// A stored value is returned as is; only a missing value falls back to the stencil
		// default, and a null default leaves the result null.
		String prop = this.clientShape.getProperty(name);
		if (prop == null && this.hasStencil()) {
			PropertyDefinition p = this.getStencilOrNull().getProperty(name);
			if (p != null) {
				Object x = p.getDefaultValue();
				if (x !=  null) {
					prop = x.toString();
				}
			}
		}
		return prop;
	}
	
	@Override
	public String getPropertyOrDefault(String name)
			throws StencilNotAppliedException {
		// getStencil is reached only when the property is missing, so a shape without a stencil
		// throws only for properties it does not store.
		String prop = this.clientShape.getProperty(name);
		if (prop == null) {
			PropertyDefinition p = this.getStencil().getProperty(name);
			if (p != null) {
				Object x = p.getDefaultValue();
				if (x != null) {
					prop = x.toString();
				}
			}
		}
		return prop;
	}
	

	@Override
	public Map<String, List<String>> getInternalGlossaryLinksMap() {
		// Returns the live map, so callers' changes alter this extension's glossary state.
		return glossaryLinksMap;
	}


	@Override
	public boolean hasPropertyGlossaryLinks(String propertyId) {
		// Explicit links are looked up under the suffix-free id, so every language variant of a
		// property shares one entry, while the value scan reads the exact name given.
		String nonLocalId = getNonLocalizedPropertyId(propertyId);
		List<String> links = glossaryLinksMap.get(nonLocalId);

		// There are glossary links assigned to the property
		if(links !=null && !links.isEmpty()) {
			return true; 
		}
		
		// There is no glossary link defined
		// Check whether the property value contains glossary links
		return GlossaryLinkUtil.containsGlossaryLink(clientShape.getProperty(propertyId));
	}
	
	@Override
	public List<String> getGlossaryLinksForProperty(String propertyId) {
		return getGlossaryLinksForProperty(propertyId, null);
	}
	
	/**
	 * With a null stencil every property may fall back to value-derived links; with a stencil only
	 * custom properties do, so fixed stencil properties report just their stored links.
	 */
	private List<String> getGlossaryLinksForProperty(String propertyId, Stencil stencil) {
		String nonLocalId = getNonLocalizedPropertyId(propertyId);
		List<String> links = glossaryLinksMap.get(nonLocalId);

		// There are no glossary links assigned to the property and the property is not a fixed property:
		// take the links contained in its value
		if (links == null && (stencil == null || stencil.isCustomProperty(nonLocalId))) {
			links = GlossaryLinkUtil.getAllLinkedGlossaryItemLinks(clientShape.getProperty(propertyId));
		}
		return links;
	}

	@Override
    public List<String> getGlossaryIdsForProperty(String propertyId) {
        return getGlossaryIdsForProperty(propertyId, null);
    }
	
	/**
	 * Links that yield no item id are dropped, and a missing link list gives an empty list rather
	 * than null.
	 */
	private List<String> getGlossaryIdsForProperty(String propertyId, Stencil stencil) {
        List<String> ids = new LinkedList<String>();
        List<String> links = getGlossaryLinksForProperty(propertyId, stencil);
        if(links != null) {
            for(String link: links) {
                String id = GlossaryLinkUtil.getFirstLinkedGlossaryItemId(link);
    			if(id != null) {
    				ids.add(id);
    			}
            }
        }
        return ids;
    }

	/**
	 * The caller's list is stored without copying, so later changes to it show up here.
	 */
	@Override
    public void setGlossaryLinksForProperty(String propertyId, List<String> glossaryLinks) {
	    // Empty list is treated like null, i.e. as having no links.
        String nonLocalId = getNonLocalizedPropertyId(propertyId);
	    if(glossaryLinks != null && !glossaryLinks.isEmpty()) {
	        this.glossaryLinksMap.put(nonLocalId, glossaryLinks);
        } else {
            this.glossaryLinksMap.put(nonLocalId, null);
        }
	}
	
	/**
	 * Null or empty ids are skipped; if every id is skipped an empty list is stored rather than
	 * null, which getGlossaryLinksForProperty returns as is instead of scanning the value.
	 */
	@Override
	public void setGlossaryLinksForPropertyByIds(String propertyId, List<String> glossaryIds) {
	    // Empty list is treated like null, i.e. as having no links.
	    String nonLocalId = getNonLocalizedPropertyId(propertyId);
        if(glossaryIds != null && !glossaryIds.isEmpty()) {
            List<String> glossaryLinks = new LinkedList<String>();
            for(String id: glossaryIds) {
            	if(id != null && !id.isEmpty()) {
            		glossaryLinks.add(GlossaryLinkUtil.getGlossaryLinkFromItemId(id));
            	}
            }
            this.glossaryLinksMap.put(nonLocalId, glossaryLinks);
        } else {
            this.glossaryLinksMap.put(nonLocalId, null);
        }
	}

	
	/**
	 * Passes the applied stencil, so unlike the public per-property getter, fixed stencil
	 * properties contribute only explicitly stored links.
	 */
	@Override
	public List<String> getGlossaryIds() {
		List<String> ids = new LinkedList<String>();
		Stencil stencil = getStencilOrNull();
		
		for (String propertyName : clientShape.getNonLocalizedPropertyNames()) {
			ids.addAll(getGlossaryIdsForProperty(propertyName, stencil));
		}
		return ids;
	}
	/**
	 * Properties with no ids are left out, so an empty map means no property of this shape links
	 * to the glossary.
	 */
	@Override
	public Map<String, List<String>> getGlossaryIdMap() {

		Map<String, List<String>> infoMap = new MapOfLists<String, String>();
		Stencil stencil = getStencilOrNull();
		
		for (String propertyName : clientShape.getNonLocalizedPropertyNames()) {
			List<String> ids = getGlossaryIdsForProperty(propertyName, stencil);
			if (ids != null && !ids.isEmpty()) {
				infoMap.put(propertyName, ids);
			}
		}
		
		return infoMap;
	}
	
	/**
	 * Only explicitly stored links on the label property count here; links written inside the
	 * label's value are not considered.
	 */
	@Override
	public String getShapeGlossaryItemLink() {
		if(!glossaryLinksMap.isEmpty()) {
			String labelPropId = getIdOfLabelProperty();
			if(labelPropId != null) {
				List<String> links = glossaryLinksMap.get(labelPropId);
				if(CollectionUtils.isNotEmpty(links)) {
					return links.get(0); // return first link
				}
			}
		}
		return null;
	}
	
	/**
	 * Needs both a shape link and a diagram; the diagram maps the item link to its revision link.
	 */
	@Override
	public String getShapeGlossaryItemRevisionLink() {
		String itemLink = getShapeGlossaryItemLink();
		if(itemLink != null) {
			// get corresponding item revision link from the diagram
			Diagram diagram = this.clientShape.getDiagram();
			if(diagram != null) {
				return diagram.getGlossaryItemRevisionLink(itemLink);
			}
		}
		return null;
	}
	
	/**
	 * Builds on getGlossaryIdMap, which returns a fresh map, so removing the label entry does not
	 * touch stored state.
	 */
	@Override
	public Map<String, DictionaryItemUsageType> getLinkedDictionaryItemIdsAndUsageType() {
		Map<String, List<String>> glossaryIdMap = getGlossaryIdMap();
		if (glossaryIdMap.isEmpty()) {
			return Collections.emptyMap();
		}
		
		Map<String, DictionaryItemUsageType> itemIdsAndTypes = new HashMap<>();
		// The label property's ids are taken out first and written last, so an id used both in the
		// label and elsewhere ends as SHAPE; for example label ids [a] and description ids [a, b]
		// give a as SHAPE and b as PROPERTY.
		List<String> shapeLinkItemIds = glossaryIdMap.remove(getIdOfLabelProperty());
		
		for (List<String> itemIds : glossaryIdMap.values()) {
			for (String itemId : itemIds) {
				itemIdsAndTypes.put(itemId, DictionaryItemUsageType.PROPERTY);
			}
		}
		
		if (shapeLinkItemIds != null) {
			for (String itemId : shapeLinkItemIds) {
				itemIdsAndTypes.put(itemId, DictionaryItemUsageType.SHAPE);
			}
		}
		return itemIdsAndTypes;
	}
	
	
	@Override
	public boolean hasStencil() {
		return (this.stencil != null);
	}

	/**
	 * Use this where a missing stencil is an error, and getStencilOrNull where it is a normal
	 * case.
	 */
	@Override
	public Stencil getStencil() throws StencilNotAppliedException {
		if (this.stencil != null) {
			return this.stencil;
		} else {
			throw new StencilNotAppliedException("No stencil has been applied to shape '"
					+ this.clientShape.getResourceId() + "'!");
		}
	}
	
	@Override
	public Stencil getStencilOrNull() {
		return this.stencil;
	}

	/**
	 * Resolved from the diagram's stencilset namespace and the shape's stencil id; null when the
	 * namespace is unknown or the shape is in no diagram.
	 */
	@Override
	public StencilInfo getStencilInfo() {
		StencilsetInfos info = getStencilsetNamespaceEnum();
		if (info != null ) {
			return info.getStencilInfo(this.clientShape.getStencilId());
		}
		return null;
	}

	/**
	 * A null stencil always clears the current one. Otherwise the stencil is rejected unless the
	 * shape has no stencil id, or the shape is not yet in a diagram with a stencilset reference
	 * and the base ids match, or the qualified ids match.
	 */
	@Override
	public void setStencil(Stencil stencil) {
		if (stencil == null) {
			this.stencil = null;
			return;
		}
		
		// Check whether the new stencil is compatible to the stencil id
		// (Only possible if a stencil id exists!)
		// Have to check base ID and fully-qualified ID, since if the stencilset is
		// not yet set inside a diagram, the qualified id is not yet resolvable!
		if (this.clientShape.getStencilId() != null
				&& !((this.clientShape.getDiagram() == null || this.clientShape.getDiagram().getStencilsetRef() == null)
					&& stencil.getId().equals(this.clientShape.getStencilId()))
				&& !stencil.getQualifiedId().equals(this.clientShape.getQualifiedStencilId())) {
			throw new IllegalArgumentException("New stencil '" + stencil.getQualifiedId()
					+ "' does not correspond to stencil reference '"
					+ this.clientShape.getQualifiedStencilId() + "'");
		}
		
		// All checks passed, so we replace the old stencil by the new one
		this.stencil = stencil;
	}
	
	/**
	 * Incoming neighbours that are not edges are filtered out; the result is a read-only snapshot,
	 * not a live view.
	 */
	@Override
	public List<Edge> getIncomingEdgesReadOnly() {
		List<Edge> edges = new ArrayList<Edge>(this.clientShape.getIncomingsReadOnly().size());
		for (Shape in : clientShape.getIncomingsReadOnly()) {
			if (in instanceof Edge) {
				edges.add((Edge) in);
			}
		}
		return Collections.unmodifiableList(edges);
	}
	@Override
	public List<Edge> getOutgoingEdgesReadOnly() {
		List<Edge> edges = new ArrayList<Edge>(this.clientShape.getOutgoingsReadOnly().size());
		for (Shape out : clientShape.getOutgoingsReadOnly()) {
			if (out instanceof Edge) {
				edges.add((Edge) out);
			}
		}
		return Collections.unmodifiableList(edges);
	}
	
	/**
	 * The stencil id is null while the new stencil is set and is then written from the new
	 * stencil, so with this class's setStencil no compatibility check against the old id applies.
	 */
	@Override
	public void morphTo(Stencil newStencil) {
		// Keep old properties & only change stencil (and it's id)!
		clientShape.setStencilId(null);
		clientShape.setStencil(newStencil);
		
		StencilSetReference ssr = new StencilSetReference(newStencil.getStencilSet().getNamespace());
		ssr.setUrl(newStencil.getStencilSet().getUri());
		
		clientShape.setStencilId(newStencil.getId());
	}
	
	/**
	 * Children are unparented one by one and the child list is then cleared, so no child keeps a
	 * parent link to the deleted shape.
	 */
	@Override
	public void delete() {
		// Delete from parents, before the children are detached, so that the diagram drops the
		// descendants together with this shape
		if(this.clientShape.getParent() != null) {
			this.clientShape.getParent().removeChildShape(this.clientShape);
		} else if (this.clientShape.getDiagram() != null) {
			this.clientShape.getDiagram().removeChildShape(this.clientShape);
		}
		List<Shape> children = this.clientShape.getChildShapesReadOnly();
		for(int i = 0; i < children.size(); i++) {
			children.get(i).setParent(null);
		}
		this.clientShape.setChildShapes(null);
		
		// Delete edges 
		List<Shape> temp = new ArrayList<Shape>(this.clientShape.getIncomingsReadOnly());
		// Iterates copies because each removal call changes the connection lists of this shape;
		// the final setters clear whatever is left on both sides.
		for(Shape s: temp) {
			s.removeOutgoingAndUpdateItsIncomings(this.clientShape);
		}
		temp = new ArrayList<Shape>(this.clientShape.getOutgoingsReadOnly());
		for(Shape s: temp) {
			s.removeIncomingAndUpdateItsOutgoings(this.clientShape);
		}
		
		this.clientShape.setIncomingsAndUpdateTheirOutgoings(null);
		this.clientShape.setOutgoingsAndUpdateTheirIncomings(null);
	}
	
	/**
	 * Bounds are changed on the returned object and then set again, so the shape sees the change
	 * through its setter.
	 */
	@Override
	public void moveTo(double x, double y) {
		Bounds b = this.clientShape.getBounds();
		b.moveTo(new Point(x, y));
		this.clientShape.setBounds(b);
	}
	
	@Override
	public void moveBy(double deltaX, double deltaY){
		Bounds b = this.clientShape.getBounds();
		b.moveBy(new Point(deltaX, deltaY));
		this.clientShape.setBounds(b);
	}
	
	/**
	 * Shifts by the distance from the current centre; for a centre of (50, 30) and a target of
	 * (80, 30) the bounds move by (30, 0), keeping the size.
	 */
	@Override
	public void centerMoveTo(double x, double y){
		Bounds b = this.clientShape.getBounds();
		Point center = b.getCenter();
		double xdiff = x - center.getX();
		double ydiff = y - center.getY();
		b.moveBy(new Point(xdiff, ydiff));
		this.clientShape.setBounds(b);
	}
	
	/**
	 * Width 100 to 140 extends the lower right corner by 40 while the upper left corner stays put.
	 */
	@Override
	public void resizeWithFixedUpperLeft(double width, double height) {
		// To resize, we have change the lower right corner.
		Bounds b = this.clientShape.getBounds();
		b.extend(width - b.getWidth(), height - b.getHeight());
		this.clientShape.setBounds(b);
	}
	
	/**
	 * Width 100 to 140 widens each side by 20, so the centre stays where it was.
	 */
	@Override
	public void resizeWithFixedCenter(double width, double height) {
		Bounds b = this.clientShape.getBounds();
		// Need half the width/height difference on each side
		b.widen((width - b.getWidth()) / 2.0, (height - b.getHeight()) / 2.0);
		this.clientShape.setBounds(b);
	}
	
	/**
	 * Delegates to the shape's own delete, so a hidden shape is removed from the diagram, not just
	 * made invisible.
	 */
	@Override
	public void hide() {
		this.clientShape.delete();
	}
	
	/**
	 * An edge without dockers is left unchanged; the docker Point is changed in place and no
	 * setter is called.
	 */
	@Override
	public void moveFirstDockerTo(double x, double y) {
		if(this.clientShape.getDockersReadOnly() == null
				|| this.clientShape.getDockersReadOnly().isEmpty()) {
			return;
		}
		// Index 0 is the docker at the edge's start; the last-docker methods use size minus one
		// for its end.
		Point d = this.clientShape.getDockersReadOnly().get(0);
		if(d != null) {
			d.set(x, y);
		}
	}
	
	@Override
	public void moveLastDockerTo(double x, double y){
		if(this.clientShape.getDockersReadOnly() == null
				|| this.clientShape.getDockersReadOnly().isEmpty()) {
			return;
		}
		Point d = this.clientShape.getDockersReadOnly()
							.get(this.clientShape.getDockersReadOnly().size() - 1);
		if(d != null) {
			d.set(x, y);
		}
	}
	
	@Override
	public void moveFirstDockerBy(double deltaX, double deltaY) {
		if(this.clientShape.getDockersReadOnly() == null
				|| this.clientShape.getDockersReadOnly().isEmpty()) {
			return;
		}
		Point d = this.clientShape.getDockersReadOnly().get(0);
		if(d != null) {
			d.moveBy(deltaX, deltaY);
		}
	}
	
	@Override
	public void moveLastDockerBy(double deltaX, double deltaY){
		if(this.clientShape.getDockersReadOnly() == null
				|| this.clientShape.getDockersReadOnly().isEmpty()) {
			return;
		}
		Point d = this.clientShape.getDockersReadOnly()
						.get(this.clientShape.getDockersReadOnly().size() - 1);
		if(d != null) {
			d.moveBy(deltaX, deltaY);
		}
	}
	
	/**
	 * True when the vertical extents overlap by more than a touch: this shape at y 10 to 50 and
	 * the other at 40 to 80 match, while 10 to 50 and 50 to 80 only share an edge and do not.
	 */
	@Override
	public boolean isHorizontalNeighbor(Shape s) {
		if (isInvalidNeighbor(s)) {
			return false;
		}
		
		double _y1= s.getAbsoluteBounds().getUpperLeft().getY();
		double _y2= s.getAbsoluteBounds().getLowerRight().getY();
		
		double y1= this.clientShape.getAbsoluteBounds().getUpperLeft().getY();
		double y2= this.clientShape.getAbsoluteBounds().getLowerRight().getY();
		
		// The four cases cover overlap from above, overlap from below, this shape inside the other
		// and the other inside this shape.
		return  (_y1 < y2 && y2 <= _y2) ||
				(y1	< _y2 && _y2 <= y2) ||
				(_y1 <= y1 && y2 <= _y2) ||
				(y1	<= _y1 && _y2 <= y2);
	}
	
	/**
	 * Shapes count as possible neighbours only if both have no parent or both have equal parents;
	 * a null shape never does.
	 */
	private boolean isInvalidNeighbor(Shape shape)
	{
		if( shape==null) {
			return true;
		}
		
		if (shape.getParent() == null && this.clientShape.getParent() != null) {
			return true;
		}
		if (shape.getParent() != null && this.clientShape.getParent() == null) {
			return true;
		}
		if (shape.getParent() != null && this.clientShape.getParent() != null
				&& !shape.getParent().equals(this.clientShape.getParent())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same test as isHorizontalNeighbor on the horizontal extents, so it finds shapes above or
	 * below this one.
	 */
	@Override
	public boolean isVerticalNeighbor(Shape s) {
		if (isInvalidNeighbor(s)) {
			return false;
		}
		
		double _x1= s.getAbsoluteBounds().getUpperLeft().getX();
		double _x2= s.getAbsoluteBounds().getLowerRight().getX();
		
		double x1= this.clientShape.getAbsoluteBounds().getUpperLeft().getX();
		double x2= this.clientShape.getAbsoluteBounds().getLowerRight().getX();
		
		return  (_x1 < x2 && x2 <= _x2) ||
				(x1	< _x2 && _x2 <= x2) ||
				(_x1 <= x1 && x2 <= _x2) ||
				(x1	<= _x1 && _x2 <= x2);
	}
	
	@Override
	public void setLayers(Set<String> layers) {
		// Replaces rather than merges, and a null set leaves the shape on no layer.
		this.layers.clear();
		if (layers != null) {
			this.layers.addAll(layers);
		}
	}
	
	@Override
	public Set<String> getLayersReadOnly() {
		return Collections.unmodifiableSet(this.layers);
	}
	
	/**
	 * Returns true only when the layer was not already present; null is refused without touching
	 * the set.
	 */
	@Override
	public boolean addToLayer(String layer)
	{
		if(layer != null)
			return this.layers.add(layer);
		else
			return false;
	}
	
	@Override
	public boolean removeFromLayer(String layer)
	{
		if(layer != null)
			return this.layers.remove(layer);
		else
			return false;
	}
	
	public String getFormattedProperty(String key) throws FormatException
	{
		return getFormattedProperty(key, FormatType.HTML);
	}
	
	/**
	 * Without a format the raw value is only XML-escaped. The format is found through the resolved
	 * localized name, while the value is read with the key as given.
	 */
	@Override
	public String getFormattedProperty(String key, FormatType type) throws FormatException
	{
		Format format = getFormat(key);
		if(format== null)
		{
			return StringUtil.escapeXml(clientShape.getProperty(key));
		}
		return Format.getEncoded(clientShape.getProperty(key), type, format.getFormatItems());
	}
	
	@Override
	public Format getFormat(String key)
	{
		return getFormats().get(getLocalizedPropertyName(key));
	}
	
	/**
	 * A null or default locale reads the bare key; any other locale reads its suffixed key.
	 */
	@Override
	public Format getFormat(String key, Locale locale)
	{
		if(isNullOrDefault(locale))
			return getFormats().get(key);
		return getFormats().get(LocaleUtil.createLocalizedPropertyName(key, locale));
	}
	
	@Override
	public Map<String, Format> getFormats()
	{
		return this.formats;
	}
	
	@Override
	@Deprecated
	public void addFormat(String key, Format format) {
		getFormats().put(key, format);
	}
	
	/**
	 * Writes under the name the setter logic picks, that is the first language of the order,
	 * whereas getFormat and hasFormat read under the name that currently holds a non-empty value.
	 */
	@Override
	public void setFormat(String key, Format format) {
		getFormats().put(getLocalizedSetPropertyName(key), format);
	}

	@Override
	public void setFormat(String propertyId, Locale locale, Format format) {
		if(this.isNullOrDefault(locale))
			getFormats().put(propertyId, format);
		else
			getFormats().put(LocaleUtil.createLocalizedPropertyName(propertyId, locale), format);		
	}
	
	/**
	 * Uses the same read-side name resolution as getFormat, so the two agree on which key is
	 * tested.
	 */
	@Override
	public boolean hasFormat(String key)
	{
		return getFormats().containsKey(getLocalizedPropertyName(key));
	}
	
	/**
	 * Return the stencilset namespace of the associated diagram
	 * or null if no stencil set could be found.
	 */
	@Override
	public String getStencilsetNamespace() {
		Diagram diagram = this.clientShape.getDiagram();
		if (diagram == null) {
			return null;
		}
		return diagram.getStencilsetNamespace();
	}

	/**
	 * Recomputed on every call, so a namespace change on the diagram is seen at once.
	 */
	@Override
	public StencilsetInfos getStencilsetNamespaceEnum() {
		// Always check for the most current stencilset namespace
		return StencilsetInfos.fromNamespace(this.getStencilsetNamespace());
	}
	
	/**
	 * Falls back to the stencil id when there is no stencil or its title has no default-language
	 * value.
	 */
	@Override
	public String getStencilTitleOrId() {
		Stencil stencil = this.getStencilOrNull();
		if (stencil != null && stencil.getLocalizedTitle().getDefaultValue() != null) {
			return stencil.getLocalizedTitle().getDefaultValue();
		}
		return this.clientShape.getStencilId();
	}

	/**
	 * The locale half of the resolved pair is dropped; only the name to read is returned.
	 */
	protected String getLocalizedPropertyName(String propName) {
		// Determine name of the property in the default language
		return this.getLocalizedPropertyNamePair(propName).getValue();
	}
	
	
	/**
	 * This method asks in which locale we have a translation of that property and
	 * returns as a pair of (locale, propertyName) that locale and propertyName.
	 * If it does not find a translation, it returns the default language with propName,
	 * this may be null (!) if the shape is not in a diagram (yet).
	 */
	private Pair<Locale, String> getLocalizedPropertyNamePair(String propName)
	{
		// Without a diagram no language settings are known, so the name is used unchanged and the
		// locale is null.
		if(this.clientShape.getDiagram() ==null || propName == null)
		{
			return Pair.of(null, propName);
		}
		Locale defaultLocale = this.clientShape.getDiagram().getDefaultLanguage();

		// Get stencil for that property
		Stencil stencil = this.getStencilOrNull();
		if (stencil == null) {
			return Pair.of(defaultLocale, propName);
		}
		PropertyDefinition propDef = stencil.getProperty(propName);
		if (propDef == null) {
			return Pair.of(defaultLocale, propName);
		}
		// Properties that are not multi-language, or are unknown to the stencil, are always read
		// under their bare name.
		boolean isMultiLang = propDef.getAttributeValue(PropertyAttribute.MULTILANGUAGE, Boolean.class);
		if (!isMultiLang) {
			return Pair.of(defaultLocale, propName);
		}

		// Languages are tried in diagram order and the first one holding a non-empty value wins;
		// empty values are remembered but skipped.
		List<Locale> orderedLocales = this.clientShape.getDiagram().getLanguageOrder();
		if(orderedLocales==null || orderedLocales.isEmpty())
			return Pair.of(defaultLocale, propName);
		
		Locale lastLocaleWithEmptyValue = null;
		Locale firstLocale = null;
		// For example, with order [en, de] and default en, an empty bare value and a non-empty
		// de-suffixed value return de with the de-suffixed name.
		for(Locale locale : orderedLocales){
			
			if(firstLocale==null)
				firstLocale = locale;
			
			//Try whether the server has information in all locales
			String suffixedName = getSuffixedPropName(propName, defaultLocale, locale);
			
			// A present property with a null value is skipped without being remembered, and the
			// loop moves to the next language.
			if(this.clientShape.hasProperty(suffixedName)){
				String value = this.clientShape.getRawProperty(suffixedName);
				if (value != null) {
					if (value.isEmpty()) {
						lastLocaleWithEmptyValue = locale;
						continue;
					}
					return Pair.of(locale, suffixedName);
				}
			}else{
				//we can only try, if the locale is only the language!				
				if(!LocaleUtil.hasCountryCode(locale)){
					// A language-only locale can also match properties whose names start with its
					// suffixed name, such as ones carrying a country as well; names whose suffix
					// does not split into a valid locale are ignored.
					Map<String, String> properties = this.clientShape.getPropertiesReadOnly();
					for(Map.Entry<String, String> property : properties.entrySet()){
						String propertyName = property.getKey();
						try {
							if (propertyName.startsWith(suffixedName)) {
								String propertyValue = property.getValue();
								// we should not collect null properties
								if (propertyValue == null) {
									continue;
								}
								Pair<String, Locale> nameAndLocale = LocaleUtil.splitLocalizedPropertyName(propertyName);
								Locale alternativeLocale = nameAndLocale.getRight();
								if (propertyValue.isEmpty()) {
									lastLocaleWithEmptyValue = alternativeLocale;
									continue;
								}
								return Pair.of(alternativeLocale, propertyName);
							}
						} catch (InvalidLocaleException e) {
							// is not a problem in this context, since the properties that do not have a valid
							// locale as suffix (language_COUNTRY) are simply ignored
						}
					}
				}
				// With no default language the first locale without a stored property is returned
				// at once with the bare name.
				if(defaultLocale==null)
					return Pair.of(locale, propName);
			}
			
		}
		// only properties with a locale suffix but an empty value were found
		if (lastLocaleWithEmptyValue != null) {
			// The latest empty language in the order is preferred over the first language, so the
			// caller gets a name that exists on the shape.
			return Pair.of(lastLocaleWithEmptyValue, getSuffixedPropName(propName, defaultLocale, lastLocaleWithEmptyValue));
		}
		// no property with a locale suffix
		return Pair.of(firstLocale, getSuffixedPropName(propName, defaultLocale, firstLocale));		
	}

	/**
	 * The default language maps to the bare name and other languages to suffixed names; for
	 * Locale.UK a missing suffixed property is replaced by the name with an "_eng" suffix.
	 */
	private String getSuffixedPropName(String propName, Locale defaultLocale, Locale loc) {
		String suffixedName;
		if(defaultLocale!=null && loc.equals(defaultLocale))
			suffixedName = propName;
		else
			suffixedName = LocaleUtil.createLocalizedPropertyName(propName, loc);
		
		// For UK fall back to the "_eng" suffix if no such property exists
		if(loc.equals(Locale.UK) && !this.clientShape.hasProperty(suffixedName))
			suffixedName = propName +"_eng";
		return suffixedName;
	}
	
	
	/**
	 * Writes always go to the first language of the order: the bare name when that is the default
	 * language, otherwise its suffixed name, regardless of which variants hold values.
	 */
	protected String getLocalizedSetPropertyName(String propName) {
		
		if(this.clientShape.getDiagram() == null || propName == null){
			return propName;
		}
		
		// Get stencil for that property
		Stencil stencil = this.getStencilOrNull();
		if (stencil == null) {
			return propName;
		}
		PropertyDefinition propDef = stencil.getProperty(propName);
		if (propDef == null) {
			return propName;
		}
		boolean isMultiLang = propDef.getAttributeValue(PropertyAttribute.MULTILANGUAGE, Boolean.class);
		if (!isMultiLang) {
			return propName;
		}
		
		// Determine name of the property in the default language
		
		Locale defaultLocale = this.clientShape.getDiagram().getDefaultLanguage();
		List<Locale> orderedLocales = this.clientShape.getDiagram().getLanguageOrder();
		
		if(defaultLocale==null || orderedLocales==null || orderedLocales.size()<=0)
		{
			return propName;
		}
		
		// No diagram, stencil, definition, multi-language flag, default language or order means
		// the bare name is used as is.
		Locale firstLocale = orderedLocales.get(0);
		if(!defaultLocale.equals(firstLocale)) {
			propName =  LocaleUtil.createLocalizedPropertyName(propName, firstLocale);
		}
		
		return propName;
	   
	}
	
	/**
	 * A name with an invalid locale suffix is returned unchanged.
	 */
	private String getNonLocalizedPropertyId(String propName) {
		// A null name gives null, which callers then use as a map key.
		if (propName != null) {
			try {
				return LocaleUtil.splitLocalizedPropertyName(propName).getLeft();
			} catch (InvalidLocaleException e) {
				return propName;
			}
		}
		return null;
	}

	/**
	 * Collapses every language variant into one base name; the set removes the duplicates.
	 */
	@Override
    public Set<String> getNonLocalizedPropertyNames() {
		Set<String> names = new HashSet<String>();
		for (String localizedName : clientShape.getPropertyNames()) {
			names.add(getNonLocalizedPropertyId(localizedName));
		}
		return names;
	}
	
	/**
	 * Returns the stored value only, with no stencil default and no search across languages.
	 */
	@Override
	public String getProperty(String propertyId, Locale locale) {
		if (isNullOrDefault(locale)) {
			return clientShape.getRawProperty(propertyId);
		}
		else
			return clientShape.getRawProperty(LocaleUtil.createLocalizedPropertyName(propertyId, locale));
	}
	
	/**
	 * Writing a bare value replaces the whole property map with a copy holding the new entry;
	 * LinkedHashMap keeps the existing iteration order of the properties.
	 */
	@Override
	public void setProperty(String propertyId, Locale locale, String value) {
		if (isNullOrDefault(locale)) {
			// The bare name is written as is: setProperty(name, value) would redirect it to the
			// first language of the order when that is not the default language.
			Map<String, String> properties = new LinkedHashMap<String, String>(clientShape.getPropertiesReadOnly());
			properties.put(propertyId, value);
			clientShape.setProperties(properties);
		} else {
			clientShape.setProperty(LocaleUtil.createLocalizedPropertyName(propertyId, locale), value);
		}
	}
	
	/**
	 * Without a diagram only null counts as default, so any real locale is then treated as a
	 * non-default one.
	 */
	protected boolean isNullOrDefault(Locale locale) {
		return (locale == null) || (clientShape.getDiagram() != null && ObjectUtils.equals(clientShape.getDiagram().getDefaultLanguage(), locale));
	}
	

	/**
	 * A null collection is a no-op. For each property the old bare value and its format move to
	 * oldDefault, and the newDefault-suffixed value and its format become the bare ones.
	 */
	@Override
	public void switchDefaultLanguage(Locale oldDefault, Locale newDefault, Collection<String> multiLangProps) {
		
		if (multiLangProps == null) {
			return;
		}
		
		for (String propId : multiLangProps) {
			// Add value of old default language to languages
			String value = this.clientShape.getRawProperty(propId);
			// Whitespace-only or missing old values are not carried over to oldDefault.
			if(StringUtil.isNonWhitespace(value)) {
				this.clientShape.setProperty(propId, oldDefault, value);
				// The format written for oldDefault lands on a suffixed key only if the diagram
				// default no longer equals oldDefault when this runs; otherwise the next line
				// clears it again.
				Format old = this.getFormat(propId,null);
				if(old!=null)
				{
					this.setFormat(propId, oldDefault, old);
					this.setFormat(propId, null, null);
				}
			}
			// A missing new-default value becomes an empty string, so the bare property always
			// exists afterwards, and its suffixed copy is removed.
			String suffixedPropId = LocaleUtil.createLocalizedPropertyName(propId, newDefault);

			// Get value of new default language and set as default language value
			value = this.clientShape.getRawProperty(suffixedPropId);
			if(value == null) {
				value = "";
			}
			this.clientShape.setProperty(propId, newDefault, value);
			this.clientShape.removeProperty(suffixedPropId);
			// The bare format is replaced even when the new language had none, leaving a null
			// format under the bare name.
			this.setFormat(propId, null, formats.get(suffixedPropId));
			formats.remove(suffixedPropId);
		}
		
	}
	
	/**
	 * Returns a new empty list when there is no format, so callers can add to it without a null
	 * check.
	 */
	@Override
	public List<String> getImageSourcesFromFormats(String propertyId) {
		Format format = getFormat(propertyId);
		if (format != null) {
			return format.getImageSources();
		}
		return new LinkedList<String>();
	}
	
	
	/**
	 * Requires the shape to be in a diagram, because the diagram is dereferenced directly.
	 */
	@Override
	public String getLabelRefToViewElementId() {
		return this.clientShape.getDiagram().getStencilsetInfo().getSvgReferenceOfLabelProperty(this.clientShape.getStencilId());
		
	}

	
	@Override
	public boolean hasPositionableLabel() {
		return this.clientShape.getDiagram().getStencilsetInfo().hasPositionableLabel(this.clientShape.getStencilId());
	}
	

	/**
	 * Without default formats the shape's own list is returned uncloned; otherwise each setting is
	 * cloned so the stored settings keep no default values.
	 */
	@Override
	public List<LabelSettings> getLabelSettingsWithDefaultFormats() {
		List<LabelSettings> extendedLabelSettings = new ArrayList<LabelSettings>();
		DefaultFormatsPerStencil defaultFormatPerStencil = getDefaultFormatsPerStencil();
		if(defaultFormatPerStencil==null)
			return clientShape.getLabelSettings();
		
		for(LabelSettings setting : clientShape.getLabelSettings()) {
			LabelSettings extLSetting = setting.clone();
			extendByDefaultFormatStyles(extLSetting, defaultFormatPerStencil);
			extendedLabelSettings.add(extLSetting);
		}
		
		//This label is the identifying label belonging to a shape, we therefore have to create it with
		//reference ""
		LabelSettings setting = new LabelSettings();
		setting.setReference("");
		extendByDefaultFormatStyles(setting, defaultFormatPerStencil);
		extendedLabelSettings.add(setting);
		
		return extendedLabelSettings;
	}

	/**
	 * Defaults are looked up by the stencil's base id, so no stencil or no diagram gives null.
	 */
	private DefaultFormatsPerStencil getDefaultFormatsPerStencil() {
		if(stencil==null || clientShape==null)
			return null;
		
		if(clientShape.getDiagram()==null)
			return null;
		
		return clientShape.getDiagram().getDefaultFormatPerStencil(stencil.getId());
	}
	
	/**
	 * Behaves like getLabelSettingsWithDefaultFormats for one reference; without defaults the
	 * stored setting, possibly null, is returned directly.
	 */
	@Override
	public LabelSettings getLabelSettingsWithDefaultFormatsForReference(String ref) {
		DefaultFormatsPerStencil defaultFormatPerStencil = getDefaultFormatsPerStencil();
		if(defaultFormatPerStencil==null)
			return this.clientShape.getLabelSettingsForReference(ref);
		
		LabelSettings extendedLabelSetting = this.clientShape.getLabelSettingsForReference(ref);
		// A missing setting is replaced by a new one with the reference asked for.
		if(extendedLabelSetting==null) {
			extendedLabelSetting = new LabelSettings();
			extendedLabelSetting.setReference(ref);
		} else {
			extendedLabelSetting = extendedLabelSetting.clone(); // avoids persistent extension!
		}
		extendByDefaultFormatStyles(extendedLabelSetting, defaultFormatPerStencil);
		return extendedLabelSetting;
	}

	
	/**
	 * Only attributes that are still null are filled, so explicit styles win: a font size of 12
	 * stays, while a null bold with a default of "true" becomes true.
	 */
	private void extendByDefaultFormatStyles(LabelSettings setting,	DefaultFormatsPerStencil dFormatPerStencil) {
		LabelStyle style = setting.getStyle();
		if(dFormatPerStencil !=null) {
			if(style == null) {
				style = new LabelStyle();
				setting.setStyle(style);
			}
			if(style.getFill()==null){
				String fontColorDefault = dFormatPerStencil.getDefaultPerAttribute(DefaultFormatAttribute.COLOR);
				if(fontColorDefault!=null){
					style.setFill(ColorUtil.getColorFromString(fontColorDefault));
				}
			}
			
			if(style.getFontSize()==null){
				String fontSizeDefault = dFormatPerStencil.getDefaultPerAttribute(DefaultFormatAttribute.FONT_SIZE);
				if(fontSizeDefault!=null)
					style.setFontSize(NumberUtil.createDouble(fontSizeDefault));
			}
			
			if(style.getBold()==null){
				String boldDefault = dFormatPerStencil.getDefaultPerAttribute(DefaultFormatAttribute.BOLD);
				if(boldDefault!=null)
					style.setBold(BooleanUtil.parseBoolean(boldDefault));
			}
			
			if(style.getItalic()==null){
				String italicDefault = dFormatPerStencil.getDefaultPerAttribute(DefaultFormatAttribute.ITALIC);
				if(italicDefault!=null)
					style.setItalic(BooleanUtil.parseBoolean(italicDefault));
			}
		}		
	}

	/**
	 * Swaps the pair order: the value read under the resolved name comes first, then the locale it
	 * was found in.
	 */
	@Override
    public Pair<String, Locale> getPropertyAndLocale(
            String name) {
		Pair<Locale, String> localeAndLocName = getLocalizedPropertyNamePair(name);
		return Pair.of(this.clientShape.getRawProperty(localeAndLocName.getRight()), localeAndLocName.getLeft());
	}
	
	/**
	 * The stencilset's own label mapping is tried first; the stencil's TITLE semantic property is
	 * the fallback, and null means neither defines one.
	 */
	@Override
	public String getIdOfLabelProperty() {
		// Try to get label property id from StencilInfo first
		StencilInfo info = getStencilInfo();
		if(info != null) {
			String propId = info.getIdOfLabelProperty();
			if(propId != null) {
				return propId;
			}
		}
		
		// If failed(!), get title/label property from stencil
		Stencil stencil = getStencilOrNull();
		if (stencil != null) {
			PropertyDefinition labelPropDef = stencil.getPropertyForSemantic(SemanticType.TITLE);
			if (labelPropDef != null) {
				return labelPropDef.getId();
			}
		}
		
		// No label property defined
		return null;

	}
	

	@Override
	public String getIdOfDescriptionProperty() {
		// Try to get description property id from StencilInfo first
		StencilInfo info = getStencilInfo();
		if(info != null) {
			String propId = info.getIdOfDescriptionProperty();
			if(propId != null) {
				return propId;
			}
		}
		
		// If failed(!), get description property from stencil
		Stencil stencil = getStencilOrNull();
		if (stencil != null) {
			PropertyDefinition labelPropDef = stencil.getPropertyForSemantic(SemanticType.DESCRIPTION);
			if (labelPropDef != null) {
				return labelPropDef.getId();
			}
		}
		
		// No description property defined
		return null;
		
	}

	
	/**
	 * Uses the shape's getProperty with a label id that may be null when no label property is
	 * defined.
	 */
	@Override	
	public String getLabel() {
		String labelId = this.getIdOfLabelProperty();
		String labelValue = this.clientShape.getProperty(labelId);
		return labelValue;
	}
	
	@Override
	public String getDescription() {
		String descriptionId = this.getIdOfDescriptionProperty();
		String descriptionValue = this.clientShape.getProperty(descriptionId);
		return descriptionValue;
	}
	
	/**
	 * Reads the stored value for that locale exactly, with no search across languages.
	 */
	@Override
	public String getLabel(Locale locale) {
		return this.getProperty(this.getIdOfLabelProperty(), locale);
	}
	
	@Override
	public String getDescription(Locale locale){
		return this.getProperty(this.getIdOfDescriptionProperty(), locale);
	}

	/**
	 * Shapes without an explicit label glossary link report no states at all.
	 */
	@Override
	public Map<Locale, LabelDirtyState> getLabelDirtyStates() {
		if (getShapeGlossaryItemLink() == null) {
			return Collections.emptyMap();
		}
		Map<Locale, LabelDirtyState> states = new HashMap<>();
		Diagram diagram = this.clientShape.getDiagram();
		// One entry per language of the order, each taking the CLEAN default from
		// getLabelDirtyState.
		if (diagram != null) {
			//multilang diagram, take all languages from languageOrder
			for (Locale loc : diagram.getLanguageOrder()) {
				states.put(loc, getLabelDirtyState(loc));
			}
		}
		// This fallback reads the stored map directly, so it may put null where getLabelDirtyState
		// would give CLEAN.
		if (states.isEmpty()) {
			//not a multilanguage diagram, or the shape is not referenced: take the state stored for no locale.
			states.put(DiagramConstants.NON_MULTILANG_LOCALE, getOrCreateStatesMap().get(DiagramConstants.NON_MULTILANG_LOCALE));
		}
		return states;
	}
	
	@Override
	public LabelDirtyState getLabelDirtyState(Locale locale) {
		// A null locale is looked up as the null key, where setLabelDirtyState stores it. A missing
		// state with a non-empty label is returned as null, not CLEAN.
		LabelDirtyState state = getOrCreateStatesMap().get(locale);
		// CLEAN is assumed only when the label for that locale is null or empty.
		if (state == null && StringUtil.isNullOrEmpty(getLabel(locale))) {
			//only set clean if the label of the locale is empty. If it's not empty but no state is set,
			//we better have a machine state instead
			state = LabelDirtyState.CLEAN;
		}
		return state;
	}
	
	@Override
	public LabelDirtyState setLabelDirtyState(Locale loc, LabelDirtyState state) {
		// A null locale is NON_MULTILANG_LOCALE, as in the getter.
		if (loc == null) {
			loc = DiagramConstants.NON_MULTILANG_LOCALE;
		}
		// Returns the state that was stored before for that locale, or null if there was none.
		return getOrCreateStatesMap().put(loc, state);
	}
	
	/**
	 * Returns all Shape objects for a given list of {@link StencilInfo} objects.
	 * @param stencilInfos list of {@link StencilInfo} objects to search for in descendants of the client shape.
	 * @return a list of matching shapes; empty list if none found.
	 */
	@Override
	public List<Shape> getShapesByStencilInfos(List<StencilInfo> stencilInfos) {
		// Matches by equality of each descendant's StencilInfo against the list; the client shape
		// itself is not tested.
		return clientShape.getDescendantShapesReadOnly().stream()
				.filter(shape -> stencilInfos.contains(shape.getStencilInfo()))
				.collect(Collectors.toList());
	}
	
	/**
	 * Returns the live map when one exists and an immutable empty map otherwise, so callers can
	 * write only after a state has been set.
	 */
	@Override
	public Map<Locale, LabelDirtyState> getLabelDirtyStatesInternal() {
		if (labelDirtyStates == null) {
			return Collections.emptyMap();
		}
		return labelDirtyStates;
	}
	
	private Map<Locale, LabelDirtyState> getOrCreateStatesMap() {
		if (labelDirtyStates == null) {
			labelDirtyStates = new HashMap<>();
		}
		return labelDirtyStates;
	}
	
	public String getIdOfTitleProperty() {
	    return getIdOfLabelProperty();
	}

	/**
	 * One entry per base property name, built by getLocalizedProperty.
	 */
	public Set<LocalizedProperty> getLocalizedProperties() {
		Set<LocalizedProperty> result = new HashSet<>();
		// iterate over all nonlocalized propnames of client shape
		// and create for each nonlocalized propname an instance of LocalizedProperty
		// ShapeExtension.getLocalizedProperty(String id) and add it to result
		for (String key : this.getNonLocalizedPropertyNames()) {
			result.add(getLocalizedProperty(key));
		}
		return result;
	}

	public LocalizedProperty getLocalizedProperty(String id) {
		// A name whose suffix is not a valid locale is kept as given.
		try {
			id = LocaleUtil.splitLocalizedPropertyName(id).getLeft();
		} catch (InvalidLocaleException e) {
		}
		// Requires the shape to be in a diagram; the property type is null when there is no
		// stencil or no definition.
		UnmodifiableList<Locale> languageOrder = clientShape.getDiagram().getLanguageOrder();
		PropertyType type = null;
		if (hasStencil()) {
			PropertyDefinition propDef = getStencilOrNull().getProperty(id);
			if (propDef != null) {
				type = propDef.getType();
			}
		}
		// The first language of the order becomes the default of the result, and each language is
		// read through the shape's per-locale getter.
		if (!languageOrder.isEmpty()) {
			Locale defaultLocale = languageOrder.get(0);
			DefaultLocalizedProperty result = new DefaultLocalizedProperty(id, type, defaultLocale);
			for (Locale locale : languageOrder) {
				result.put(locale, clientShape.getProperty(id, locale));
			}
			// The default language might not be contained in languageOrder
			Locale defaultLanguageSaved = clientShape.getDiagram().getDefaultLanguage();
			if (defaultLanguageSaved ==null) {
				defaultLanguageSaved = languageOrder.get(0);
			}
			// The bare stored value overwrites whatever the loop put for the saved default
			// language, or for the first language when none is saved.
			result.put(defaultLanguageSaved,
					clientShape.getRawProperty(id));
			return result;
		}
		return new DefaultNonLocalizedProperty(id, type, clientShape.getProperty(id));
	}

	/**
	 * Requires the shape to be in a diagram. When neither a default language nor an order exists,
	 * every non-null locale is written under its suffixed name.
	 */
	public void setLocalizedProperty(String id, LocalizedProperty propertyDefinition) {
		// Writes the property's main value first through the shape's setter, before the
		// per-language values below.
		clientShape.setProperty(id, propertyDefinition.getValue());
		Diagram diagram = clientShape.getDiagram();
		Locale defaultLanguageSaved = diagram.getDefaultLanguage();
		UnmodifiableList<Locale> languageOrder = diagram.getLanguageOrder();
		if (defaultLanguageSaved ==null&& CollectionUtils.isNotEmpty(languageOrder) ) {
			defaultLanguageSaved = languageOrder.get(0);
		}
		Map<Locale, String> values = propertyDefinition.getAllValues();
		for (Map.Entry<Locale, String> entry : values.entrySet()) {
			Locale locale = entry.getKey();
			// Null locales and the default language are not written as suffixed properties. The
			// default language's value goes to the bare property, which the call above only reaches
			// when the first language of the order is the default.
			if (locale != null && !locale.equals(defaultLanguageSaved)) {
				String localizedPropertyName = LocaleUtil.createLocalizedPropertyName(id, locale);
				clientShape.setProperty(localizedPropertyName, entry.getValue());
			} else if (locale != null) {
				setProperty(id, (Locale) null, entry.getValue());
			}
		}
	}
}
