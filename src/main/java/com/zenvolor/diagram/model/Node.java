/*
 * Diagram node that inherits graph structure from GenericNode and forwards its Shape extension
 * behavior (stencils, formats, layers, glossary links, localized properties, label dirty states,
 * movement) to a ShapeExtensionImpl built around itself. Reads and writes by property name first
 * pass the name through that extension to localize it, then use the inherited store;
 * getRawProperty skips the mapping. The node's own logic covers connectivity: finding an incoming
 * node or a connecting edge, hiding or deleting attached edges, and collecting the edges reachable
 * through child nodes, optionally widened by edges crossing its absolute bounds. JSONBuilder reads
 * its formats, layers, glossary links and label dirty states when serializing.
 */
package com.zenvolor.diagram.model;

import com.zenvolor.diagram.dictionary.DictionaryItemUsageType;
import com.zenvolor.diagram.model.exception.FormatException;
import com.zenvolor.diagram.model.exception.StencilNotAppliedException;
import com.zenvolor.diagram.stencilset.Stencil;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.util.property.LocalizedProperty;
import com.zenvolor.util.tuple.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.ComplexProperty;
import org.oryxeditor.server.diagram.generic.GenericNode;
import org.oryxeditor.server.diagram.label.LabelSettings;

public class Node extends GenericNode<Shape, Diagram> implements Shape {

	/**
	 * Holds a back-reference to this node and is assigned only after super(id, stencilId) returns,
	 * so any delegating method reached before that point would find it null.
	 */
	private ShapeExtensionImpl shapeExt;

	public Node(String id) {
		// The cast selects the String overload; a bare null would be ambiguous with the
		// StencilInfo constructor.
		this(id, (String) null);
	}

	public Node(String id, String stencilId) {
		super(id, stencilId);
		this.shapeExt = new ShapeExtensionImpl(this);
	}
	
	public Node(String id, StencilInfo stencilInfo) {
		// A null StencilInfo gives a null stencil id, the same result as Node(id).
		this(id, stencilInfo != null ? stencilInfo.getId() : null);
	}

	/**
	 * Returns the first incoming node.
	 * 
	 * @return the first incoming node
	 */
	public Node getIncomingNode() {
		// Incomings are scanned in order, and edges and other non-Node shapes are skipped, so the
		// source of an incoming edge is not followed; the result is null when no incoming shape is
		// itself a Node.
		for (Shape s : getIncomingsReadOnly()) {
			if (s instanceof Node) {
				return (Node) s;
			}
		}
		return null;
	}

	/**
	 * Connects the node to a given node.
	 * 
	 * @param node
	 *            the node to connect
	 * @return the arcs which connects the nodes
	 */
	public Edge connectToNode(Node node) {
		// Passes this node as the first argument and the given node as the second, so the
		// direction of the new edge is whatever Edge.connectNodes assigns to that order.
		return Edge.connectNodes(this, node);
	}

	/**
	 * Returns the arcs which connects two nodes
	 * 
	 * @param node
	 * @return the connected arcs
	 */
	// TODO: Was ist hier das Ziel? Wer wird zurückgegeben?
	public Edge getConnectingEdge(Node node) {
		// A null node returns null before any edge is examined.
		if (node == null) {
			return null;
		}
		Edge edge = null;

		// The loop has no break, so when several outgoing edges end at the same node the last one
		// in list order wins; for example, with e1 and then e2 both targeting node, e2 is
		// returned. Only outgoing edges are checked, so an edge running from node to this one
		// yields null.
		for (Edge e : this.getOutgoingEdgesReadOnly()) {
			if (node.equals(e.getTarget())) {
				edge = e;
			}
		}
		return edge;
	}

	/**
	 * Returns whether a node leadsOutside or not.
	 * 
	 * @param arc
	 *            the arc to check
	 * @return false if the arc is null. overwise the result of its execution.
	 */
	public boolean leadsOutside(Edge arc) {
		if (arc == null) {
			return false;
		}
		// Whether the arc leaves the container is decided by the edge itself, relative to this
		// node.
		return arc.leadsToNodeOutsideOfContainer(this);
	}

	/**
	 * Hide the node and any relation,arcs and nodes.
	 */
	@Override
	public void hide() {
		// Children, incomings and outgoings are copied before shapeExt.hide() runs, so the shapes
		// hidden next are exactly those attached before this node was hidden.
		List<Shape> toHides = new ArrayList<Shape>();
		toHides.addAll(getChildShapesReadOnly());
		toHides.addAll(getIncomingsReadOnly());
		toHides.addAll(getOutgoingsReadOnly());
		
		this.shapeExt.hide();

		// Each collected shape runs its own hide(), so child Nodes recursively hide their children
		// and attached edges; a shape listed under more than one source is hidden once per
		// listing.
		for (Shape shape : toHides) {
			shape.hide();
		}
	}

