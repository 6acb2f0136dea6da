/*
 * FMC stencil set whose label property varies by shape and which has its own new-diagram name key.
 */
package com.zenvolor.diagram.stencilset.access.info;

import com.zenvolor.diagram.model.Shape;

public class FMCInformation extends DefaultStencilsetInformation {

	private static final String[] LABEL_IDS = new String[] { "title", "label", "text" };
	private static final String DEFAULT_FMC_NAME_PROPERTY = "editor.newFmc";
	
	@Override
	public String getIdOfLabelProperty(Shape shape) {
		// The first of title, label and text with a non-null value wins; with none set, "title" is
		// returned anyway.
		for(String id : LABEL_IDS) {
			if(shape.getProperty(id) != null) {
				return id;
			}
		}
		return LABEL_IDS[0];
	}
	
	@Override
	public String getNewDiagramTranslationPropertyName() {
		
		return DEFAULT_FMC_NAME_PROPERTY;
	}
}
