package com.zenvolor.diagram.model;

import com.zenvolor.diagram.dictionary.DictionaryItemUsageType;
import com.zenvolor.diagram.model.exception.FormatException;
import com.zenvolor.diagram.model.exception.StencilNotAppliedException;
import com.zenvolor.diagram.stencilset.Stencil;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.util.property.LocalizedPropertyContainer;
import com.zenvolor.util.tuple.Pair;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.oryxeditor.server.diagram.label.LabelSettings;

/**
 * Shape operations that depend on the stencil, plus glossary links, layers, formats and labels.
 * Stencil reads come in pairs: the plain form throws StencilNotAppliedException before setStencil
 * has run, and the NotThrowing form returns an empty map or null instead. Code that may run on a
 * shape with no stencil should use the NotThrowing forms. Moves and resizes also come in pairs,
 * one absolute (To) and one relative (By), so pick the one matching the coordinates at hand.
 */
public interface ShapeExtension extends LocalizedPropertyContainer {

	/**
	 * Returns a {@link Map} of all property values of this shape.
	 * Properties which have no value set will be returned
	 * with their <code>defaultValue</code>.
	 * @return A Map of all property values.
	 */
	public Map<String,String> getPropertiesOrDefaults() throws StencilNotAppliedException;

	/**
	 * Non-throwing version of {@link #getPropertiesOrDefaults()}.
	 * If Stencilinformation are not set for this Shape, returns an empty Map.
	 * @return A Map of all property values.
	 */
	public Map<String,String> getPropertiesOrDefaultsNotThrowing();

	/**
	 * Returns the value of a given property.
	 * If no value is set, returns the given <code>defaultValue</code>
	 * of the property as specified in the stencil definition.
	 * @param propId The ID of the property to return its value.
	 * @return The value of the given Property ID.
	 * @throws StencilNotAppliedException If no stencil has been set yet.
	 */
	public String getPropertyOrDefault(String propId) throws StencilNotAppliedException;

	/**
	 * Non-throwing version of {@link #getPropertyOrDefault(String)}.
	 * If Stencilinformation are not set for this Shape, returns <code>null</code>.
	 * @param propId The ID of the property to return its value.
	 * @return The value of the given Property ID.
	 */
	public String getPropertyOrDefaultNotThrowing(String propId);

	/**
	 * Returns the value and the locale of a given property.
	 * @param propId The ID of the property to return its value.
	 * @return The Pair containing the value and locale of the given Property ID.
	 */
	public Pair<String, Locale> getPropertyAndLocale(String propId);

	/**
	 * Returns the map containing the TypeKeys, linking from property ids to a list of glossary data linked with this property (each list item describes the glossary id, revision id and numeric usage type)
	 * If no revision id is present in the list item, the glossary id based link is being used, otherwise directly the selected glossary revision is being used.
	 * @return The map containing the TypeKeys.
	 */
	public Map<String,List<String>> getInternalGlossaryLinksMap();

	/**
	 * Returns true if the given property has any glossary links attached
	 * @param propId The ID of the property to check.
	 * @return {@code true} if the given property has glossary links.
	 */
	public boolean hasPropertyGlossaryLinks(String propId);

	/**
	 * Returns the glossary data strings (containing glossary id, glossary revision id and numeric usage type) of a given property. Property is identified by its property id
	 * @param propId The ID of the property to return its glossary values.
	 * @return a list with the glossary data strings.
	 */
	public List<String> getGlossaryLinksForProperty(String propId);
	
	
	/**
	 * Returns the item in the glossary for this shape, if it exists.
	 */
	public String getShapeGlossaryItemLink();

	/**
	 * Returns the item revision in the glossary for this shape, if it exists.
	 */
	public String getShapeGlossaryItemRevisionLink();
	
	/**
	 * Returns the IDs of all linked dictionary items with their usage type.
	 */
	public Map<String,DictionaryItemUsageType> getLinkedDictionaryItemIdsAndUsageType();
	