	/**
	 * Returns the contained arcs.
	 * 
	 * @return the contained arcs
	 */
	public List<Edge> getContainedEdges() {
		List<Edge> resultList = new ArrayList<Edge>();
		List<Shape> visited = new ArrayList<Shape>();
		// Seeding visited with this node makes any later call on this node return at once, so its
		// own incoming and outgoing edges are never added directly by this walk.
		visited.add(this);
		// Only child Nodes start a walk; child edges and other child shapes are not added here.
		for (Shape s : this.getChildShapesReadOnly()) {
			if (s instanceof Node) {
				((Node) s).addContainedAndAdjacentEdges(resultList, visited);
			}
		}
		return resultList;
	}

	/**
	 * Adds the nodes to the contained and adjacent arcs if this node is not
	 * visited.
	 * 
	 * @param resultList
	 * @param visited
	 *            the visited nodes
	 */
	protected void addContainedAndAdjacentEdges(List<Edge> resultList, List<Shape> visited) {
		// The visited check stops re-entry, so cycles through edges and shared nodes end, and each
		// node is processed at most once per walk.
		if (visited.contains(this)) {
			return;
		}
		visited.add(this);

		// The resultList.contains check keeps each edge once. Both checks are linear scans over
		// lists, so the cost grows with the square of the number of edges and nodes found.
		for (Shape i : this.getIncomingsReadOnly()) {
			if (i instanceof Edge && !resultList.contains(i)) {
				resultList.add((Edge) i);
				((Edge) i).addAdjacentEdges(resultList, visited);
			}
		}
		for (Shape o : this.getOutgoingsReadOnly()) {
			if (o instanceof Edge && !resultList.contains(o)) {
				resultList.add((Edge) o);
				((Edge) o).addAdjacentEdges(resultList, visited);
			}
		}
		// Child nodes are descended last, after this node's incoming and outgoing edges have been
		// added, giving a depth-first order.
		for (Shape s : getChildShapesReadOnly()) {
			if (s instanceof Node) {
				((Node) s).addContainedAndAdjacentEdges(resultList, visited);
			}
		}
	}

	/**
	 * gets all edges contained mathematically and graphicaly in this node
	 * 
	 * @return the list of all contained edges.
	 */
	public List<Edge> getGraphicallyContainedEdges() {
		// Starts from the connectivity-based list, then appends edges that only cross this node's
		// area; for example, an edge drawn over the node without touching any child is picked up
		// only by the second pass.
		List<Edge> list = getContainedEdges();
		getGraphicallyContainedEdges(list);
		return list;
	}

	/**
	 * Adds the arcs under the boundaries to the list of contained arcs.(no
	 * connected ones).
	 */
	private void getGraphicallyContainedEdges(List<Edge> list) {
		// Without a diagram no extra edges are added, and the list stays as getContainedEdges
		// built it.
		Diagram d = getDiagram();
		Bounds b = getAbsoluteBounds();
		if (d != null) {
			for (Shape s : d.getAllShapesReadOnly()) {
				// Every Edge in the diagram is tested against the absolute bounds, whether or not
				// it is connected inside this node; the contains check avoids duplicating edges
				// from the first pass.
				if (s instanceof Edge && !list.contains(s) && ((Edge) s).crossesRectangle(b)) {
					list.add((Edge) s);
				}
			}
		}
	}

	/**
	 * Hides all connected arcs.
	 */
	public void hideAttachedEdges() {
		// Edges are gathered into a separate list first, so hide() runs over a fixed snapshot.
		// Non-Edge incomings and outgoings are skipped, and a self-loop edge is listed in both
		// loops and hidden twice.
		List<Edge> toBeHiddens = new ArrayList<Edge>();
		for (Shape edge : this.getIncomingsReadOnly()) {
			if (edge instanceof Edge)
				toBeHiddens.add((Edge) edge);
		}
		for (Shape edge : this.getOutgoingsReadOnly()) {
			if (edge instanceof Edge)
				toBeHiddens.add((Edge) edge);
		}

		for (Edge edge : toBeHiddens) {
			edge.hide();
		}
	}

