/*
 * Inherits everything from DefaultStencilsetInformation except the diagram stencil id, reported in
 * lowercase as "diagram".
 */
package com.zenvolor.diagram.stencilset.access.info;

public class WorkflowNetsInformation extends DefaultStencilsetInformation {

	@Override
	public String getDiagramStencilId() {
		return "diagram";
	}

}
