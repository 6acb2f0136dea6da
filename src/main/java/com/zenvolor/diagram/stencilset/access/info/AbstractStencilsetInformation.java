/*
 * Gives diagram code a per-stencilset view of shapes. Subclasses decide which shapes count as
 * activities, data objects, IT systems or participants, and the shared code here resolves label
 * and description property ids, walks edges to neighbouring shapes and builds a cached map from
 * stencil types to stencils. The connection queries all go through getConnectedShapesWithEdges.
 * The data-object, IT-system and role methods filter its pairs with the subclass predicates and
 * collect the hits into name-sorted sets. Static state is built once at class load: the union of
 * label and description ids across every stencilset, and a concurrent cache keyed by concrete
 * subclass. Until setTranslationFor_Unnamed_ is called, getLabelOrUnnamed returns null for empty
 * labels.
 */
package com.zenvolor.diagram.stencilset.access.info;

import com.google.common.collect.ImmutableSet;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.ConnectionType;
import com.zenvolor.diagram.stencilset.access.ParticipantType;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.util.EnumUtil;
import com.zenvolor.util.ObjectUtils;
import com.zenvolor.util.ShapeNameAlphanumericComparator;
import com.zenvolor.util.collections.MapOfSets;
import com.zenvolor.util.property.meta.PropertyAttribute;
import com.zenvolor.util.property.meta.PropertyDefinition;
import com.zenvolor.util.property.meta.PropertyType;
import com.zenvolor.util.tuple.Pair;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.oryxeditor.server.diagram.label.EdgePosition;

public abstract class AbstractStencilsetInformation
{
    private static final Logger LOGGER = Logger.getLogger(AbstractStencilsetInformation.class);

    /**
     * Subclasses join nested role names with these; ArchiMate builds "Parent" + NBSP + "- " +
     * "Child".
     */
    protected static final String NBSP = "\u00a0";
    protected static final String SEPARATOR = "- ";

    /**
     * Returned by getDefautlEdgePositionForEdge for every edge unless a subclass overrides it.
     */
    private static final EdgePosition DEFAULT_EDGE_POS = EdgePosition.START_TOP;

    /**
     * Tried in this order when a shape has no StencilInfo; the first entry is also the default
     * when none is set, and all four are offered as glossary-linking ids.
     */
    private static final String[] LABEL_IDS = new String[]
    { "name", "title", "className", "classname" };

    /**
     * Tried in order like LABEL_IDS, with "description" as the default.
     */
    private static final String[] DESCRIPTION_IDS = new String[]
    { "description", "documentation" };

    private static final String[] STENCILSETS_LINK_PROPERTY_IDS = new String[]
    { "entry", "refuri" };

    /**
     * Union of the label property ids declared by every stencil of every StencilsetInfos value;
     * ImmutableSet keeps one copy of each id.
     */
    private static final ImmutableSet<String> ALL_LABEL_IDS;

    private static final ImmutableSet<String> ALL_DESCRIPTION_IDS;

    /**
     * One type-to-stencils map per concrete subclass, filled lazily by getAllStencilsForType.
     */
    private static final Map<Class<? extends AbstractStencilsetInformation>, MapOfSets<StencilType, StencilInfo>> STENCILSET_TO_TYPES_MAPPING;

    static
    {
        ImmutableSet.Builder<String> labelsBuilder = ImmutableSet.builder();

        ImmutableSet.Builder<String> descriptionsBuilder = ImmutableSet.builder();

        // Runs once at class load, so every StencilsetInfos value must be usable by then.
        for (StencilsetInfos stencilset : StencilsetInfos.values())
        {
            for (StencilInfo stencil : stencilset.getAllStencilInfos())
            {
                String id = stencil.getIdOfLabelProperty();

                // Stencils without a label or description id add nothing to the sets.
                if (id != null)
                {
                    labelsBuilder.add(id);
                }

                id = stencil.getIdOfDescriptionProperty();

                if (id != null)
                {
                    descriptionsBuilder.add(id);
                }
            }
        }

        ALL_LABEL_IDS = labelsBuilder.build();

        ALL_DESCRIPTION_IDS = descriptionsBuilder.build();

        STENCILSET_TO_TYPES_MAPPING = new ConcurrentHashMap<Class<? extends AbstractStencilsetInformation>, MapOfSets<StencilType, StencilInfo>>();
    }