	/**
	 * Returns a list of the glossary ids for the given property of this shape.
	 * @param propId
	 */
	public List<String> getGlossaryIdsForProperty(String propId);

	/**
	 * sets the combination of glossary id and revision as a link to the property of this shape (identified by property id)
	 * @param propertyId
	 * @param glossary entries with data (glossary id, glossary revision id, usage type)
	 * */
	public void setGlossaryLinksForProperty(String propertyId, List<String> glossary);
	
	/**
	 * sets the glossary id based link to the property of this shape (identified by property id)
	 * @param propId
	 * @param glossary
	 * */
	public void setGlossaryLinksForPropertyByIds(String propId, List<String> glossary);

	/**
	 * Returns the list of glossary ids of this shape
	 * @return List of glossary ids of this shape
	 */
	public List<String> getGlossaryIds();

	/**
	 * Returns the map of glossary ids linked with this shape. The key of the map is the id of the dictionary instance, the value are the glossary ids
	 */
	public Map<String,List<String>> getGlossaryIdMap();
	
	/**
	 * Return {@code true}
	 * if a stencil has been applied to this shape
	 * by calling {@link Shape#setStencil(Stencil)}.
	 * Return {@code false} otherwise.
	 * @return {@code true}, if a stencil has been applied to this shape, {@code false} otherwise.
	 */
	public boolean hasStencil();

	/**
	 * Returns the currently set stencil for this shape.
	 * @return The currently set stencil for this shape.
	 * @throws StencilNotAppliedException If no stencil has been set yet.
	 */
	public Stencil getStencil() throws StencilNotAppliedException;
	
	/**
	 * Returns the stencil set for this shape
	 * if it has been set before
	 * and otherwise {@code null}.
	 * @return If set, the currently set stencil set for this shape, {@code null} otherwise.
	 */
	public Stencil getStencilOrNull();

	/**
	 * Get accompanying stencil information (such as stencil set ID) of
	 * this shape.
	 * @return The stencil info of this shape.
	 */
	public StencilInfo getStencilInfo();

	/**
	 * Set the current stencil of this shape to the given one and initialize
	 * all properties with their default values, if defined. Also, copies and
	 * stores the given <code>stencil</code> in order to not allow inconsistencies
	 * in the current stencil definition. That is, changing the <code>stencil</code>
	 * object after applying it to this shape will not have any effect.
	 * @param stencil The stencil to apply to this shape.
	 */
	public void setStencil(Stencil stencil);

	/**
	 * Returns a <b>read-only</b> list of this shape's incoming edges.
	 * @return List<Edge>
	 */
	public List<Edge> getIncomingEdgesReadOnly();

	/**
	 * Returns a <b>read-only</b> list of this shape's outgoing edges.
	 * @return List<Edge>
	 */
	public List<Edge> getOutgoingEdgesReadOnly();

	/**
	 * Returns <code>true</code> if the given shape is this shape's horizontal neighbor,
	 * that is, if it is within a horizontal range to this shape's <i>bounding box</i>.
	 * Returns <code>false</code> otherwise.
	 * <br/><br/>
	 * Note that vertical neighbors of this shape will <b>not</b> be filtered out by this method.
	 * In case a shape <i>A</i> has a horizontal and a vertical neighbor <i>B</i>, this method returns
	 * {@code true} for both shapes. Use {@link #isVerticalNeighbor(Shape)} to determine if a shape
	 * is a vertical neighbor also.
	 * @param shape The shape to check if it is this shape's horizontal neighbor.
	 * @return {@code true} if the given <code>shape</code> is this shape's horizontal neighbor.
	 * 			{@code false} otherwise.
	 */
	public boolean isHorizontalNeighbor(Shape shape);

