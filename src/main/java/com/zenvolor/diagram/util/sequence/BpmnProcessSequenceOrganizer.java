/*
 * Specializes the generic sequence organizer for BPMN. The orientation comes from the Diagram at
 * the root of the process's parent chain. Shapes linked directly node to node are added to the
 * incoming and outgoing sets found by the superclass, associations never count as sources, and
 * each subprocess gets a new organizer that shares this one's settings.
 */
package com.zenvolor.diagram.util.sequence;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Shape;

import java.util.Comparator;
import java.util.List;

/**
 * Organizes the shapes of a BPMN process or subprocess into a sequence.
 * 
 */
public class BpmnProcessSequenceOrganizer extends ProcessSequenceOrganizer {

	public BpmnProcessSequenceOrganizer(Shape process, String controlFlowType,
			boolean appendUnconnectedElements, boolean failFast) {

		super(process, controlFlowType, appendUnconnectedElements, failFast,
				getOrientation(process));

	}

	public BpmnProcessSequenceOrganizer(Shape process, String controlFlowType,
			boolean appendUnconnectedElements) {

		super(process, controlFlowType, appendUnconnectedElements,
				getOrientation(process));
	}

	@Deprecated
	public BpmnProcessSequenceOrganizer(Shape process, String controlFlowType,
			boolean appendUnconnectedElements, Orientation orientation) {
		super(process, controlFlowType, appendUnconnectedElements, orientation);
	}

	/**
	 * Climbs to the top-level parent; only a Diagram there carries an orientation, so both
	 * non-deprecated public constructors throw IllegalStateException for any other root.
	 */
	private static Orientation getOrientation(Shape process) {
		// check the orientation of the parent diagram
		Shape parent = process;
		while (parent.getParent() != null) {
			parent = parent.getParent();
		}
		if (parent instanceof Diagram) {
			return ((Diagram) parent).getOrientation();
		} else {
			// this should not be possible in not broken models
			throw new IllegalStateException(
					"The top-level parent of the given process shape is not a diagram, even though it does not have a parent.");
		}
	}
	
	

	/**
	 * Takes the comparators directly instead of an orientation; used by createNewSequentializer
	 * for nested subprocesses.
	 */
	private BpmnProcessSequenceOrganizer(Shape process,
			String controlFlowType, Comparator<Shape> edgeComparator,
			Comparator<Shape> startEventComparator,
			boolean appendUnconnectedElements, boolean failFast) {
		super(process,	controlFlowType, edgeComparator, startEventComparator,
				appendUnconnectedElements, failFast);
	}

	@Override
	protected List<Shape> getIncomingShapesOfTypeInSameContext(final Shape shape, final String type) {
		final List<Shape> result = super.getIncomingShapesOfTypeInSameContext(shape, type);
		
		// Adds each incoming shape when both it and this shape are nodes, whatever the type
		// argument.
		for (Shape in : shape.getIncomingsReadOnly())
			if (shape.isNode() && in.isNode())
				result.add(in);
		
		return result;
	}
	
	@Override
	protected List<Shape> getOutgoingShapesOfTypeInSameContext(final Shape shape, final String type) {
		final List<Shape> result = super.getOutgoingShapesOfTypeInSameContext(shape, type);
		
		// For each outgoing node, recursion adds what this override finds from that node, so
		// results reach along chains of directly linked nodes.
		for (Shape out : shape.getOutgoingsReadOnly()) {
			if (shape.isNode() && out.isNode()) {
				result.addAll(getOutgoingShapesOfTypeInSameContext(out, type));
			}
		}
		
		return result;
	}

	@Override
	protected boolean hasSourceInSameContext(Shape in) {
		for (Shape src : in.getIncomingsReadOnly()) {
			final String type = src.getStencilId();
			// Unlike BpmnProcessClassificationHelper, association ids are matched case-sensitively
			// here.
			if (hasSameProcessContext(src) && !"Association_Undirected".equals(type)
					&& !"Association_Unidirectional".equals(type)
					&& !"Association_Bidirectional".equals(type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean isOwnProcessContext(Shape s) {
		final String type = s.getStencilId();
		// Unlike BpmnProcessClassificationHelper, lanes and pools do not open a context here, and
		// ids are matched case-sensitively.
		return s.getParent() == null || "BPMNDiagram".equals(type)
				|| "Subprocess".equals(type) || "EventSubprocess".equals(type);
	}

	@Override
	protected ProcessSequenceOrganizer createNewSequentializer(Shape subprocess) {
		// The nested organizer inherits this one's flow type, comparators and flags, so a
		// subprocess is ordered the same way as its parent.
		return new BpmnProcessSequenceOrganizer(subprocess, controlFlowType,
				edgeComparator, startEventComparator,
				appendUnconnectedElements, failFast);
	}

}
