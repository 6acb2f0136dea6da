package com.zenvolor.diagram.model;

import com.zenvolor.diagram.dictionary.DictionaryItemUsageType;
import com.zenvolor.diagram.model.exception.FormatException;
import com.zenvolor.diagram.model.exception.StencilNotAppliedException;
import com.zenvolor.diagram.stencilset.Stencil;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.diagram.util.IntersectionUtil;
import com.zenvolor.util.ObjectUtils;
import com.zenvolor.util.UUID;
import com.zenvolor.util.property.LocalizedProperty;
import com.zenvolor.util.tuple.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.NullArgumentException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.ComplexProperty;
import org.oryxeditor.server.diagram.Point;
import org.oryxeditor.server.diagram.generic.GenericEdge;
import org.oryxeditor.server.diagram.label.LabelSettings;

public class Edge extends GenericEdge<Shape, Diagram> implements Shape {

	/**
	 * Most Shape behaviour is delegated to this helper, which is bound to this edge at
	 * construction.
	 */
	private ShapeExtensionImpl shapeExt = new ShapeExtensionImpl(this);

	public static Edge connectNodes(Node source, Node target) {
		return connectShapes(source, target, null);
	}

	/**
	 * Connects two shapes with an {@link Edge}.
	 * The connected shapes are not added to any parents or children as the
	 * containment of the connected shapes remains unchanged. The new edge is
	 * added to the diagram of the source, if there is one, and gets the given
	 * stencil id. Its dockers are set to the relative centers of source and target.
	 * @param source the source shape
	 * @param target the target shape
	 * @param edgeStencilId the stencil id of the new edge, may be null
	 * @return the new edge
	 * @throws NullArgumentException if source or target is null
	 */
	public static Edge connectShapes(Shape source, Shape target, String edgeStencilId)
			throws NullArgumentException {

		// Throws NullArgumentException before any edge is created, so no partial edge is left in a
		// diagram.
		ObjectUtils.checkNonNull(source, target);

		Edge edge = new Edge(UUID.generate(), edgeStencilId);

		//Add edges to diagram
		if (source.getDiagram() != null) {
			// An edge whose source has no diagram is created but left unattached.
			source.getDiagram().addChildShape(edge);
		}

		//Connect edge with source and target
		edge.connectToASource(source);
		edge.connectToATarget(target);

		//Set dockers
		edge.setDockers(new Point[]{source.getBounds().getRelativeCenter(), target.getBounds().getRelativeCenter()});

		return edge;
	}
    public Edge(String resourceId) {
    	this(resourceId, (String)null);
    }

	public Edge(String resourceId, String stencilId) {
		super(resourceId, stencilId);
	}

	public Edge(String resourceId, StencilInfo stencilInfo) {
		// A null stencilInfo yields an edge with a null stencil id.
		this(resourceId, stencilInfo != null ? stencilInfo.getId() : null);
	}

	/**
	 * Moves the UpperLeft corner of the bounds to the new position and
	 * adjusts the edge accordingly.
	 */
	@Override
	public void moveTo(double x, double y) {
		// Deltas must be taken before shapeExt.moveTo changes the upper-left corner, or they would
		// be zero.
		double deltaX = x - getUpperLeft().getX();
		double deltaY = y - getUpperLeft().getY();

		shapeExt.moveTo(x, y);

		// Work on a copy so the real docker list is not shortened. The ends bound to a source or
		// target are relative to those shapes, so they are dropped here and stay in place; only
		// free bend points follow the edge.
		List<Point> l = new ArrayList<Point>(this.getDockersReadOnly());
		if (!l.isEmpty()) {
			if (this.getTarget() != null) {
				l.remove(l.size() - 1);
			}
			// With a single docker and both ends connected, the target removal has already emptied
			// the list, hence the second emptiness check.
			if ((this.getSource() != null) && (!l.isEmpty())) {
				l.remove(0);
			}
			//Move all remaining points
			for (Point p : l) {
				if (p == null) {
                                    continue;
                                }
				p.moveBy(deltaX, deltaY);
			}
		}

		// Only a connected edge recomputes its bounds, since its ends did not move with the rest.
		if ((getTarget() != null) || (getSource() != null)) {
			updateBounds();
		}
	}

	@Override
	public void moveBy(double deltaX, double deltaY) {

		shapeExt.moveBy(deltaX, deltaY);

		List<Point> l = new ArrayList<Point>(this.getDockersReadOnly());
		if (!l.isEmpty()) {
			if (this.getTarget() != null) {
				l.remove(l.size() - 1);
			}
			if ((this.getSource() != null) && (!l.isEmpty())) {
				l.remove(0);
			}
			//Move all remaining points
			for (Point p : l) {
				if (p == null) {
                                    continue;
                                }
				p.moveBy(deltaX, deltaY);
			}
		}

		if ((getTarget() != null) || (getSource() != null)) {
			updateBounds();
		}
	}

