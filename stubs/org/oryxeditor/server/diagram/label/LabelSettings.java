// Stand-in for the diagram library's LabelSettings class, written from this project's callers.
package org.oryxeditor.server.diagram.label;

import org.oryxeditor.server.diagram.Point;

/**
 * Position, alignment and style of one label of a shape. The reference names the label
 * ("" for the shape's identifying label).
 */
public class LabelSettings {

	private String reference;
	private LabelStyle style;
	private Point position;
	private HorizontalAlign alignHorizontal;
	private VerticalAlign alignVertical;

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	/**
	 * Returns the style, which may be null.
	 */
	public LabelStyle getStyle() {
		return style;
	}

	public void setStyle(LabelStyle style) {
		this.style = style;
	}

	/**
	 * Returns the position, which may be null.
	 */
	public Point getPosition() {
		return position;
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	public HorizontalAlign getAlignHorizontal() {
		return alignHorizontal;
	}

	public void setAlignHorizontal(HorizontalAlign alignHorizontal) {
		this.alignHorizontal = alignHorizontal;
	}

	public VerticalAlign getAlignVertical() {
		return alignVertical;
	}

	public void setAlignVertical(VerticalAlign alignVertical) {
		this.alignVertical = alignVertical;
	}

	/**
	 * True when no style, position or alignment is set; the reference alone does not count.
	 */
	public boolean isEmpty() {
		return (style == null || style.isEmpty()) && position == null
				&& alignHorizontal == null && alignVertical == null;
	}

	/**
	 * Deep copy, including the style and the position.
	 */
	@Override
	public LabelSettings clone() {
		LabelSettings c = new LabelSettings();
		c.reference = reference;
		c.style = style == null ? null : style.copy();
		c.position = position == null ? null : position.copy();
		c.alignHorizontal = alignHorizontal;
		c.alignVertical = alignVertical;
		return c;
	}
}