    public static ImmutableSet<String> getAllPossibleLabelPropertyIds()
    {
        return ALL_LABEL_IDS;
    }

    public static ImmutableSet<String> getAllPossibleDescriptionPropertyIds()
    {
        return ALL_DESCRIPTION_IDS;
    }

    public abstract String getFlatColorBackgroundPropertyId();

    public abstract boolean isControlFlowElement(Shape shape);

    public abstract boolean isActivityElement(Shape shape);

    public abstract boolean isProcessTrigger(Shape shape);

    public abstract boolean isProcessResult(Shape shape);

    public abstract boolean isDataObject(Shape shape);

    public abstract boolean isItSystem(Shape shape);

    public abstract boolean isParticipant(Shape roleShape, boolean onFlatMode, ParticipantType participantType);

    public abstract String getDiagramStencilId();

    public abstract boolean isCollapsedElement(Shape shape);

    public abstract Optional<String> getIdOfDiagramLinkProperty();

    public String getIdOfLabelProperty(Shape shape)
    {
        // When the shape carries StencilInfo, that id is returned as is, even if null, and the
        // shape's own properties are not checked.
        StencilInfo info = shape.getStencilInfo();

        if (info != null)
        {
            return info.getIdOfLabelProperty();
        }

        // Example: a shape without StencilInfo that has only "title" set yields "title"; with none
        // of the four set it yields "name".
        for (String id : LABEL_IDS)
        {
            if (shape.getProperty(id) != null)
            {
                return id;
            }
        }

        // default
        return LABEL_IDS[0];
    }

    public String getIdOfDescriptionProperty(Shape shape)
    {
        // Same resolution as for labels: StencilInfo first, then the first DESCRIPTION_IDS entry
        // the shape actually has.
        StencilInfo info = shape.getStencilInfo();

        if (info != null)
        {
            return info.getIdOfDescriptionProperty();
        }

        for (String id : DESCRIPTION_IDS)
        {
            if (shape.getProperty(id) != null)
            {
                return id;
            }
        }

        // set default
        return DESCRIPTION_IDS[0];
    }

    public abstract List<String> getPropertyIdsToIgnore(Shape shape);

    public abstract String getStencilIdOfControlFlowEdge();

    public abstract boolean isParticipantOfShapeOfType(Shape potentialParticipantShape, Edge connectingEdge,
            Shape targetShape, ParticipantType participantType);

    public abstract String getNewDiagramTranslationPropertyName();

    // methods with default implementations below

    public String getLabelForRole(Shape role, boolean omitRoleParents)
    {
        // The default ignores omitRoleParents and returns the plain label.
        return getLabel(role);
    }

    public Set<Shape> getConnectedDataObjects(Shape shape, ConnectionType connection)
    {
        // Both the edge direction and the connected shape come from the shared edge walk; only the
        // shape side is tested.
        List<Pair<Edge, Shape>> shapes = getConnectedShapesWithEdges(shape, connection);

        // Sorted by ShapeNameAlphanumericComparator, so ordering, and which shapes count as equal,
        // follow that comparator.
        Set<Shape> data = new TreeSet<Shape>(new ShapeNameAlphanumericComparator());

        for (Pair<Edge, Shape> edgeAndShape : shapes)
        {
            if (isDataObject(edgeAndShape.getRight()))
            {
                data.add(edgeAndShape.getRight());
            }
        }

        return data;
    }

    public Set<Shape> getConnectedItSystems(Shape shape, ConnectionType connection)
    {
        List<Pair<Edge, Shape>> shapes = getConnectedShapesWithEdges(shape, connection);

        Set<Shape> data = new TreeSet<Shape>(new ShapeNameAlphanumericComparator());

        for (Pair<Edge, Shape> edgeAndShape : shapes)
        {
            if (isItSystem(edgeAndShape.getRight()))
            {
                data.add(edgeAndShape.getRight());
            }
        }

        return data;
    }

    public Set<Shape> getResponsibleRoles(Shape shape, boolean onFlatMode, ParticipantType participantType)
    {
        // ParticipantType.NONE short-circuits to an empty set without walking any edges.
        Set<Shape> data = new TreeSet<Shape>(new ShapeNameAlphanumericComparator());

        if (participantType != ParticipantType.NONE)
        {
            List<Pair<Edge, Shape>> shapes = getConnectedShapesWithEdges(shape, ConnectionType.ANY);

            for (Pair<Edge, Shape> edgeAndShape : shapes)
            {
                // The edge is passed along so the subclass can check both the relationship stencil
                // and that it really links the two shapes.
                if (isParticipantOfShapeOfType(edgeAndShape.getRight(), edgeAndShape.getLeft(), shape, participantType))
                {
                    data.add(edgeAndShape.getRight());
                }
            }
        }

        return data;
    }