	@Override
	public void centerMoveTo(double x, double y) {
		// The delta is taken from the real before and after centers, not from x and y, because
		// those give the target center and not an offset.
		Point oldCenter = getBounds().getCenter();
		shapeExt.centerMoveTo(x, y);
		Point newCenter = getBounds().getCenter();

		double deltaX = newCenter.getX() - oldCenter.getX();
		double deltaY = newCenter.getY() - oldCenter.getY();
		List<Point> l = new ArrayList<Point>(this.getDockersReadOnly());
		if (!l.isEmpty()) {
			if (this.getTarget() != null) {
				l.remove(l.size() - 1);
			}
			if ((this.getSource() != null) && (!l.isEmpty())) {
				l.remove(0);
			}
			//Move all remaining points
			for (Point p : l) {
				if (p == null) {
                                    continue;
                                }
				p.moveBy(deltaX, deltaY);
			}
		}

		if ((getTarget() != null) || (getSource() != null)) {
			updateBounds();

		}
	}

	@Override
	public void moveFirstDockerBy(double deltaX, double deltaY) {
		shapeExt.moveFirstDockerBy(deltaX, deltaY);
		// A moved end docker changes the extent of the edge, so bounds are recomputed even when
		// nothing is connected.
		updateBounds();
	}

	@Override
	public void moveLastDockerBy(double deltaX, double deltaY) {
		shapeExt.moveLastDockerBy(deltaX, deltaY);
		updateBounds();
	}

	@Override
	public void moveFirstDockerTo(double x, double y) {
		shapeExt.moveFirstDockerTo(x, y);
		updateBounds();
	}

	@Override
	public void moveLastDockerTo(double x, double y) {
		shapeExt.moveLastDockerTo(x, y);
		updateBounds();
	}

