/*
 * Shrinks a BPMN 2.0 diagram by finding, for each axis, the coordinate ranges not taken by shapes,
 * container borders, labels or loose dockers, and then cutting those free ranges out of shapes,
 * edges and the diagram's size.
 */
package com.zenvolor.diagram.util.beautifier;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;

import java.util.List;

import org.oryxeditor.server.diagram.Bounds;

public class DiagramBeautifier {

	/**
	 * Half of this value, by integer division, pads each side of reserved items, so 20 reserves 10
	 * on either side.
	 */
	private final int DEFAULT_DISTANCE;
	
	public DiagramBeautifier(int distance) {
		DEFAULT_DISTANCE = distance;
	}
	
	/**
	 * Changes the given diagram in place and returns it; a null labelBounds skips label
	 * reservation.
	 */
	public Diagram beautify(Diagram diagram, List<Bounds> labelBounds) {
		
		if (!diagram.getStencilsetNamespaceEnum().equals(StencilsetInfos.BPMN2_0)) {
			// This beautification approach was specifically designed for BPMN2.0.
			// It should only be applied to diagrams of the BPMN2.0 stencil set.
			return diagram;
		}
		
		RangeAnalyzer ra = new RangeAnalyzer(DEFAULT_DISTANCE);
		// Both axes are measured before anything moves; horizontal removal shifts only x values,
		// so the vertical ranges stay valid.
		RangeContainer xRanges = ra.calculateRanges(diagram, Orientation.HORIZONTAL, labelBounds);
		RangeContainer yRanges = ra.calculateRanges(diagram, Orientation.VERTICAL, labelBounds);
		
		DiagramFreeSpaceAdjuster freeSpaceAdjuster = new DiagramFreeSpaceAdjuster();
		freeSpaceAdjuster.removeFreeRangesFromDiagram(diagram, xRanges, Orientation.HORIZONTAL);
		freeSpaceAdjuster.removeFreeRangesFromDiagram(diagram, yRanges, Orientation.VERTICAL);
		
		return diagram;
	}
}
