// Stand-in for the diagram library's LabelStyle class, written from this project's callers.
package org.oryxeditor.server.diagram.label;

import java.awt.Color;

/**
 * Text style of a label. Every attribute may be null, meaning "not set".
 */
public class LabelStyle {

	private Color fill;
	private Double fontSize;
	private Boolean bold;
	private Boolean italic;

	public Color getFill() {
		return fill;
	}

	public void setFill(Color fill) {
		this.fill = fill;
	}

	public Double getFontSize() {
		return fontSize;
	}

	public void setFontSize(Double fontSize) {
		this.fontSize = fontSize;
	}

	public Boolean getBold() {
		return bold;
	}

	public void setBold(Boolean bold) {
		this.bold = bold;
	}

	public Boolean getItalic() {
		return italic;
	}

	public void setItalic(Boolean italic) {
		this.italic = italic;
	}

	/**
	 * True when no attribute is set.
	 */
	public boolean isEmpty() {
		return fill == null && fontSize == null && bold == null && italic == null;
	}

	LabelStyle copy() {
		LabelStyle c = new LabelStyle();
		c.fill = fill;
		c.fontSize = fontSize;
		c.bold = bold;
		c.italic = italic;
		return c;
	}
}