	/**
	 * Returns <code>true</code> if the given shape is this shape's vertical neighbor,
	 * that is, if it is within a vertical range to this shape's <i>bounding box</i>.
	 * Returns <code>false</code> otherwise.
	 * <br/><br/>
	 * Note that horizontal neighbors of this shape will <b>not</b> be filtered out by this method.
	 * In case a shape <i>A</i> has a horizontal and a vertical neighbor <i>B</i>, this method returns
	 * {@code true} for both shapes. Use {@link #isHorizontalNeighbor(Shape)} to determine if a shape
	 * is a horizontal neighbor also.
	 * @param shape The shape to check if it is this shape's vertical neighbor.
	 * @return {@code true} if the given <code>shape</code> is this shape's vertical neighbor.
	 * 			{@code false} otherwise.
	 */
	public boolean isVerticalNeighbor(Shape shape);
	
	/**
	 * Morph this shape to the given new <code>Stencil</code>.
	 * If the given <code>Stencil</code> matches this shape's
	 * current stencil nothing will be done.
	 * <br/><br/>
	 * Properties with pairwise equal IDs will be initialized with this
	 * shape's old property values, that is, values which were set before
	 * for a property.
	 * @param newStencil The <code>Stencil</code> to morph this shape to.
	 */
	public void morphTo(Stencil newStencil);
	
	/**
	 * Moves this shape's outgoing edge's first docker (starting point) to the given absolute position.
	 * @param x The new x position for the first docker.
	 * @param y The new y position for the first docker.
	 */
	public void moveFirstDockerTo(double x, double y);
	
	/**
	 * Moves this shape's ingoing edge's last docker (end point) to the given absolute position.
	 * @param x The new x position for the last docker.
	 * @param y The new y position for the last docker.
	 */
	public void moveLastDockerTo(double x, double y);
	
	/**
	 * Moves this shape's outgoing edge's first docker (starting point) by the given relative position.
	 * @param x The relative x distance for the first docker.
	 * @param y The relative y distance for the first docker.
	 */
	public void moveFirstDockerBy(double x, double y);
	
	/**
	 * Moves this shape's ingoing edge's last docker (end point) by the given relative position.
	 * @param x The relative x distance for the last docker.
	 * @param y The relative y distance for the last docker.
	 */
	public void moveLastDockerBy(double x, double y);
	
	/**
	 * Sets the absolute position of this shape's <i>upper left</i> corner
	 * to the given new x and y value, respectively.
	 * @param x The new absolute x position to be set.
	 * @param y The new absolute y position to be set.
	 */
	public void moveTo(double x, double y);

	/**
	 * Moves the position of this shape's upper left corner
	 * (note: <b>not</b> its center)
	 * by a given x and y value, respectively.
	 * @param dx The distance for the x axis.
	 * @param dy The distance for the y axis.
	 */
	public void moveBy(double dx, double dy);
	
	/**
	 * Sets the absolute position of this shape's center
	 * to the given new x and y value, respectively.
	 * @param x The new absolute x position to be set.
	 * @param y The new absolute y position to be set.
	 */
	public void centerMoveTo(double x, double y);

	/**
	 * Modifies this shape's dimension by a given x and y value, respectively.
	 * The upper left corner of the shape is fixed.
	 * @param dx The increment for the width of the shape.
	 * @param dy The increment for the height of the shape.
	 */
	public void resizeWithFixedUpperLeft(double dx, double dy);

	/**
	 * Modifies this shape's dimension by a given x and y value, respectively.
	 * The shape is modified on its center. As opposed to {@link Shape#resizeWithFixedUpperLeft(double, double)},
	 * the center of the shape is fixed.
	 * @param dx The increment for the width of the shape.
	 * @param dy The increment for the height of the shape.
	 */
	public void resizeWithFixedCenter(double dx, double dy);
	
	
	/**
	 * Hides this shape.
	 */
	public void hide();

	/**
	 * Marks this shape as deleted.
	 */
	public void delete();

	/**
	 * Sets this shape's layer set to the given set of layers.
	 */
	public void setLayers(Set<String> layers);

