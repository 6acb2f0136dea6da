/*
 * Describes documentation templates as a stencil set with no semantic roles: every role,
 * participant and collapse query answers false. The control-flow edge id, the ignore list and the
 * background property are all null, and no stencils take part in type mapping. Only the template
 * stencil as diagram stencil, the new-template name property and the extra "url" link property
 * carry content.
 */
package com.zenvolor.diagram.stencilset.access.info;

import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilType;
import com.zenvolor.diagram.stencilset.access.ParticipantType;
import com.zenvolor.diagram.stencilset.access.stencils.DocumentationTemplateStencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class DocumentationTemplateInformation extends AbstractStencilsetInformation {

    private static final String TEMPLATE_NAME_PROPERTY = "editor.newTemplate";
	
	@Override
	public StencilInfo getStandardStencilForType(StencilType type) {
		return null;
	}

	@Override
	public StencilInfo[] getAllStencilsForTypeMapping() {
		return new StencilInfo[0];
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
	public boolean isProcessTrigger(Shape shape) {
		return false;
	}

	@Override
	public boolean isProcessResult(Shape shape) {
		return false;
	}

	@Override
	public boolean isControlFlowElement(Shape shape) {
		return false;
	}

	@Override
	public boolean isActivityElement(Shape shape) {
		return false;
	}

	@Override
	public boolean isParticipant(Shape shape, boolean includeLanes, ParticipantType participantType) {
		return false;
	}

	@Override
	public boolean isParticipantOfShapeOfType(Shape potentialParticipantShape, Edge connectingEdge, Shape targetShape,
			ParticipantType participantType) {
		return false;
	}

	@Override
	public String getStencilIdOfControlFlowEdge() {
		// Null here, unlike the "ControlFlow" value of DefaultStencilsetInformation; this class
		// extends the abstract base directly.
		return null;
	}

	@Override
	public List<String> getPropertyIdsToIgnore(Shape shape) {
		return null;
	}

	@Override
	public boolean isCollapsedElement(Shape shape) {
		// False for every stencil id, with no prefix check.
		return false;
	}

	@Override
	public Optional<String> getIdOfDiagramLinkProperty() {
		return Optional.empty();
	}

	@Override
	public String getDiagramStencilId() {
		return DocumentationTemplateStencil.TEMPLATE.getId();
	}

	@Override
	public String getNewDiagramTranslationPropertyName() {
		return TEMPLATE_NAME_PROPERTY;
	}

	@Override
	public String getFlatColorBackgroundPropertyId() {
		return null;
	}

	@Override
	public Set<String> getIdsOfPropertiesWithPossibleLinks() {
		
		// Copies the inherited set into a new HashSet before adding "url", so the set returned by
		// the superclass is not modified.
		Set<String> set = new HashSet<String>(super.getIdsOfPropertiesWithPossibleLinks());
		set.add("url");
		return set;
	}
}
