package com.zenvolor.diagram.util.sequence;

import com.zenvolor.diagram.model.Shape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * This classifier assigns every shape of a process the number of the connected partial process it belongs to. 
 *
 */
public class ShapeToPartialProcessClassifier {
	
	private ProcessClassificationHelper classificationHelper; 
	private Integer currentHighest; 
	public ShapeToPartialProcessClassifier(ProcessClassificationHelper pch) {
		this.classificationHelper = pch;
	}
	
	/**
	 * Numbers start at 0. The counter is shared across all nesting levels, so every partial
	 * process gets a distinct number.
	 */
	public Map<Shape, Integer> generateShapeMapping(Shape process){
		Map<Shape, Integer> resultMap = new HashMap<Shape, Integer>(); 
		this.currentHighest = -1; 
		
		List<Shape> tempList = new ArrayList<Shape>(); 
		tempList.addAll(process.getChildShapesReadOnly()); // tempList is now a list of possible start nodes
		
		doProcessing(tempList, resultMap, process);
		
		return resultMap; 
	}
	
	/**
	 * Does the actual processing. 
	 * @param shapesToProcess List containing all shapes that must still be processed in the current level 
	 * @param resultMap The Map structuring the result. Also used to prevent processing forever 
	 */
	protected void doProcessing(List<Shape> shapesToProcess, Map<Shape, Integer> resultMap, Shape currentContext){
		// resultMap doubles as the visited set: an already numbered shape belongs to an earlier
		// partial process.
		for(Shape s : shapesToProcess){
			if(resultMap.containsKey(s)){ 
				continue; // Shape has already been processed and thus cannot start the process as well 
			}
			
			List<Shape> tempList = new ArrayList<Shape>(); 
			tempList.add(s);
			
			ArrayList<Shape> shapesFound = new ArrayList<Shape>(); 
			
			followAllPaths(shapesFound, tempList, resultMap, currentContext);
			// Now shapesFound contains a set of shapes that all belong to one process
                        
			if(shapesFound.size() == 0){ 
				continue;
			}
			
			
			// Set Shapes in result map and Iterate sub-processes: 
			// Iterate over shapes to add, firstly add all shapes, then recurse into sub-processes 

			Integer currentHighest = this.currentHighest; 
			// The field is incremented and read back, so the first group gets 0, the next 1, and
			// so on. The local copy is what gets stored.
			this.currentHighest += 1; // Increase current highest by 1 
			
			currentHighest = this.currentHighest; // Get the current value for further use 

			for(Shape x : shapesFound){ // Set all Shapes to the same level in the resultMap 
				resultMap.put(x, currentHighest);
			}
			// All shapes of the group are numbered before any sub-process is entered, so nested
			// groups get higher numbers.
			for(Shape y : shapesFound){
				// A partializing sub-process splits its children within its own context. A
				// non-partializing one classifies them in the outer context.
				if(classificationHelper.isOwnProcessContext(y))	{ // Is a subprocess 
					if(!classificationHelper.isNonPartializingContext(y)){ // Subprocesses that are partializing 
						List<Shape> temp = new ArrayList<Shape>();
						temp.addAll(y.getChildShapesReadOnly());
						doProcessing(temp, resultMap, y);
					}
					else{ // Subprocesses that are not partializing
						List<Shape> temp = new ArrayList<Shape>(); 
						temp.addAll(y.getChildShapesReadOnly());
						doProcessing(temp, resultMap, currentContext);
					}
				}
			}
		}
	}
	
	/**
	 * Follows all paths from the starting node, adding all shapes to the shapes list 
	 * @param shapesFound list containing all shapes already encountered; adapted by this method; 
	 * @param shapesToBeProcessed list of the shapes still to be processed; consumed by this method 
	 */
	private void followAllPaths(List<Shape> shapesFound, List<Shape> shapesToBeProcessed, Map<Shape, Integer> resultMap, Shape currentContext){
		// shapesToBeProcessed is a list that is used to maintain the already found shapes still to be processed
		// >>if it is empty, there are no further shapes to process<<
                
		ListIterator<Shape> listIterator = shapesToBeProcessed.listIterator();
		// Each shape is added before the cursor and previous() steps back onto it, so next()
		// returns the shape just added. The list acts as a stack and the walk is depth-first.
		while(listIterator.hasNext()){
			Shape s = listIterator.next();
			listIterator.remove(); 
			
			if(shapesFound.contains(s)){ // Shape considered before: 
				continue; 
			}else{ // Shape has not been considered before: 
				shapesFound.add(s); // 1. Add s to shapesFound
				// 2. Add all predecessors to shapes list (already found ones are skipped when taken from the list)  
				List<Shape> flowList = classificationHelper.getIncomingShapesOfTypeInSameContext(s, classificationHelper.flowType, currentContext); 
				// these are the flow edges 
				for(Shape edge : flowList){
					if(!shapesFound.contains(edge)) shapesFound.add(edge);
					for(Shape x: edge.getIncomingsReadOnly()){
						listIterator.add(x);
						listIterator.previous();
					}
				}
				// 3. Add all successors to shapes list (already found ones are skipped when taken from the list) 
				flowList = classificationHelper.getOutgoingShapesOfTypeInSameContext(s, classificationHelper.flowType, currentContext); 
                                for(Shape edge: flowList){
					if(!shapesFound.contains(edge)) shapesFound.add(edge);
					for(Shape x : edge.getOutgoingsReadOnly()){
						listIterator.add(x);
						listIterator.previous();
					}
				}
			}
		}
	}
	
}
