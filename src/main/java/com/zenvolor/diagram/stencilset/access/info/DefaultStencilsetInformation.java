/*
 * Base stencil-set description that answers no to every role and participant query and has no link
 * property, diagram stencil or type mappings. It uses "ControlFlow" as the control-flow edge id.
 * Several stencil sets in this package extend it and override only what differs.
 */
package com.zenvolor.diagram.stencilset.access.info;

import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.ParticipantType;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

import java.util.List;
import java.util.Optional;

/**
 * Access to static information about diagram types.
 */
public class DefaultStencilsetInformation extends AbstractStencilsetInformation {

	/**
	 * Returned as the control-flow edge stencil id unless a subclass overrides
	 * getStencilIdOfControlFlowEdge.
	 */
	private static final String ID_CONTROLFLOW = "ControlFlow";
	public static final String DEFAULT_DIAGRAM_NAME_PROPERTY = "editor.newDiagram";
	
   	
    /* Roles Stencil */
	@Override	
	public boolean isDataObject(Shape shape) { return false; }
    
	@Override
	public boolean isItSystem(Shape shape) { return false; }
	
	@Override
	public boolean isProcessTrigger(Shape shape) { return false; }
    
	@Override
	public boolean isProcessResult(Shape shape) { return false; }
	
	@Override
	public boolean isControlFlowElement(Shape shape) { return false; }
    
	@Override
	public boolean isActivityElement(Shape shape) { return false; }
    
	@Override
	public String getStencilIdOfControlFlowEdge() { return ID_CONTROLFLOW; }
	
	/* End Roles Stencil */

    /* Ignore these properties for checks */
	@Override
	public List<String> getPropertyIdsToIgnore(final Shape shape) { return null; }
    /* End ignore properties */
	
	@Override
    public boolean isParticipant(Shape shape, boolean includeLanes, ParticipantType participantType) { return false; }
    
    @Override
    public boolean isParticipantOfShapeOfType(Shape potentialParticipantShape, Edge connectingEdge, Shape targetShape,
            ParticipantType participantType) {
    	return false;
    }
	
	// collapsable elements
	@Override
	public boolean isCollapsedElement(Shape shape) { return shape.getStencilId().startsWith("Collapsed"); }

	@Override
	public Optional<String> getIdOfDiagramLinkProperty() {
		return Optional.empty();
	}

	@Override
	public String getDiagramStencilId() {
		return "";
	}

	@Override
	public String getNewDiagramTranslationPropertyName() {
		return DEFAULT_DIAGRAM_NAME_PROPERTY;
	}

	@Override
	public String getFlatColorBackgroundPropertyId() {
		return null;
	}

	@Override
	public StencilInfo getStandardStencilForType(StencilType type) {
		return null;
	}

	@Override
	public StencilInfo[] getAllStencilsForTypeMapping() {
		// An empty array rather than null, so iterating over the result needs no null check;
		// getStandardStencilForType likewise maps every type to null.
		return new StencilInfo[0];
	}
}
