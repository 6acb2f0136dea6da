package com.zenvolor.diagram.util.sequence;

import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Shape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loop counting with no size limit and no memo. Every path from each start is walked on its own.
 */
public class ProcessShapeLoopCounter {
	ProcessClassificationHelper pch;

	public ProcessShapeLoopCounter(ProcessClassificationHelper pch) {
		this.pch = pch;
	}

	/**
	 * Gets a mapping from shape to the number of loop-backs to that shape.
	 * 
	 * @return mapping from Shape to the number of loop-backs to that shape.
	 */
    public Map<Shape, Integer> countLoopsToShapes(List<Shape> startShapes, Shape process) {
		    Map<Shape,Integer> numberOfLoopsToAShape = setupLoopsToShape(process);
		    countLoops(startShapes, process, numberOfLoopsToAShape);
		    return numberOfLoopsToAShape;
    }

    public Map<Shape,Integer> setupLoopsToShape(Shape process) {
		Map<Shape, Integer> rawLoopsToShape = new HashMap<Shape, Integer>();
		for (Shape child : process.getChildShapesReadOnly()) {
			rawLoopsToShape.put(child, 0);
		}
		return rawLoopsToShape;
	}

    public void countLoops(List<Shape> startElements, Shape process, Map<Shape,Integer> numberOfLoopsToAShape) {
		for(Shape startElement : startElements){
			// Each start element gets a fresh, empty path.
			countLoops(new ArrayList(), startElement, process, numberOfLoopsToAShape);
		}
	}

    public void countLoops(List<Shape> visitedElements, Shape currentElement, Shape process, Map<Shape,Integer> numberOfLoopsToAShape) {
		// visitedElements holds only the current path, so a hit here means a loop back into this
		// shape.
		if (visitedElements.contains(currentElement)) { //bekannter Knoten
			//Knoten wird ein weiteres Mal besucht
			increaseLoopCount(currentElement, numberOfLoopsToAShape);
		}
		else{
			//Dieser Knoten wurde noch nicht besucht => komplett absuchen
			visitedElements.add(currentElement);
			List<Shape> outgoingShapes = pch.getOutgoingShapesOfTypeInSameContext(currentElement, pch.flowType, process);
			for (Shape edge: outgoingShapes) {
				countLoops(visitedElements, ((Edge) edge).getTarget(), process, numberOfLoopsToAShape);
			}
			// Removed after its successors, so a join reached over another path is searched again
			// instead of being counted as a loop.
			visitedElements.remove(currentElement);
		}
	}

    /**
	 * Counts up the number of loops that point to the currentElement by one.
	 */
    public void increaseLoopCount(Shape currentElement, Map<Shape,Integer> numberOfLoopsToAShape) {
		int oldLoopCount = getNumberOfAttachedLoops(currentElement, numberOfLoopsToAShape);
		int newLoopCount = oldLoopCount + 1;
		numberOfLoopsToAShape.put(currentElement, newLoopCount);
	}

	/**
	 * Retrieves the number of loops that point to that shape.
	 */
    public int getNumberOfAttachedLoops(Shape shape, Map<Shape,Integer> numberOfLoopsToAShape) {
		if (numberOfLoopsToAShape.containsKey(shape)) {
			return numberOfLoopsToAShape.get(shape);
		} else {
			return 0;
		}
	}

}
