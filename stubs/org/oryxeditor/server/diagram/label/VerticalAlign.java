// Stand-in for the diagram library's VerticalAlign enum, written from this project's callers.
package org.oryxeditor.server.diagram.label;

/**
 * Vertical alignment of a label.
 */
public enum VerticalAlign {
	TOP,
	MIDDLE,
	BOTTOM
}
