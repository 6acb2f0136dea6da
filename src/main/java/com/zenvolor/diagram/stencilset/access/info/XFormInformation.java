/*
 * Inherits everything from DefaultStencilsetInformation except the diagram stencil id, reported as
 * "XForm".
 */
package com.zenvolor.diagram.stencilset.access.info;

public class XFormInformation extends DefaultStencilsetInformation {

	@Override
	public String getDiagramStencilId() {
		return "XForm";
	}

}
