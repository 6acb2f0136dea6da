// Stand-in for the diagram library's HorizontalAlign enum, written from this project's callers.
package org.oryxeditor.server.diagram.label;

/**
 * Horizontal alignment of a label.
 */
public enum HorizontalAlign {
	LEFT,
	CENTER,
	RIGHT
}
