/*
 * Maps ArchiMate stencils onto the generic shape categories by checking stencil ids against fixed
 * lists of ArchiMateStencil constants. Connected data objects, IT systems and roles start from the
 * inherited edge-based results and add shapes related through nesting. Those are matching child
 * shapes and the direct parent, or for roles in flat mode the nearest participant ancestor. Role
 * labels are built by walking up participant ancestors and joining their names. Type-to-stencil
 * lookups use all ArchiMate stencils, with a fixed default stencil per StencilType.
 */
package com.zenvolor.diagram.stencilset.access.info;

import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.ConnectionType;
import com.zenvolor.diagram.stencilset.access.ParticipantType;
import com.zenvolor.diagram.stencilset.access.stencils.ArchiMateStencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class ArchiMateInformation extends AbstractStencilsetInformation
{
    /**
     * Returned as the translation key for a new ArchiMate diagram's name.
     */
    private static final String DEFAULT_ARCHIMATE_NAME_PROPERTY = "editor.newArchimate";

    /**
     * Reported as the property that links a shape to another diagram.
     */
    private static final String ID_OF_DIAGRAM_LINK_PROPERTY = "entry";

    // ************* methods returning boolean values *************//

    @Override
    public boolean isControlFlowElement(Shape shape)
    {
        // Control flow covers every activity element plus business events and junctions.
        return isActivityElement(shape) || isAnyOf(shape, ArchiMateStencil.BUS_EVENT, ArchiMateStencil.JUNCTION);
    }

    @Override
    public boolean isActivityElement(Shape shape)
    {
        // The business, application and technology behaviour stencils count as activities.
        return isAnyOf(shape, ArchiMateStencil.BUS_FUNCTION, ArchiMateStencil.BUS_INTERACTION,
                ArchiMateStencil.BUS_PROCESS, ArchiMateStencil.BUS_SERVICE, ArchiMateStencil.APP_FUNCTION,
                ArchiMateStencil.APP_INTERACTION, ArchiMateStencil.TECH_FUNCTION);
    }

    @Override
    public boolean isProcessTrigger(Shape shape)
    {
        return ArchiMateStencil.BUS_EVENT.equals(shape.getStencilId()) && shape.getIncomingEdgesReadOnly().isEmpty();
    }

    @Override
    public boolean isProcessResult(Shape shape)
    {
        return ArchiMateStencil.BUS_EVENT.equals(shape.getStencilId()) && shape.getOutgoingEdgesReadOnly().isEmpty();
    }

    @Override
    public boolean isDataObject(Shape shape)
    {
        // Passive business, application and technology objects count as data objects.
        return isAnyOf(shape, ArchiMateStencil.BUS_OBJECT, ArchiMateStencil.BUS_CONTRACT,
                ArchiMateStencil.BUS_REPRESENTAION, ArchiMateStencil.BUS_MEANING, ArchiMateStencil.BUS_VALUE,
                ArchiMateStencil.BUS_PRODUCT, ArchiMateStencil.APP_DATA_OBJECT, ArchiMateStencil.TECH_ARTIFACT);
    }

    @Override
    public boolean isItSystem(Shape shape)
    {
        // Application and technology structure and service stencils count as IT systems.
        return isAnyOf(shape, ArchiMateStencil.APP_COMPONENT, ArchiMateStencil.APP_COLLABORATION,
                ArchiMateStencil.APP_SERVICE, ArchiMateStencil.APP_INTERFACE, ArchiMateStencil.TECH_NODE,
                ArchiMateStencil.TECH_SERVICE, ArchiMateStencil.TECH_INTERFACE, ArchiMateStencil.TECH_DEVICE,
                ArchiMateStencil.TECH_SYSTEM_SOFTWARE, ArchiMateStencil.TECH_NETWORK,
                ArchiMateStencil.TECH_COMMUNICATION_PATH);
    }

    @Override
    public boolean isParticipant(Shape shape, boolean onFlatMode, ParticipantType participantType)
    {
        // Decided by stencil id alone; onFlatMode and participantType are ignored, so callers may
        // pass null for the type.
        return isAnyOf(shape, ArchiMateStencil.BUS_ACTOR, ArchiMateStencil.BUS_COLLABORATION, ArchiMateStencil.BUS_ROLE,
                ArchiMateStencil.BUS_LOCATION, ArchiMateStencil.MOT_STEAKHOLDER);
    }

    @Override
    public boolean isCollapsedElement(Shape shape)
    {
        return false;
    }

    @Override
    public Optional<String> getIdOfDiagramLinkProperty()
    {
        return Optional.of(ID_OF_DIAGRAM_LINK_PROPERTY);
    }

    // ************* convenience methods *************//

    @Override
    public List<String> getPropertyIdsToIgnore(Shape shape)
    {
        // Callers receive null rather than an empty list.
        return null;
    }

    @Override
    public String getStencilIdOfControlFlowEdge()
    {
        // Triggering relations count as the control-flow edge.
        return ArchiMateStencil.TRIGGERING.getId();
    }

    @Override
    public boolean isParticipantOfShapeOfType(Shape potentialParticipantShape, Edge connectingEdge, Shape targetShape,
            ParticipantType participantType)
    {
        // All three must hold: the candidate has a participant stencil, the edge joins it to the
        // target in either direction, and the edge is one of the listed relationship stencils.
        return isParticipant(potentialParticipantShape, true, participantType)
                && areShapesConnectedByEdge(targetShape, connectingEdge, potentialParticipantShape)
                && isAnyOf(connectingEdge, ArchiMateStencil.ASSIGNMENT, ArchiMateStencil.USED_BY, ArchiMateStencil.ACCESS,
                        ArchiMateStencil.ASSOCIATION, ArchiMateStencil.COMPOSITION, ArchiMateStencil.AGGREGATION);
    }

    @Override
    public String getDiagramStencilId()
    {
        return ArchiMateStencil.DIAGRAM.getId();
    }

    @Override
    public String getNewDiagramTranslationPropertyName()
    {
        return DEFAULT_ARCHIMATE_NAME_PROPERTY;
    }

    @Override
    public Set<Shape> getResponsibleRoles(Shape shape, boolean onFlatMode, ParticipantType participantType)
    {
        Set<Shape> roles = super.getResponsibleRoles(shape, onFlatMode, participantType);

        // In flat mode, nesting counts as responsibility as well as edges: the nearest participant
        // ancestor and each participant child are added.
        if (onFlatMode)
        {
            Shape parent = shape.getParent();

            // The climb stops at the first participant found, so only the closest one is added;
            // example: activity in Team in Dept adds Team, not Dept.
            while (parent != null && !isParticipant(parent, onFlatMode, participantType))
            {
                parent = parent.getParent();
            }

            if (parent != null)
            {
                roles.add(parent);
            }

            for (Shape child : shape.getChildShapesReadOnly())
            {
                if (isParticipant(child, onFlatMode, participantType))
                {
                    roles.add(child);
                }
            }
        }

        return roles;
    }

    /**
     * Represents a nested tree of roles as joined string with nbsp: Actor 1-
     * Actor 1.1 - Actor 1.1.1
     * 
     * Else only leaf node: Actor 1.1.1
     * 
     */
    @Override
    public String getLabelForRole(Shape role, boolean omitRoleParents)
    {
        String name = getLabelOrUnnamed(role);

        if (isParticipant(role, true, null))
        {
            // An unnamed participant takes its parent's label instead, and no ancestor chain is
            // built in that case.
            if (Objects.equals(name, this.getTranslationFor_Unnamed_()))
            {
                name = getLabelOrUnnamed(role.getParent());
            }
            else if (!omitRoleParents)
            {
                Shape parent = role.getParent();

                while (parent != null && isParticipant(parent, true, null))
                {
                    // Each step prepends the ancestor's label, so Team under Dept under Org gives
                    // "Org", NBSP, "- Dept", NBSP, "- Team"; the loop stops at the first
                    // non-participant ancestor.
                    name = getLabelOrUnnamed(parent) + NBSP + SEPARATOR + name;

                    parent = parent.getParent();
                }
            }
        }

        return name;
    }

    @Override
    public Set<Shape> getConnectedDataObjects(Shape shape, ConnectionType connection)
    {
        Set<Shape> connected = super.getConnectedDataObjects(shape, connection);

        // Child shapes that are data objects count as connected even without an edge, and so does
        // the direct parent.
        for (Shape child : shape.getChildShapesReadOnly())
        {
            if (isDataObject(child))
            {
                connected.add(child);
            }
        }

        if (isDataObject(shape.getParent()))
        {
            connected.add(shape.getParent());
        }

        return connected;
    }

    @Override
    public Set<Shape> getConnectedItSystems(Shape shape, ConnectionType connection)
    {
        Set<Shape> connected = super.getConnectedItSystems(shape, connection);

        // As for data objects, IT-system children and an IT-system parent are added to the
        // edge-based result.
        for (Shape child : shape.getChildShapesReadOnly())
        {
            if (isItSystem(child))
            {
                connected.add(child);
            }
        }

        if (isItSystem(shape.getParent()))
        {
            connected.add(shape.getParent());
        }

        return connected;
    }

    @Override
    public String getFlatColorBackgroundPropertyId()
    {
        // ArchiMate has no flat-colour background property, so null is returned.
        return null;
    }

    @Override
    public StencilInfo getStandardStencilForType(StencilType type)
    {
        // A null type yields null rather than a stencil.
        if (type != null)
        {
            switch (type)
            {
            case ACTIVITY:
                return ArchiMateStencil.BUS_FUNCTION;
            case DOCUMENT:
                return ArchiMateStencil.BUS_OBJECT;
            case EVENT:
                return ArchiMateStencil.BUS_EVENT;
            case GOAL:
                return ArchiMateStencil.MOT_GOAL;
            case IT_SYSTEM:
                return ArchiMateStencil.APP_COMPONENT;
            case ORGANIZATION:
                return ArchiMateStencil.BUS_ACTOR;
            case REQUIREMENT:
                return ArchiMateStencil.MOT_REQUIREMENT;
            // OTHER and ANY both fall back to the business object stencil.
            case OTHER:
            case ANY:
                return ArchiMateStencil.BUS_OBJECT;
            default:
                // Reached only by StencilType values not listed above.
                throw new RuntimeException("Unexpected type occurred: " + type);
            }
        }

        return null;
    }

    @Override
    public StencilInfo[] getAllStencilsForTypeMapping()
    {
        // Every ArchiMate stencil feeds the base class's type-to-stencils map.
        return ArchiMateStencil.values();
    }

}
