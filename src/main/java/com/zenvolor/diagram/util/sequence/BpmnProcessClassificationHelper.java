/*
 * Supplies the BPMN rules used to classify shapes by process context: which stencils open their
 * own context, which of those (lanes) do not split a process, and which incoming shapes count as
 * sources.
 */
package com.zenvolor.diagram.util.sequence;

import com.zenvolor.diagram.model.Shape;

/**
 * Classifies the elements of a specific process or subprocess according
 * to their context.
 * 
 */
public class BpmnProcessClassificationHelper extends ProcessClassificationHelper {

	public BpmnProcessClassificationHelper() {
		super();
		this.flowType = "SequenceFlow";
	}
	
	@Override
	public boolean isOwnProcessContext(Shape s) {
		final String type = s.getStencilId();
		// A shape without a parent is always its own context; stencil ids are matched ignoring
		// case, so pools and lanes open one here too.
		final boolean ownContext = s.getParent() == null
				|| "BPMNDiagram".equalsIgnoreCase(type)
				|| "Subprocess".equalsIgnoreCase(type) 
				|| "EventSubprocess".equalsIgnoreCase(type)
				|| "Lane".equalsIgnoreCase(type)
				|| "VerticalLane".equalsIgnoreCase(type)
				|| "Pool".equalsIgnoreCase(type)
				|| "VerticalPool".equalsIgnoreCase(type);
		return ownContext;		
	}
	
	@Override
	public boolean isNonPartializingContext(Shape s){
		// Matched case-sensitively, unlike isOwnProcessContext.
		return "Lane".equals(s.getStencilId())
				|| "VerticalLane".equals(s.getStencilId());
	}
	
	@Override
	public boolean hasSourceInSameContext(Shape in, Shape context) {
		for (Shape src : in.getIncomingsReadOnly()) {
			final String type = src.getStencilId();
			// Associations are skipped, so only a non-association incoming shape in the same
			// context gives true; no incoming shapes gives false.
			if (hasSameProcessContext(src, context) && !"Association_Undirected".equalsIgnoreCase(type)
					&& !"Association_Unidirectional".equalsIgnoreCase(type)
					&& !"Association_Bidirectional".equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;		
	}
	
	@Override
	public String getProcessContext(Shape s, Shape defaultContext) {
		// Walks up the parents to the first context that is not a lane, e.g. a task in a Lane
		// inside a Pool skips the Lane and yields the Pool's resource id; reaching the top yields
		// defaultContext's id.
		final Shape parent = s.getParent();
		if (parent == null) {
			return defaultContext.getResourceId();
		} else if (isOwnProcessContext(parent) && !isNonPartializingContext(parent)) {
			return parent.getResourceId();
		} else {
			return getProcessContext(parent, defaultContext);
		}
	}
}
