/*
 * Implements LabelConfig; both methods return null and keep no state.
 */
package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.creation.LabelConfig;

public class LabelConfigImpl implements LabelConfig {

	public LabelConfig withText(String text){
		return null;
	}
	
	public LabelConfig withOrientation(){
		return null;
	}
}
