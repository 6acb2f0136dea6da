/*
 * Stencil set whose diagram stencil id is "diagram" and which has no diagram link property;
 * everything else is inherited.
 */
package com.zenvolor.diagram.stencilset.access.info;

import java.util.Optional;

public class ChenInformation extends DefaultStencilsetInformation {

	@Override
	public String getDiagramStencilId() {

		return "diagram";
	}

	@Override
	public Optional<String> getIdOfDiagramLinkProperty() {

		return Optional.empty();
	}
}