	/**
	 * Returns a read-only set containing this shape's layers.
	 * @return A read-only collection containing this shape's layer names.
	 */
	public Set<String> getLayersReadOnly();

	/**
	 * Adds this shape to a given layer.
	 * If this shape is already in the wished layer,
	 * nothing will be done and {@code false} is returned, otherwise
	 * {@code true} is returned for a successful addition.
	 * @param newLayerName The layer to be added.
	 * @return {@code true} for a successful addition of the shape to the given layer, {@code false} otherwise.
	 */
	public boolean addToLayer(String newLayerName);

	/**
	 * Removes this shape from a given layer, that is, from
	 * this shape's layer set.
	 * If this shape is not in the the given layer,
	 * {@code false} is returned.
	 * @param layerNameToBeRemoved The layer to be removed.
	 * @return {@code true} for successful removal, {@code false} otherwise.
	 */
	public boolean removeFromLayer(String layerNameToBeRemoved);


	/**
	 * Returns the formatted value of a property.
	 */
	public String getFormattedProperty(String propId, FormatType type) 
				throws FormatException;
	/**
	 * Returns formatted property.
	 * @param propertyId the id of the property to return a {@link Format}
	 * @return the formatted property.
	 */
	public Format getFormat(String propertyId);
	
	/**
	 * Returns formatted localized property.
	 * @param propertyId the id of the property to return a {@link Format}
	 * @param locale the locale to return the {@link Format} for the specified property
	 * @return the formatted property.
	 */
	public Format getFormat(String propertyId, Locale locale);
	
	/**
	 * Get all formats of this shape.
	 * @return All formats.
	 */
	public Map<String, Format> getFormats();
	
	/**
	 * Returns image sources from the formats of this shape
	 * for the given property id.
	 */
	public List<String> getImageSourcesFromFormats(final String propertyId);
	
	/**
	 * Formats are addressed by the same property id that getFormat(String), getFormats and
	 * hasFormat take.
	 */
	public void addFormat(String propertyId, Format format);
	/**
	 * This overload takes a full property id. The three-argument overload below takes a property
	 * suffix plus a locale instead.
	 */
	public void setFormat(String propertyId, Format format);
	/**
	 * Set format
	 * @param propertySuffix
	 * @param locale
	 * @param format
	 */
	public void setFormat(final String propertySuffix, final Locale locale, Format format);
	
	/**
	 * Checks the same property-id key that getFormat(String) reads.
	 */
	public boolean hasFormat(String propertyId);
	
	/**
	 * Get the namespace string of this shape's {@link Stencil}'s {@link StencilSet}.
	 * That is the namespace as defined in the stencil set.
	 * This {@link Shape} related method should be used instead
	 * of {@link Stencil#getStencilSet()}{@code .}{@link StencilSet#getNamespace()}.
	 * @return The namespace string.
	 */
	public String getStencilsetNamespace();
	
	/**
	 * Get the {@link StencilsetInfos} corresponding to this shape's {@link Stencil}'s {@link StencilSet}.
	 * @return The {@link StencilsetInfos}.
	 */
	public StencilsetInfos getStencilsetNamespaceEnum();

    /**
     * Gets the <emph>title</emph> of this shapes's stencil,
     * or the stencil ID if there is no title.
     * @return The (typically localized) title
     */
    public String getStencilTitleOrId();

	
	
    /**
     * Returns all property names (without locale) of all properties of this shape.
     * The property names are <b>not</b> selecting all properties of the
     * shape's stencil definition but only
     * the ones that are explicitly set in this shape.
     * @return All names of properties, which properties are explicitly set to this shape.
     */
	Set<String> getNonLocalizedPropertyNames();
	
    /**
     * Get a property using the specified locale.
     * @param propertyName Name of the property (without suffix for locale).
     * @param locale
     * @return Value of the property
     */
	public String getProperty(String propertyName, Locale locale);