	/**
	 * Deletes all connected arcs.
	 */
	public void deleteAttachedEdges() {
		// As in hideAttachedEdges, the edges are copied before any delete() call, so iteration
		// never runs over the node's own incoming or outgoing views; a self-loop edge is collected
		// twice.
		List<Edge> toBeRemoved = new LinkedList<Edge>();
		
		for (Shape edge : this.getIncomingsReadOnly()) {
			if (edge instanceof Edge)
				toBeRemoved.add((Edge) edge);
		}
		for (Shape edge : this.getOutgoingsReadOnly()) {
			if (edge instanceof Edge)
				toBeRemoved.add((Edge) edge);
		}

		for (Edge edge : toBeRemoved) {
			edge.delete();
		}
	}

	@Override
	public Map<String, String> getPropertiesOrDefaults() throws StencilNotAppliedException {
		// This variant declares StencilNotAppliedException, while the NotThrowing variant below
		// has no checked exception; both forward unchanged.
		return this.shapeExt.getPropertiesOrDefaults();
	}
	
	@Override
	public Map<String, String> getPropertiesOrDefaultsNotThrowing() {
		return this.shapeExt.getPropertiesOrDefaultsNotThrowing();
	}
	
	@Override
	public String getPropertyOrDefault(String id) throws StencilNotAppliedException {
		return this.shapeExt.getPropertyOrDefault(id);
	}
	
	@Override
	public String getPropertyOrDefaultNotThrowing(String id) {
		return this.shapeExt.getPropertyOrDefaultNotThrowing(id);
	}
	
	@Override
	public boolean hasPropertyGlossaryLinks(String key) {
		return this.shapeExt.hasPropertyGlossaryLinks(key);
	}
	
	@Override
	public List<String> getGlossaryIdsForProperty(String propertyId) {
		return this.shapeExt.getGlossaryIdsForProperty(propertyId);
	}

	@Override
	public boolean hasStencil() {
		// getStencil declares StencilNotAppliedException; hasStencil and getStencilOrNull carry no
		// checked exception.
		return this.shapeExt.hasStencil();
	}
	
	@Override
	public Stencil getStencil() throws StencilNotAppliedException {
		return this.shapeExt.getStencil();
	}

	@Override
	public void setStencil(Stencil stencil) {
		this.shapeExt.setStencil(stencil);
	}

	@Override
	public List<String> getGlossaryIds() {
		return this.shapeExt.getGlossaryIds();
	}

	@Override
	public List<Edge> getIncomingEdgesReadOnly() {
		// Edge views come from the extension rather than from GenericNode's generic incoming and
		// outgoing lists; getConnectingEdge iterates the outgoing one.
		return this.shapeExt.getIncomingEdgesReadOnly();
	}

	@Override
	public List<Edge> getOutgoingEdgesReadOnly() {
		return this.shapeExt.getOutgoingEdgesReadOnly();
	}

	@Override
	public void morphTo(Stencil newStencil) {
		this.shapeExt.morphTo(newStencil);
	}

	@Override
	public boolean isHorizontalNeighbor(Shape shape) {
		return this.shapeExt.isHorizontalNeighbor(shape);
	}

	@Override
	public boolean isVerticalNeighbor(Shape shape) {
		return this.shapeExt.isVerticalNeighbor(shape);
	}

	@Override
	public void moveFirstDockerTo(double x, double y) {
		// Docker and position changes are forwarded unchanged; this class adds no bounds or
		// argument checks of its own.
		this.shapeExt.moveFirstDockerTo(x, y);
	}


	@Override
	public void moveLastDockerTo(double x, double y) {
		this.shapeExt.moveLastDockerTo(x, y);
	}

	@Override
	public void moveFirstDockerBy(double deltaX, double deltaY) {
		this.shapeExt.moveFirstDockerBy(deltaX, deltaY);
	}

	@Override
	public void moveLastDockerBy(double deltaX, double deltaY) {
		this.shapeExt.moveLastDockerBy(deltaX, deltaY);
	}

	@Override
	public void moveTo(double x, double y) {
		this.shapeExt.moveTo(x, y);
	}

	@Override
	public void moveBy(double deltaX, double deltaY) {
		this.shapeExt.moveBy(deltaX, deltaY);
	}

	@Override
	public void centerMoveTo(double x, double y) {
		this.shapeExt.centerMoveTo(x, y);
	}

	@Override
	public void resizeWithFixedUpperLeft(double width, double height) {
		this.shapeExt.resizeWithFixedUpperLeft(width, height);
	}