    public String getLabel(Shape shape)
    {
        // Returns whatever the shape holds under the resolved id, which may be null.
        return shape.getProperty(getIdOfLabelProperty(shape));
    }

    public String getLabelOrUnnamed(Shape shape)
    {
        String name = this.getLabel(shape);

        // isEmpty treats null and "" as empty, but a label of spaces is kept.
        if (StringUtils.isEmpty(name))
        {
            name = getTranslationFor_Unnamed_();
        }

        return name;
    }

    public String getDescription(Shape shape)
    {
        return shape.getProperty(getIdOfDescriptionProperty(shape));
    }

    public List<Pair<Edge, Shape>> getConnectedShapesWithEdges(Shape shape, ConnectionType connection)
    {
        // A null connection is treated as ANY.
        if (connection == null)
        {
            connection = ConnectionType.ANY;
        }

        List<Pair<Edge, Shape>> shapes = new LinkedList<Pair<Edge, Shape>>();

        switch (connection)
        {
        case INPUT:
            addIncomingConnectedShapes(shapes, shape);
            break;
        case OUTPUT:
            addOutgoingConnectedShapes(shapes, shape);
            break;
        case ANY:
            // ANY lists incoming pairs before outgoing ones; a shape linked both ways appears
            // twice, once per edge.
            addIncomingConnectedShapes(shapes, shape);
            addOutgoingConnectedShapes(shapes, shape);
            break;
        }

        return shapes;
    }

    protected void addIncomingConnectedShapes(List<Pair<Edge, Shape>> shapes, Shape shape)
    {
        // Each incoming edge is paired with every shape on its incoming side, so an edge with two
        // sources yields two pairs.
        for (Edge incomingEdge : shape.getIncomingEdgesReadOnly())
        {
            for (Shape connectedShape : incomingEdge.getIncomingsReadOnly())
            {
                shapes.add(Pair.of(incomingEdge, connectedShape));
            }
        }
    }

    protected void addOutgoingConnectedShapes(List<Pair<Edge, Shape>> shapes, Shape shape)
    {
        // Mirror of the incoming walk: each outgoing edge is paired with every shape on its
        // outgoing side.
        for (Edge outgoingEdge : shape.getOutgoingEdgesReadOnly())
        {
            for (Shape connectedShape : outgoingEdge.getOutgoingsReadOnly())
            {
                shapes.add(Pair.of(outgoingEdge, connectedShape));
            }
        }
    }

    /**
     * Per-instance text for unnamed shapes; stays null until set.
     */
    protected String translatedUnnamed;

    public void setTranslationFor_Unnamed_(String translatedUnnamed)
    {
        this.translatedUnnamed = translatedUnnamed;
    }

    protected String getTranslationFor_Unnamed_()
    {
        return this.translatedUnnamed;
    }

    protected boolean areShapesConnectedByEdge(Shape shape1, Edge edge, Shape shape2)
    {
        // True when the edge runs either way between the two shapes, compared by identity; any
        // null argument gives false.
        return shape2 != null && edge != null && shape1 != null
                && ((edge.getSource() == shape1 && edge.getTarget() == shape2)
                        || (edge.getSource() == shape2 && edge.getTarget() == shape1));
    }

    public EdgePosition getDefautlEdgePositionForEdge(Edge edge)
    {
        return DEFAULT_EDGE_POS;
    }

    public String getSvgReferenceOfLabelProperty(String stencilId)
    {
        return "";
    }

    public boolean hasPositionableLabel(String stencilId)
    {
        return false;
    }

    protected <X extends Enum<X> & StencilInfo> X getStencilInfo(Shape shape, Class<X> stencilClass)
    {
        // Returns the shape's StencilInfo cast to the given enum; throws IllegalArgumentException
        // when the shape has none or it belongs to another enum.
        ObjectUtils.checkNonNull(shape, stencilClass);

        StencilInfo info = shape.getStencilInfo();

        if (info != null && stencilClass.isAssignableFrom(info.getClass()))
        {
            return stencilClass.cast(info);
        }

        throw new IllegalArgumentException("No StencilInfo found or wrong type found: Expected " + stencilClass.getSimpleName()
                + ":" + shape.getStencilId() + ", but got " + ((info == null) ? "null" : info.getClass().getSimpleName()));
    }