	/**
	 * Write counterpart of getProperty(String, Locale). The name is given without a locale suffix,
	 * and the locale selects the localized variant.
	 */
	public void setProperty(String propertyName, Locale locale, String value);
	
	/**
	 * This is a very specialized method which migrates all properties with
	 * multiple languages to a new default language.
	 * It moves all properties which are available in the new default language to the 
	 * property without redundant language ending and move the old default language 
	 * to a localized property. 
	 * If a property has multiple language endings, the property name with the ending
	 *  of the old default language will be the new default language value.
	 * @param oldLang 
	 * @param newLang
	 * @param stencilsLanguageProperties
	 */
	public void switchDefaultLanguage(Locale oldLang, Locale newLang, Collection<String> stencilsLanguageProperties);
	
	/**
	 * Gets the Ref to View Element Id of the label
	 * @return the Ref to View Element id or empty string if there is no explicit assigned
	 */
	public String getLabelRefToViewElementId();
	
	/**
	 * Returns whether no ref to view is set
	 * @return true if there is no ref to view is set otherwise false
	 */
	public boolean hasPositionableLabel();

	/**
	 * Gets the {@link LabelSettings} with the format provided by the element all as list from the shapes properties.
	 * If no language ending is available there will be a label created
	 * @return A list of {@link LabelSettings}
	 */
	public List<LabelSettings> getLabelSettingsWithDefaultFormats();

	/**
	 * Gets the LabelSettings with the format provided by the element from the specific ref to view.
	 * @param refToView The ref to view string which specifies the searched {@link LabelSettings}
	 * @return The {@link LabelSettings} with the specified ref to view. If there is no {@link LabelSettings}
	 * with this ref to view, there will be a new {@link LabelSettings} object with this ref to view created.
	 */
	public LabelSettings getLabelSettingsWithDefaultFormatsForReference(String refToView);

	/**
	 * Gets the ID of the Property marked as stencil set label.
	 * Properties are marked by attribute ref-to-view with null.
	 * There can be at most one such Property per stencil.
	 * @return The ID of the label property or the empty string if no label property is found.
	 */
	public String getIdOfLabelProperty();
	
	/**
	 * Gets the ID of the Property marked as stencil set description.
	 * Properties are marked by attribute ref-to-view with null.
	 * There can be at most one such Property per stencil.
	 * @return The ID of the description property or the empty string if no description property is found.
	 */
	public String getIdOfDescriptionProperty();
	
	/**
	 * Get label property's value for this shape.
	 * @return Value of label property
	 */
	public String getLabel();
	
	/**
	 * Get description property's value for this shape.
	 * @return Value of description property
	 */
	public String getDescription();
	
	/**
	 * Get (multi-language) label property's value for this shape.
	 * @return Localized value of label property
	 */
	public String getLabel(Locale locale);
	
	/**
	 * Get (multi-language) description property's value for this shape.
	 * @return Localized value of description property
	 */
	public String getDescription(Locale locale);
	
	/**
	 * Label dirty state is tracked per Locale, the same key the localized getLabel and
	 * getDescription take.
	 */
	public Map<Locale, LabelDirtyState> getLabelDirtyStates();
	
	/**
	 * Reads the dirty state of the label in one locale.
	 */
	public LabelDirtyState getLabelDirtyState(final Locale locale);
	
	/**
	 * Writes the dirty state for one locale and returns a LabelDirtyState to the caller.
	 */
	public LabelDirtyState setLabelDirtyState(final Locale locale, final LabelDirtyState state);
	
	/**
	 * Map form of the per-locale dirty states, with the same Locale keys as getLabelDirtyStates.
	 */
	public Map<Locale, LabelDirtyState> getLabelDirtyStatesInternal();

	/**
	 * Takes StencilInfo values, the same type getStencilInfo returns, and returns matching shapes
	 * as a list.
	 */
	public List<Shape> getShapesByStencilInfos(
			final List<StencilInfo> inParentStencilsList);

}