	@Override
	public void resizeWithFixedCenter(double width, double height) {
		this.shapeExt.resizeWithFixedCenter(width, height);
	}

	@Override
	public void delete() {
		// Only the extension's delete runs here; this method does not itself call
		// deleteAttachedEdges, whereas hide() in this class hides attached shapes explicitly.
		this.shapeExt.delete();
	}

	@Override
	public void setLayers(Set<String> layers) {
		this.shapeExt.setLayers(layers);
	}

	@Override
	public Set<String> getLayersReadOnly() {
		// JSONBuilder writes this set as the shape's layers array.
		return this.shapeExt.getLayersReadOnly();
	}

	@Override
	public boolean addToLayer(String layerId) {
		return this.shapeExt.addToLayer(layerId);
	}

	@Override
	public boolean removeFromLayer(String layerId) {
		return this.shapeExt.removeFromLayer(layerId);
	}
	
	@Override
	public String getFormattedProperty(String key, FormatType format) throws FormatException {
		return this.shapeExt.getFormattedProperty(key, format);
	}

	@Override
	public Format getFormat(String key) {
		return this.shapeExt.getFormat(key);
	}

	@Override
	public Map<String, Format> getFormats() {
		// JSONBuilder.parseFormats serializes this map, skipping entries whose Format is null and
		// writing each remaining entry as an array of FormatItem JSON.
		return this.shapeExt.getFormats();
	}

	@Override
	@Deprecated
	public void addFormat(String key, Format value) {
		this.shapeExt.addFormat(key, value);
	}

	@Override
	public boolean hasFormat(String key) {
		return this.shapeExt.hasFormat(key);
	}

	@Override
	public String getStencilsetNamespace() {
		return this.shapeExt.getStencilsetNamespace();
	}

	@Override
	public StencilsetInfos getStencilsetNamespaceEnum() {
		return this.shapeExt.getStencilsetNamespaceEnum();
	}

	@Override
	public String getStencilTitleOrId() {
		return this.shapeExt.getStencilTitleOrId();
	}
	
	@Override
	public Stencil getStencilOrNull() {
		return this.shapeExt.getStencilOrNull();
	}
	
	@Override
	public String getProperty(String id) {
		// The id is first mapped by the extension's localized name lookup, so the stored key
		// actually read may differ from id; getRawProperty reads the id as given.
		return super.getProperty(this.shapeExt.getLocalizedPropertyName(id));
	}

	@Override
	public String getRawProperty(String id) {
		return super.getProperty(id);
	}
	
	@Override
	public Set<String> getNonLocalizedPropertyNames() {
		return this.shapeExt.getNonLocalizedPropertyNames();
	}
	
	@Override
	public void setGlossaryLinksForProperty(String propertyId,
			List<String> glossarylinks) {
		this.shapeExt.setGlossaryLinksForProperty(propertyId, glossarylinks);
	}

	@Override
	public void setGlossaryLinksForPropertyByIds(String propertyId,
			List<String> glossaryIds) {
		this.shapeExt.setGlossaryLinksForPropertyByIds(propertyId, glossaryIds);
	}

	@Override
	public String getProperty(String key, Locale locale) {
		// The Locale variants bypass GenericNode's store access here and let the extension resolve
		// both key and locale.
		return this.shapeExt.getProperty(key, locale);
	}
	
