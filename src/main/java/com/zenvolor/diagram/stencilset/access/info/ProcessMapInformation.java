/*
 * Describes the process map stencilset. Process shapes, expanded or collapsed, count as both
 * activity and control-flow elements and are linked by PROCESS_LINK edges. The other
 * classification checks report false for every shape. Fixed values give the diagram stencil, the
 * "entry" diagram-link property, the "flat" and "color" background properties, and the translation
 * key for a new map's name. Type mapping sends every listed non-null StencilType to GROUP.
 */
package com.zenvolor.diagram.stencilset.access.info;

import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.ParticipantType;
import com.zenvolor.diagram.stencilset.access.stencils.ProcessMapStencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.util.EnumUtil;

import java.util.List;
import java.util.Optional;

/**
 * Information about the stencilset "processmap".
 *
 */
public class ProcessMapInformation extends AbstractStencilsetInformation {

	private static final String DEFAULT_PROCESS_MAP_NAME_PROPERTY = "editor.newProcessMap";
	private static final String FLAT_BACKGROUND_COLOR_PROPERTY_ID = "flat";
	private static final String ID_OF_DIAGRAM_LINK_PROPERTY = "entry";
	
	@Override
	public boolean isControlFlowElement(Shape shape) {
		
		// Delegating keeps both classifications identical, so changing the activity stencils
		// changes control flow too.
		return isActivityElement(shape);
	}
	
	@Override
	public boolean isActivityElement(Shape shape) {
		
		// Matches either the expanded or the collapsed process stencil through EnumUtil.isAnyOf.
		return EnumUtil.isAnyOf(shape.getStencilId(), ProcessMapStencil.PROCESS, ProcessMapStencil.PROCESS_COLLAPSED);
	}

	@Override
	public boolean isProcessTrigger(Shape shape) {
		
		return false;
	}

	@Override
	public boolean isProcessResult(Shape shape) {
		
		return false;
	}

	@Override
	public boolean isDataObject(Shape shape) {
		
		return false;
	}

	@Override
	public boolean isItSystem(Shape shape) {
	
		return false;
	}

	@Override
	public boolean isParticipant(Shape shape, boolean includeLanes, ParticipantType participantType) {
		
		return false;
	}
	
	@Override
	public String getStencilIdOfControlFlowEdge() {
		return ProcessMapStencil.PROCESS_LINK.getId();
	}

	@Override
	public List<String> getPropertyIdsToIgnore(Shape shape) {
		// Returns null rather than an empty list for every shape.
		return null;
	}
	
	@Override
	public boolean isParticipantOfShapeOfType(Shape potentialParticipantShape, Edge connectingEdge, Shape targetShape, ParticipantType participantType) {
		
		return false;
	}
	

	@Override
	public boolean isCollapsedElement(Shape shape) {
		
		return ProcessMapStencil.PROCESS_COLLAPSED.equals(shape.getStencilId());
	}

	@Override
	public Optional<String> getIdOfDiagramLinkProperty() {
		
		return Optional.of(ID_OF_DIAGRAM_LINK_PROPERTY);
	}

	@Override
	public String getNewDiagramTranslationPropertyName() {
		
		return DEFAULT_PROCESS_MAP_NAME_PROPERTY;
	}

	@Override
	public String getDiagramStencilId() {
		
		return ProcessMapStencil.DIAGRAM.getId();
	}

	@Override
	public String getFlatColorBackgroundPropertyId() {
		
		// The "flat" property id is returned for every diagram of this set, unlike the sets here
		// that return null.
		return FLAT_BACKGROUND_COLOR_PROPERTY_ID;
	}
	
	@Override
	public String getBackgroundColorPropertyName() {
		
		return "color";
	}

	@Override
	public StencilInfo getStandardStencilForType(StencilType type) {
		// Both case groups return GROUP, so for example GOAL and EVENT each give GROUP. A null
		// type gives null, and a StencilType constant that is not listed reaches default and
		// throws.
		if (type != null) {
			switch (type) {
				case GOAL:
				case IT_SYSTEM:
				case ORGANIZATION:
				case DOCUMENT:
				case REQUIREMENT:
				case OTHER:
					return ProcessMapStencil.GROUP;

			case ACTIVITY:				
			case EVENT:
			case ANY:
				return ProcessMapStencil.GROUP;

			default:
				throw new RuntimeException("Unexpected type occurred: " + type);

			}
		}
		return null;		
	}

	@Override
	public StencilInfo[] getAllStencilsForTypeMapping() {
		
		// All process map stencils take part in type mapping.
		return ProcessMapStencil.values();
	}

}