    protected <X extends Enum<X> & StencilInfo> boolean isAnyOf(Shape shape, X... stencilEnums)
    {
        // Matches the shape's stencil id against the given enum constants.
        return EnumUtil.isAnyOf(shape.getStencilId(), stencilEnums);
    }

    protected <X extends Enum<X> & StencilInfo> boolean isAnyOf(String stencilId, X... stencilEnums)
    {
        return EnumUtil.isAnyOf(stencilId, stencilEnums);
    }

    public String getBorderColorPropertyName()
    {
        return "bordercolor";
    }

    public String getBackgroundColorPropertyName()
    {
        return "bgcolor";
    }

    public PropertyDefinition getBackgroundPropertyForShape(Shape shape)
    {
        // Picks the first property of the shape's stencil that is a COLOR with FILL and a non-null
        // REF_TO_VIEW; returns null when none matches or no stencil is set, logging a warning only
        // in the latter case.
        if (shape.hasStencil())
        {
            for (PropertyDefinition property : shape.getStencilOrNull().getProperties())
            {
                if (property.getType().equals(PropertyType.COLOR) && property.hasAttribute(PropertyAttribute.FILL)
                        && property.hasAttribute(PropertyAttribute.REF_TO_VIEW)
                        && property.getAttributeValue(PropertyAttribute.REF_TO_VIEW) != null)
                {
                    return property;
                }
            }
        }
        else
        {
            LOGGER.warn("No stencil has been applied to shape with id: " + shape.getResourceId());
        }
        return null;
    }

    public Set<String> getIdsOfPropertiesPossiblyLinkingToGlossaryItems()
    {
        // A new mutable set on each call: the four label ids plus "text".
        Set<String> ids = new HashSet<String>();

        Collections.addAll(ids, LABEL_IDS);
        ids.add("text");

        return ids;
    }

    public Set<String> getIdsOfPropertiesWithPossibleLinks()
    {
        Set<String> ids = new HashSet<String>();

        // A new mutable set on each call holding "entry" and "refuri".
        Collections.addAll(ids, STENCILSETS_LINK_PROPERTY_IDS);

        return ids;
    }

    public abstract StencilInfo getStandardStencilForType(StencilType type);

    public Set<StencilInfo> getAllStencilsForType(StencilType type)
    {
        // Keyed by the runtime subclass, so every instance of one stencilset shares a single map.
        Class<? extends AbstractStencilsetInformation> clazz = getClass();

        MapOfSets<StencilType, StencilInfo> typeToStencils = STENCILSET_TO_TYPES_MAPPING.get(clazz);

        if (typeToStencils == null)
        {
            typeToStencils = new MapOfSets<StencilType, StencilInfo>();

            for (StencilInfo stencil : getAllStencilsForTypeMapping())
            {
                for (StencilType matchingType : stencil.getMatchingTypes())
                {
                    // A stencil matching ANY is put under every StencilType value, ANY included;
                    // example: a stencil matching {ANY} lands in every type's set.
                    if (matchingType == StencilType.ANY)
                    {
                        for (StencilType stencilType : StencilType.values())
                        {
                            typeToStencils.putToCorrectSet(stencilType, stencil);
                        }
                    }
                    else
                    {
                        typeToStencils.putToCorrectSet(matchingType, stencil);
                    }
                }
            }

            // Every type ends up with an immutable set, an empty one when no stencil matched, so
            // the lookup below never returns null.
            for (StencilType stencilType : StencilType.values())
            {
                Set<StencilInfo> set = typeToStencils.get(stencilType);

                if (set == null)
                {
                    typeToStencils.put(stencilType, ImmutableSet.<StencilInfo> of());
                }
                else
                {
                    typeToStencils.put(stencilType, ImmutableSet.<StencilInfo> copyOf(set));
                }
            }

            // Only the finished, fully immutable map is put in the cache.
            STENCILSET_TO_TYPES_MAPPING.put(clazz, typeToStencils);
        }

        return typeToStencils.get(type);
    }

    /**
     * The subclass supplies the stencils that feed the type map.
     */
    public abstract StencilInfo[] getAllStencilsForTypeMapping();

}
