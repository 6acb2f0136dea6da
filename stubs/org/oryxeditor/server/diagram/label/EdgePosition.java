// Stand-in for the diagram library's EdgePosition enum, written from this project's callers.
package org.oryxeditor.server.diagram.label;

/**
 * Default positions of a label on an edge.
 */
public enum EdgePosition {
	START_TOP,
	MID_TOP
}