	/**
	 * Returns true only when the container is non-null, both ends are connected, and at least one
	 * end does not have the container as itself or as an ancestor. Returns false if either end is
	 * missing.
	 */
	public boolean leadsToNodeOutsideOfContainer(Node container) {
		if (container != null) {
			Shape source = this.getSource();
			Shape target = this.getTarget();
			if ((source != null) && (target != null)) {
				Shape sourceParent = source;
				Shape targetParent = target;
				// Climbs the parent chain until it reaches the container or runs out; null then
				// means the end lies outside.
				while ((sourceParent != null) && (!sourceParent.equals(container))) {
					sourceParent = sourceParent.getParent();
				}
				while ((targetParent != null) && (!targetParent.equals(container))) {
					targetParent = targetParent.getParent();
				}

				if ((targetParent != null) && (sourceParent != null)) {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Deletes the edge. The edge is disconnected from its source and target
	 * before the shape itself is deleted.
	 */
	@Override
	public void delete() {
		// Disconnect first so the source and target no longer list this edge once the shape is
		// deleted.
		this.disconnectFromSource();
		this.disconnectFromTarget();
		shapeExt.delete();
	}

	/**
	 * Returns whether this edge has a source shape.
	 *
	 * @return Whether this edge has a source shape.
	 */
	public boolean hasSource() {
		return (this.getSource() != null);
	}

	/**
	 * Returns whether this edge has a target shape.
	 *
	 * @return Whether this edge has a target shape.
	 */
	public boolean hasTarget() {
		return (this.getTarget() != null);
	}

	/**
	 * Retrieves the absolute docker values. If the edge has related shapes,
	 * possible offsets are applied to the dockers
	 * @param index the index of the docker
	 * @return the absolute docker point
	 */
	public Point getAbsoluteDockerAt(int index) {
		// The first docker belongs to the source and the last to the target. With one docker and
		// both ends set, index 0 takes the source branch. Other indices are returned unchanged.
		if ((index == 0) && (this.hasSource())) {
			return convertToAbsolutePoint(this.getDockerAt(index), this.getSource());
		} else if ((index == this.getNumDockers() - 1) && (this.hasTarget())) {
			return convertToAbsolutePoint(this.getDockerAt(index), this.getTarget());
		} else {
			return this.getDockerAt(index);
		}
	}

	/**
	 * Returns a list with the absolute docker values.
	 * Possible offsets from related shapes are applied to
	 * the dockers.
	 * @return the absolute docker points
	 */
	public List<Point> getAbsoluteDockersReadOnly() {
		// An edge with neither end connected returns its own read-only list; otherwise a new list
		// of converted points is built.
		if ((!this.hasSource()) && (!this.hasTarget())) {
			return getDockersReadOnly();
		} else {
			//Convert all dockers to absolute points
			List<Point> absDockers = new ArrayList<Point>(this.getNumDockers());

			for (int i = 0; i < this.getNumDockers(); i++) {
				absDockers.add(getAbsoluteDockerAt(i));
			}
			return absDockers;
		}
	}

	/**
	 * Converts a relative point to an absolute
	 * point.
	 * @param p - the relative point
	 * @param connectedShape - the shapes for with the relative point should
	 * be calculated
	 * @return the converted point
	 */
	private Point convertToAbsolutePoint(Point p, Shape connectedShape) {
		// For a Node, the docker is stored relative to the node's upper-left corner, so absolute
		// bounds (100,50) and docker (20,10) give (120,60). For an Edge, the stored docker is
		// ignored and the middle-segment center of that edge is used instead.
		Point absP;
		if (connectedShape instanceof Node) {
			absP = connectedShape.getAbsoluteBounds().getUpperLeft();
			absP.add(p);

		} else {
			// Any connected shape that is not a Node must be an Edge, or this cast fails.
			absP = ((Edge)connectedShape).getCenterOfMiddleSegment();
		}
		return absP;
	}

	/**
	 * Checks whether the edge of this shape crosses the rectangular area
	 * defined by the given bounds.
	 * @param bounds the rectangular area
	 * @return whether the edge crosses the area
	 */
	public boolean crossesRectangle(Bounds bounds) {

		//If the bounds are null, we simply return false
		if (bounds == null) {
			return false;
		} else {
			List<Point> dockerList = this.getAbsoluteDockersReadOnly();
			//Go through all docker points
			for (int dockerCounter = dockerList.size() - 1; dockerCounter > 0;
					dockerCounter--) {
				Point p1 = dockerList.get(dockerCounter);
				Point p2 = dockerList.get(dockerCounter - 1);
				//If one of the points lies inside of the given rectangular area,
				//then the edge crosses the rectangle
				if (bounds.isPointIncluded(p1)) {
					return true;
				}
				//If the line segment between the two points cuts the given rectangle,
				//then the edge crosses the rectangle
				if (!IntersectionUtil.getLineSegmentIntersectionWithBounds(p1, p2, bounds).isEmpty()) {
					return true;
				}

			}
			//The last docker point is not taking into account through the first loop!
			if (!dockerList.isEmpty()) {
				Point p1 = dockerList.get(0);
				//If one of the docker points lies inside of the bounds,
				//then the edge is cutting it
				if (bounds.isPointIncluded(p1)) {
					return true;
				}

			}
		}

		return false;
	}

	protected void addAdjacentEdges(List<Edge> resultList, List<Shape> visited) {
		// The visited list stops the recursion on cycles of edges docked to edges. resultList ends
		// up with every edge reachable through incoming and outgoing links, each added once.
		if (visited.contains(this)) {
			return;
		} else {
			visited.add(this);
			for (Edge i : getIncomingEdgesReadOnly()) {
				if (!resultList.contains(i)) {
					resultList.add(i);
					i.addAdjacentEdges(resultList, visited);
				}
			}
			for (Edge o : getOutgoingEdgesReadOnly()) {
				if (!resultList.contains(o)) {
					resultList.add(o);
					o.addAdjacentEdges(resultList, visited);
				}
			}
		}
	}

	/**
	 * Returns the center of the docker points along the edge
	 * @return the center along the edge
	 */
	public Point getCenterAlongEdge() {
		Point center;
		// Odd count: 5 dockers use index 2. Even count: 4 dockers average indices 1 and 2. With no
		// dockers, middleIndex - 1 is -1.
		int middleIndex = this.getNumDockers() / 2;
		if ((this.getNumDockers() % 2) == 1) {
			//There are an odd number of dockers
			center = this.getAbsoluteDockerAt(middleIndex);
		} else {
			// Copy first so add and divide do not change the docker itself.
			center = this.getAbsoluteDockerAt(middleIndex - 1).copy();
			center.add(this.getAbsoluteDockerAt(middleIndex));
			center.divide(2.0);
		}

		return center;
	}

	/**
	 * Returns the center of the two middle points, which is the
	 * arithemetic mean of the two middle points.
	 * @return the point of the center of the two middle points
	 */
	public Point getCenterOfMiddleSegment() {
		// Needs at least two dockers. 2 dockers average indices 0 and 1; 4 or 5 dockers both
		// average indices 1 and 2.
		int middleIndex = this.getNumDockers() / 2;
		Point center = this.getAbsoluteDockerAt(middleIndex - 1).copy();
		center.add(this.getAbsoluteDockerAt(middleIndex));
		center.divide(2.0);
		return center;
	}

	@Override
	public Map<String, String> getPropertiesOrDefaults() throws StencilNotAppliedException {
		return shapeExt.getPropertiesOrDefaults();
	}

	@Override
	public Map<String, String> getPropertiesOrDefaultsNotThrowing() {
		return shapeExt.getPropertiesOrDefaultsNotThrowing();
	}

	@Override
	public String getPropertyOrDefault(String name) throws StencilNotAppliedException {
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
	public String getFormattedProperty(String key, FormatType type) throws FormatException {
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
	public String getStencilsetNamespace() {
		return shapeExt.getStencilsetNamespace();
	}

	@Override
	public StencilsetInfos getStencilsetNamespaceEnum() {
		return shapeExt.getStencilsetNamespaceEnum();
	}

	@Override
	public String getStencilTitleOrId() {
		return shapeExt.getStencilTitleOrId();
	}

	@Override
	public Stencil getStencilOrNull() {
		return shapeExt.getStencilOrNull();
	}

	@Override
	public String getProperty(String name) {
		// The name is mapped to its localized key before lookup; getRawProperty skips this
		// mapping.
		return super.getProperty(shapeExt.getLocalizedPropertyName(name));
	}

	@Override
	public String getRawProperty(String name) {
		return super.getProperty(name);
	}

	@Override
	public Set<String> getNonLocalizedPropertyNames() {
		return shapeExt.getNonLocalizedPropertyNames();
	}

	@Override
	public void setGlossaryLinksForProperty(String propertyId, List<String> glossaryLinks) {
		shapeExt.setGlossaryLinksForProperty(propertyId, glossaryLinks);
	}

	@Override
	public void setGlossaryLinksForPropertyByIds(String propertyId, List<String> glossaryIds) {
		shapeExt.setGlossaryLinksForPropertyByIds(propertyId, glossaryIds);
	}

	@Override
	public String getProperty(String propertyId, Locale locale) {
		return shapeExt.getProperty(propertyId, locale);
	}

	@Override
	public String setProperty(String name, String value) {
		// Every setProperty overload maps the name through the same localized setter name, so
		// reads and writes stay consistent.
		return super.setProperty(shapeExt.getLocalizedSetPropertyName(name), value);
	}

	@Override
	public String setProperty(String name, int value) {
		return super.setProperty(shapeExt.getLocalizedSetPropertyName(name), value);
	}

	@Override
	public String setProperty(String name, long value) {
		return super.setProperty(shapeExt.getLocalizedSetPropertyName(name), value);
	}

	@Override
	public String setProperty(String name, float value) {
		return super.setProperty(shapeExt.getLocalizedSetPropertyName(name), value);
	}

	@Override
	public String setProperty(String name, double value) {
		return super.setProperty(shapeExt.getLocalizedSetPropertyName(name), value);
	}

	@Override
	public String setProperty(String name, boolean value) {
		return super.setProperty(shapeExt.getLocalizedSetPropertyName(name), value);
	}

	@Override
	public String setProperty(String name, JSONObject value) {
		return super.setProperty(shapeExt.getLocalizedSetPropertyName(name), value);
	}

	@Override
	public String setProperty(String name, JSONArray value) {
		return super.setProperty(shapeExt.getLocalizedSetPropertyName(name), value);
	}

	@Override
	public String setProperty(String name, ComplexProperty value) {
		return super.setProperty(shapeExt.getLocalizedSetPropertyName(name), value);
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
	public void switchDefaultLanguage(Locale oldDefault, Locale newDefault, Collection<String> multiLangProps) {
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
		return shapeExt.getShapeGlossaryItemLink();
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
		return shapeExt.getShapeGlossaryItemRevisionLink();
	}

	@Override
	public Map<String, DictionaryItemUsageType> getLinkedDictionaryItemIdsAndUsageType() {
		return shapeExt.getLinkedDictionaryItemIdsAndUsageType();
	}

	@Override
	public LabelDirtyState getLabelDirtyState(Locale locale) {
		return shapeExt.getLabelDirtyState(locale);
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
		return shapeExt.getLocalizedProperties();
	}

	public LocalizedProperty getLocalizedProperty(String id) {
		return shapeExt.getLocalizedProperty(id);
	}

	public void setLocalizedProperty(String id, LocalizedProperty propertyDefinition) {
		shapeExt.setLocalizedProperty(id, propertyDefinition);
	}
}