	@Override
	public String setProperty(String key, String value) {
		// Every single-name setProperty overload routes the name through
		// getLocalizedSetPropertyName before storing, so writes by plain name follow the
		// extension's mapping; only the Locale overload hands the whole write to the extension.
		return super.setProperty(this.shapeExt.getLocalizedSetPropertyName(key), value);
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
	public String setProperty(String name, ComplexProperty prop) {
		return super.setProperty(this.shapeExt.getLocalizedSetPropertyName(name), prop);
	}
	
	@Override
	public void setProperty(String key, Locale locale, String value) {
		this.shapeExt.setProperty(key, locale, value);
	}

	@Override
	public Map<String, List<String>> getInternalGlossaryLinksMap() {
		// JSONBuilder copies this map under glossaryLinks, writing one list of strings per key.
		return this.shapeExt.getInternalGlossaryLinksMap();
	}

	@Override
	public List<String> getGlossaryLinksForProperty(String propertyId) {
		return this.shapeExt.getGlossaryLinksForProperty(propertyId);
	}

	@Override
	public Map<String, List<String>> getGlossaryIdMap() {
		return this.shapeExt.getGlossaryIdMap();
	}

	@Override
	public Format getFormat(String propertyId, Locale locale) {
		return this.shapeExt.getFormat(propertyId, locale);
	}

	@Override
	public void setFormat(String propertyId, Format f) {
		this.shapeExt.setFormat(propertyId, f);
	}

	@Override
	public void setFormat(String propertyId, Locale locale, Format f) {
		this.shapeExt.setFormat(propertyId, locale, f);
	}
	
	@Override
	public void switchDefaultLanguage(Locale oldDefault, Locale newDefault, Collection<String> multiLangProps) {
		this.shapeExt.switchDefaultLanguage(oldDefault, newDefault, multiLangProps);
	}

	@Override
	public List<String> getImageSourcesFromFormats(String propertyKey) {
		return this.shapeExt.getImageSourcesFromFormats(propertyKey);
	}

	@Override
	public String getLabelRefToViewElementId() {
		return this.shapeExt.getLabelRefToViewElementId();
	}

	@Override
	public StencilInfo getStencilInfo() {
		return this.shapeExt.getStencilInfo();
	}

	@Override
	public boolean hasPositionableLabel() {
		return this.shapeExt.hasPositionableLabel();
	}

	@Override
	public List<LabelSettings> getLabelSettingsWithDefaultFormats() {
		return this.shapeExt.getLabelSettingsWithDefaultFormats();
	}

	@Override
	public LabelSettings getLabelSettingsWithDefaultFormatsForReference(
			String ref) {
		return this.shapeExt.getLabelSettingsWithDefaultFormatsForReference(ref);
	}
	
	@Override
	public Pair<String, Locale> getPropertyAndLocale(String name) {
		return this.shapeExt.getPropertyAndLocale(name);
	}

	@Override
	public String getShapeGlossaryItemLink() {
		return this.shapeExt.getShapeGlossaryItemLink();
	}

	@Override
	public String getIdOfLabelProperty() {
		return this.shapeExt.getIdOfLabelProperty();
	}
	
	@Override
	public String getLabel() {
		return this.shapeExt.getLabel();
	}

	@Override
	public String getLabel(Locale locale) {
		return this.shapeExt.getLabel(locale);
	}

	@Override
	public Map<Locale, LabelDirtyState> getLabelDirtyStates() {
		// This and getLabelDirtyStatesInternal are separate extension calls; serialization uses
		// the Internal one.
		return this.shapeExt.getLabelDirtyStates();
	}

	@Override
	public LabelDirtyState setLabelDirtyState(Locale loc, LabelDirtyState state) {
		return this.shapeExt.setLabelDirtyState(loc, state);
	}

	@Override
	public List<Shape> getShapesByStencilInfos(List<StencilInfo> stencilInfos) {
		return this.shapeExt.getShapesByStencilInfos(stencilInfos);
	}
	
	@Override
	public Map<Locale, LabelDirtyState> getLabelDirtyStatesInternal () {
		// JSONBuilder.parseLabelDirtyStates reads this map, writing a null key or
		// DiagramConstants.NON_MULTILANG_LOCALE under "none" and every other key under its locale
		// string.
		return this.shapeExt.getLabelDirtyStatesInternal();
	}

	@Override
	public String getShapeGlossaryItemRevisionLink() {
		return this.shapeExt.getShapeGlossaryItemRevisionLink();
	}

	@Override
	public Map<String, DictionaryItemUsageType> getLinkedDictionaryItemIdsAndUsageType() {
		return this.shapeExt.getLinkedDictionaryItemIdsAndUsageType();
	}

	@Override
	public LabelDirtyState getLabelDirtyState(Locale loc) {
		return this.shapeExt.getLabelDirtyState(loc);
	}

	@Override
	public String getIdOfDescriptionProperty() {
		return this.shapeExt.getIdOfDescriptionProperty();
	}
	
	@Override
	public String getDescription() {
		return this.shapeExt.getDescription();
	}

	@Override
	public String getDescription(Locale locale) {
		return this.shapeExt.getDescription(locale);
	}


	public String getIdOfTitleProperty() {
		return this.shapeExt.getIdOfTitleProperty();
	}

	public Set<LocalizedProperty> getLocalizedProperties() {
		return this.shapeExt.getLocalizedProperties();
	}

	public LocalizedProperty getLocalizedProperty(String name) {
		return this.shapeExt.getLocalizedProperty(name);
	}

	public void setLocalizedProperty(String id, LocalizedProperty propertyDefinition) {
		this.shapeExt.setLocalizedProperty(id, propertyDefinition);
	}
}
