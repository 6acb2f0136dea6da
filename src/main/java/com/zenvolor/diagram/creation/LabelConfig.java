/*
 * Chainable settings for a label's text and orientation.
 */
package com.zenvolor.diagram.creation;

public interface LabelConfig {

  LabelConfig withText(String labelText);

  LabelConfig withOrientation();

}
