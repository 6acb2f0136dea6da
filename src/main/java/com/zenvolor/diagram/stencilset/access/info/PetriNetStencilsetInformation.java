/*
 * Inherits everything from DefaultStencilsetInformation except the diagram stencil id, reported as
 * "Diagram".
 */
package com.zenvolor.diagram.stencilset.access.info;

public class PetriNetStencilsetInformation extends DefaultStencilsetInformation {

	@Override
	public String getDiagramStencilId() {
		return "Diagram";
	}
}
