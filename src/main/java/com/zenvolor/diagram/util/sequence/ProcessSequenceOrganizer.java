package com.zenvolor.diagram.util.sequence;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.util.ShapePositionComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class ProcessSequenceOrganizer {
	
	private static final Logger LOGGER = Logger.getLogger(ProcessSequenceOrganizer.class);

	/**
	 * countLoops stops descending once more than this many shapes have been seen. Every process
	 * node not reached by then goes into shapesToSkip and is left out of the flow-ordered
	 * traversal.
	 */
	private static final int SHAPE_THRESHOLD = 50;
	
	private Set<Shape> shapesToSkip;
	private final Shape process;
	protected final boolean appendUnconnectedElements;
	protected final boolean failFast;
	
	protected String controlFlowType;
	
	private List<Node> sequentializedNodes;
	private Set<String> sequentializedNodeIds;
	
	private List<Node> nodesWaitingForStart;
	
	private Map<Shape, Integer> nodesWaitingForCompletion;
	private Map<Shape, Integer> numberOfLoopsToAShape;
	
	protected final Comparator<Shape> edgeComparator;
	protected final Comparator<Shape> startEventComparator;

	public ProcessSequenceOrganizer(Shape process, String controlFlowType, boolean appendUnconnectedElements) {
		this(process, controlFlowType, appendUnconnectedElements, Orientation.HORIZONTAL);
	}
	
	public ProcessSequenceOrganizer(Shape process, String controlFlowType, boolean appendUnconnectedElements, Orientation orientation) {
		// Unless set explicitly, failing fast is the opposite of appending unconnected elements,
		// so an organizer that appends leftovers only warns about incomplete merges.
		this(process, controlFlowType, appendUnconnectedElements, !appendUnconnectedElements, orientation);
	}
	
	public ProcessSequenceOrganizer(Shape process, String controlFlowType, boolean appendUnconnectedElements, boolean failFast, Orientation orientation) {
		this.process = process;
		this.controlFlowType = controlFlowType;
		this.appendUnconnectedElements = appendUnconnectedElements;
		this.failFast = failFast;
		
		Comparator<Shape> comparator;
		// The two comparators are crossed. With a horizontal flow, branch targets are ordered by
		// vertical position and start events by horizontal position; with a vertical flow it is
		// the other way round.
		if (orientation.equals(Orientation.HORIZONTAL)) {
			comparator = new ShapePositionComparator(Orientation.VERTICAL);
			startEventComparator = new ShapePositionComparator(Orientation.HORIZONTAL);
		} else {
			comparator = new ShapePositionComparator(Orientation.HORIZONTAL);
			startEventComparator = new ShapePositionComparator(Orientation.VERTICAL);
		}
		// Orders outgoing flow edges for branch selection. Only Edge shapes may be passed, since
		// the fallback casts both arguments to Edge.
		edgeComparator = new Comparator<Shape>() {
			@Override
			public int compare(Shape o1, Shape o2) {
				double prob1 = getProbability(o1);
				double prob2 = getProbability(o2);
				// The higher probability sorts first only when both edges carry a usable one, e.g.
				// 0.7 before 0.3. If either lacks one, both are ordered by target position, then
				// by resource id ignoring case.
				if (prob1 > -1 && prob2 > -1) {
					return Double.compare(prob2, prob1);
				} else {
					Shape t1 = ((Edge) o1).getTarget();
					Shape t2 = ((Edge) o2).getTarget();
					if (t1 != null && t2 != null) {
						int targetcomp = comparator.compare(t1, t2);
						if (targetcomp != 0) {
							return targetcomp;
						}
					}
					return String.CASE_INSENSITIVE_ORDER.compare(o1.getResourceId(), o2.getResourceId());
				}
			}
			// Returns -1 for a missing or unparseable value, so -1 stands for no probability. A
			// comma is read as decimal point: "0,25" gives 0.25.
			private double getProbability(Shape shape) {
				String value = shape.getProperty("probability");
				if (value == null) {
					return -1;
				} else {
					try {
						return Double.parseDouble(value.replace(",", "."));
					} catch (NumberFormatException e) {
						return -1;
					}
				}
			}
		};
	}
	
	/**
	 * Used for sub-processes, which share the outer organizer's comparators instead of deriving
	 * new ones from an orientation.
	 */
	protected ProcessSequenceOrganizer(Shape process, String controlFlowType, Comparator<Shape> edgeComparator, Comparator<Shape> startEventComparator, boolean appendUnconnectedElements, boolean failFast) {
		this.process = process;
		this.controlFlowType = controlFlowType;
		this.appendUnconnectedElements = appendUnconnectedElements;
		this.failFast = failFast;
		this.startEventComparator = startEventComparator;
		this.edgeComparator = edgeComparator;
	}
	
	/**
	 * Sequentializes the process.
	 * 
	 * The returned list contains all Nodes associated with the process context
	 * of this organizer. It may, however, be incomplete if the diagram is invalid.
	 * In particular it is to be assumed that the list is incomplete if the diagram
	 * contains a cycle with no start point.
	 */
	public List<Node> getSequentializedNodes() {		
		//Initialize list to store the sequentialized nodes
		sequentializedNodes = new LinkedList<Node>();
		// All state is rebuilt on every call, so a run always starts fresh. shapesToSkip may still
		// be replaced by countLoopsToShapes below.
		sequentializedNodeIds = new HashSet<String>();
		shapesToSkip = new HashSet<Shape>();
		
		//Set initial values
		nodesWaitingForStart = getStartElements();
		nodesWaitingForCompletion = new HashMap<Shape,Integer>();
		
		// Must run after shapesToSkip is created and before the traversal. It fills the loop
		// counts that handleNode subtracts, and on a large process it replaces shapesToSkip.
		numberOfLoopsToAShape = countLoopsToShapes();

		//Sort start events
		if (nodesWaitingForStart.size() > 1) {
			// Sorted and then reversed because the list is consumed from its end, so the start
			// event ranked first by startEventComparator is handled first.
			Collections.sort(nodesWaitingForStart, startEventComparator);
			Collections.reverse(nodesWaitingForStart);
		}
		
		//While the nodesWaitingForStart-list is not empty...
		while(!nodesWaitingForStart.isEmpty()) {
			// The list works as a stack. Targets pushed during handleNode are popped before the
			// remaining start events, so one branch is finished before the next start is taken.
			Node node = nodesWaitingForStart.remove(nodesWaitingForStart.size() - 1);
			handleNode(node);
		}
		
		if(nodesWaitingForCompletion.size() != 0) {
			// Unfinished merges are fatal only when nothing was skipped. After a threshold cut,
			// waiting nodes are expected and only logged.
			if(failFast && shapesToSkip.isEmpty()) throw new IllegalStateException("ProcessSequenceOrganizer.nodesWaitingForCompletion is not empty although there are no more passes to take.");
			else LOGGER.warn("ProcessSequenceOrganizer.nodesWaitingForCompletion is not empty although there are no more passes to take. All remaining nodes will be appended without consideration of the sequential order.");
		}
		
		// With appending, every still unsequenced node is added, nested ones included. Without it,
		// leftovers are added only after a threshold cut, and then only direct children of the
		// process that have some flow edge in this context.
		if (appendUnconnectedElements) {
			LOGGER.debug("Adding unconnected or ignored nodes...");
			Set<Node> unconnectedNodes = getUnconnectedNodes();
			for (Node n : unconnectedNodes) {
				LOGGER.debug("Adding unconnected or ignored node...");
				addToSequentializedNodeList(n);
			}
		} else if(!shapesToSkip.isEmpty()) {
			LOGGER.debug("Adding ignored nodes...");
			Set<Node> unconnectedNodesByHeuristic = getUnconnectedNodesByHeuristic();

			//Remaining nodes are sorted before they are appended
			TreeSet<Node> sortedRemainingNodes = new TreeSet<Node>(startEventComparator);
			
			// Only direct children are considered here, and removeAll matches by equals.
			List<Shape> shapesToAppend = new ArrayList<Shape>(process.getChildShapesReadOnly());
			shapesToAppend.removeAll(sequentializedNodes);
			shapesToAppend.removeAll(unconnectedNodesByHeuristic);
			for (Shape n : shapesToAppend) {
				if(n instanceof Node) sortedRemainingNodes.add((Node) n);
			}

			for(Node n : sortedRemainingNodes) {
				LOGGER.debug("Adding ignored node...");
				addToSequentializedNodeList(n);
			}
		}
		
		return sequentializedNodes;
	}

	private void handleNode(Node node) {
		//If the node is already completed, do nothing
		if (sequentializedNodeIds.contains(node.getResourceId())) {
			return;
		}
		if(shapesToSkip.contains(node)){
			LOGGER.debug("Skipping a node as the current process contains too many nodes for efficient sequence organization already.");
			return;
		}
		
		//Is the node an event?
		boolean isEvent = (getNodeEventIsAttachedTo(node) != null);
		//If an event and attached node is missing => continue with the attached node instead.
		if (isEvent && !sequentializedNodeIds.contains((getNodeEventIsAttachedTo(node)).getResourceId())) {
			node = getNodeEventIsAttachedTo(node);
			isEvent = false;
		}
		
		//Get the flow edges for the node
		
		List<Shape> incomings = getIncomingShapesOfTypeInSameContext(node,
				controlFlowType);

		List<Shape> outgoings = getOutgoingShapesOfTypeInSameContext(node,
				controlFlowType);

		int inDegree = incomings.size();
		// For an attached event, one incoming is discounted from the passes it needs.
		if (isEvent){
			inDegree--;
		}

		int outDegree = outgoings.size();
		
		List<Node> attachedNodes = getAttachedNodes(node);
		
		// A single outgoing edge needs no sorting. With several, edges leaving attached nodes are
		// dropped and the list is reversed, so removing from the end takes the edge ranked first.
		// outDegree keeps the count from before the removal.
		if ( outDegree > 1) {
			
			//Remove event edges from outgoings list
			for (Shape attNode : attachedNodes) {
				outgoings.removeAll(attNode.getOutgoingEdgesReadOnly());
			}
			sortOutgoingEdges(outgoings);
			Collections.reverse(outgoings);	
		}
		
		
		// # Check in-degree #

		//Do we have enough passes on this node?
		if (inDegree - getNumberOfAttachedLoops(node) <= 1) {
			//Yes
			
			addToSequentializedNodeList(node);
			
			// A node gets here when inDegree minus loop-backs is at most 1. That covers a plain
			// node, or a merge whose other incomings are all loop-backs, and either is taken on
			// its first arrival.
			if (outDegree >= 1) {
			
				// # Select the next node #
				
				//Get the next node...
				
				Node nodeToContinue = null;
				
				//First attached nodes, else one of the outgoing nodes
				if (attachedNodes.size() >= 1) {
					// Attached nodes are followed before any outgoing flow. The last one goes
					// first and the rest wait on the stack.
					nodeToContinue = attachedNodes.remove(attachedNodes.size() -1);
				} else {
					// A target that is not a node ends this path.
					Shape target = ((Edge) outgoings.remove(outgoings.size() -1)).getTarget();
					if (target.isNode()) {
						nodeToContinue = (Node) target;
					}
				}

				//All the other outgoings will be added to the "waiting for start"-list
				for (Shape outgoingEdge : outgoings) {
					//Get the target of the outgoing edge
					Shape target = ((Edge)outgoingEdge).getTarget();
					if (target.isNode()) {
						nodesWaitingForStart.add((Node) target);
					}
				}
				
				//All the other attached nodes will be added to the "waiting for start"-list
				if (attachedNodes.size() >= 1) {
					nodesWaitingForStart.addAll(attachedNodes);
				}
			
				//Traverse into the next node
				if (nodeToContinue != null) {
					handleNode(nodeToContinue);
				}
			}
			
			
			
		} else {
			//No
			
			//Is there already an entry for this node?
			Integer alreadyWaiting = nodesWaitingForCompletion.get(node);

			// Counts arrivals at a merge until arrivals plus loop-backs reach inDegree. With three
			// incomings and no loops, the first two arrivals store 1 and 2 and the third releases
			// the node. With one loop-back, the second arrival already releases it (1+1+1 = 3).
			if (alreadyWaiting == null) {
				//If no, put a new entry
				nodesWaitingForCompletion.put(node, 1);
				
			} else if (alreadyWaiting + getNumberOfAttachedLoops(node) + 1 < inDegree) {
				//If yes, increase the number
				nodesWaitingForCompletion.put(node, alreadyWaiting + 1);

			} else {
				//If all incomings already processed, continue

				//Remove the entry
				nodesWaitingForCompletion.remove(node);
				
				addToSequentializedNodeList(node);
				
				if (outDegree >= 1) {

					// # Select the next node #
					
					//Get the next node...
					
					Shape target = !attachedNodes.isEmpty() ? attachedNodes.remove(attachedNodes.size() - 1)
							: ((Edge) outgoings.remove(outgoings.size() - 1)).getTarget();
					Node nodeToContinue = target instanceof Node ? (Node) target : null;

					//All the other outgoings will be added to the "waiting for start"-list
					for (Shape waitingEdge : outgoings) {
						target = ((Edge)waitingEdge).getTarget();
						if (target.isNode()) {
							nodesWaitingForStart.add((Node) target);
						}
					}
					nodesWaitingForStart.addAll(attachedNodes);
					
					//Traverse into the next node
					if (nodeToContinue != null) {
						handleNode(nodeToContinue);
					}
				}
			
			}
		}
	}

	/**
	 * Returns the first node among the incomings of the shape, i.e. the node an
	 * attached event belongs to, or null if there is none.
	 */
	private Node getNodeEventIsAttachedTo(Shape shape) {
		for (Shape s : shape.getIncomingsReadOnly()) {
			if (s.isNode()) {
				return (Node) s;
			}
		}
		return null;
	}

	/**
	 * Adds it to the result and does all other associated bookkeeping.
	 */
	private void addToSequentializedNodeList(Node node) {
		// List and id set must change together, because handleNode checks membership by id.
		sequentializedNodes.add(node);
		sequentializedNodeIds.add(node.getResourceId());
		
		// If node is a sub process, the children have to be handled as well
		if (isOwnProcessContext(node)) {
			// The sub-process's own nodes follow directly after it, ordered by a separate
			// organizer with the same settings.
			ProcessSequenceOrganizer pso = createNewSequentializer(node);
			for (Node n : pso.getSequentializedNodes()) {
				sequentializedNodes.add(n);
				sequentializedNodeIds.add(n.getResourceId());
			}
		}
	}
	
	/**
	 * Creates a new sequentializer for the given subprocess.
	 * May be overridden by subclasses that require different kinds of sequentializers for sub-processes. 
	 */
	protected ProcessSequenceOrganizer createNewSequentializer(Shape subprocess) {
		return new ProcessSequenceOrganizer(subprocess, controlFlowType, edgeComparator, startEventComparator, appendUnconnectedElements, failFast);
	}

	private List<Node> getStartElements() {
		List<Node> result = new LinkedList<Node>();
		getStartElements(process, result);
		return result;
	}
	
	private void getStartElements(Shape parent, List<Node> result) {
		for (Shape s : parent.getChildShapesReadOnly()) {
			if (s.isNode()) {
				Node n = (Node) s;
				int inSize = getIncomingShapesOfTypeInSameContext(s, controlFlowType).size();
				int outSize = getOutgoingShapesOfTypeInSameContext(s, controlFlowType).size();
				boolean ownProcessContext = isOwnProcessContext(s);
				
				// A start candidate has outgoing flow but no incoming flow in this context. A node
				// with its own context and no flow at all is added too, so it still gets
				// sequentialized.
				if(inSize == 0 && outSize > 0){
					// We have a potential starting node
					result.add(n);
				} else if(inSize == 0 && outSize == 0 && ownProcessContext) {
					// We have an empty sub-process or a task/event without flow.
					// We handle both cases as non-connected shapes and append them.
					result.add(n);
				}
				
				// Only nodes without their own context are searched for nested candidates.
				if(!ownProcessContext){
					getStartElements(s, result);
				}
				
			}
		}
	}

	/**
	 * Searches for all shapes that don't have any incoming or outgoing shapes of the desired type in the same context.
	 * Some of these shapes (e.g. implicit start or end events) may be desired in the end.
	 * Thus, whether a shape should actually be appended to the sequence afterwards has to be decided separately. 
	 * @return All shapes without any incomings or outgoings in the same context, ordered by the start event comparator.
	 */
	private Set<Node> getUnconnectedNodesByHeuristic() {
		Set<Node> result = new TreeSet<Node>(startEventComparator);
		getUnconnectedNodesByHeuristic(process, result);
		
		return result;
	}

	/**
	 * Searches recursively for all shapes that don't have any incoming or outgoing shapes of the desired type in the same context.
	 * Some of these shapes (e.g. implicit start or end events) may be desired in the end.
	 * Thus, whether a shape should actually be appended to the sequence afterwards has to be decided separately. 
	 * 
	 * @param parent The shape to search for unconnected shapes in, recursively.
	 * @param result The set to which all detected shapes are added.
	 */
	private void getUnconnectedNodesByHeuristic(Shape parent, Set<Node> result) {
		for (Shape child : parent.getChildShapesReadOnly()) {
			if (child.isNode()) {
				Node n = (Node) child;
				boolean ownProcessContext = isOwnProcessContext(child);
				
				if (!ownProcessContext && getIncomingShapesOfTypeInSameContext(child, controlFlowType).isEmpty() 
						&& getOutgoingShapesOfTypeInSameContext(child, controlFlowType).isEmpty()) {
					result.add(n);
				}
				
				// Search the children of nodes without their own process context,
				// and of those that are to be skipped
				if (!ownProcessContext || shapesToSkip.contains(child)) {
					getUnconnectedNodesByHeuristic(child, result);
				}
			} else {
				// This was not a node, but a flow shape
				// Still, search for more
				getUnconnectedNodesByHeuristic(child, result);
			}
		}
	}
	
	/**
	 * <p>
	 * Searches for all nodes that are still not serialized, sorted by the start event comparator.
	 * </p><p>
	 * Does nothing else, i.e. does not declare additional nodes for a repeated execution.
	 * </p>
	 * @return All shapes that are not part of the set of serialized nodes.
	 */
	public Set<Node> getUnconnectedNodes() {
		return getUnconnectedNodes(startEventComparator);
	}
	
	/**
	 * <p>
	 * Searches for all nodes that are still not serialized. 
	 * </p><p>
	 * Does nothing else, i.e. does not declare additional nodes for a repeated execution.
	 * </p>
	 * 
	 * @param shapeComparator the Comparator to use for sorting
	 * @return All shapes that are not part of the set of serialized nodes.
	 */
	public Set<Node> getUnconnectedNodes(Comparator<Shape> shapeComparator) {
		Set<Node> result = new TreeSet<Node>(shapeComparator);
		getUnconnectedNode(process, result);
		
		return result;
	}

	/**
	 * Searches recursively for all nodes that are still not serialized.<br/>
	 * Non-node shapes are searched for more; nodes with their own process context are neither added nor searched.
	 * 
	 * @param parent The shape to search for unconnected shapes in, recursively.
	 * @param result The set to which all detected shapes are added. 
	 */
	private void getUnconnectedNode(Shape parent, Collection<Node> result) {
		// Ids already in the result are collected because the TreeSet tests membership with its
		// comparator, not by id.
		Set<String> resultIds = new HashSet<String>();
		for(Node r : result){
			resultIds.add(r.getResourceId());
		}
		for (Shape child : parent.getChildShapesReadOnly()) {
			if (child.isNode()) {
				Node n = (Node) child;
				boolean ownProcessContext = isOwnProcessContext(child);
				
				if (!ownProcessContext && !sequentializedNodeIds.contains(n.getResourceId()) && !resultIds.contains(n.getResourceId())) {
					result.add(n);
				}
				
				// Search the children of nodes without their own process context
				if (!ownProcessContext) {
					getUnconnectedNode(child, result);
				}
			} else {
				// This was not a node, but a flow shape or shape cluster 
				// Still, search for more
				getUnconnectedNode(child, result);
			}
		}
	}

	protected boolean isOwnProcessContext(Shape s) {
		// A shape counts as its own process context exactly when it has no parent.
		return s.getParent() == null;
    }
	
	protected boolean hasSameProcessContext(Shape s) {
		return process.getResourceId().equals(getProcessContext(s));
	}
	
	/**
	 * Climbs to the nearest parent that is its own context. A shape without a parent belongs to
	 * this organizer's process.
	 */
	private String getProcessContext(Shape s) {
		Shape parent = s.getParent();
		if (parent == null) {
			return process.getResourceId();
		} else if (isOwnProcessContext(parent)) {
			return parent.getResourceId();
		} else {
			return getProcessContext(parent);
		}
	}

	protected List<Shape> getIncomingShapesOfTypeInSameContext(Shape shape, String type) {
		List<Shape> result = new LinkedList<Shape>();
		for (Shape in : shape.getIncomingsReadOnly()) {
			// An incoming edge counts only if at least one of its sources lies in this organizer's
			// context.
			if (in.getStencilId().equals(type) && hasSourceInSameContext(in)) {
				result.add(in);
			}
		}
		return result;
	}
	
	protected boolean hasSourceInSameContext(Shape edge) {
		for (Shape src : edge.getIncomingsReadOnly()) {
			if (hasSameProcessContext(src)) {
				return true;
			}
		}
		return false;
	}

	protected List<Shape> getOutgoingShapesOfTypeInSameContext(Shape shape, String type) {
		List<Shape> result = new LinkedList<Shape>();
		for (Shape out : shape.getOutgoingsReadOnly()) {
			if (out.getStencilId().equals(type) && hasTargetInSameContext(out)) {
				result.add(out);
			}
		}
		return result;
	}
	
	protected boolean hasTargetInSameContext(Shape edge) {
		Shape target = ((Edge) edge).getTarget();
		// An edge without a target never counts as outgoing.
		return target != null && hasSameProcessContext(target);
	}

	private void sortOutgoingEdges(List<Shape> out) {
		Collections.sort(out, edgeComparator);
	}
	
	private Map<Shape, Integer> countLoopsToShapes() {
		numberOfLoopsToAShape = setupLoopsToShape();
		countLoops(getStartElements());
		return numberOfLoopsToAShape;
	}
	
	/**
	 * Initializes a map entry for every child shape with a value of 0.
	 * This is for allowing the method getNumberOfAttachedLoops to return 0
	 * for all potential loops without having to add an entry first.
	 */
	private Map<Shape,Integer> setupLoopsToShape() {
		Map<Shape, Integer> rawLoopsToShape = new HashMap<Shape, Integer>();
		// Only direct children get the initial 0. Nested shapes fall back to 0 through
		// getNumberOfAttachedLoops.
		for (Shape child : process.getChildShapesReadOnly()) {
			rawLoopsToShape.put(child, 0);
		}
		return rawLoopsToShape;
	}
	
	private void countLoops(Collection<? extends Shape> startElements) {
		//Set up temporary structures
		Set<Shape> processChildShapes = new HashSet<Shape>(process.getChildShapesReadOnly());
		Set<Shape> visitedElements = new HashSet<Shape>(processChildShapes.size());
		//All elements seen during the traversal; visitedElements only holds the current path
		Set<Shape> allSeenElements = new HashSet<Shape>(processChildShapes.size());
		boolean thresholdReached = false;

		for(Shape startElement : startElements){
			// The |= keeps the flag set once any start element hits the threshold.
			thresholdReached |= countLoops(allSeenElements, visitedElements, startElement);
		}
		
		if(thresholdReached){
			//If the process node count is higher than the threshold, we add all the remaining nodes to "shapesToSkip"
			processChildShapes.removeAll(allSeenElements); //remove everything that has been found already
			// Unreached children are narrowed to diagram nodes, so edges never land in
			// shapesToSkip.
			processChildShapes.retainAll(process.getDiagram().getAllNodes()); //retain only nodes
			shapesToSkip = processChildShapes; //those are now the nodes to skip
		}
	}
	
	/**
	 * Depth-first loop count starting at currentElement. Returns true if the threshold was hit
	 * anywhere below.
	 */
	boolean countLoops(Collection<Shape> allSeenElements, Collection<Shape> visitedElements, Shape currentElement){
		if (visitedElements.contains(currentElement)) { //bekannter Knoten
			//Knoten wird ein weiteres Mal besucht
			increaseLoopCount(currentElement);
			return false;
		}
			
		//Wurde dieser Knoten schon komplett nach Loops abgesucht?
		if (getNumberOfAttachedLoops(currentElement) > 0) {
			return false;
		}

		// Over the threshold means 51 or more seen shapes. The search stops without marking the
		// current shape as seen.
		if(allSeenElements.size() > SHAPE_THRESHOLD){
			LOGGER.debug("Size is bigger than SHAPE_THRESHOLD: " + allSeenElements.size());
			return true;
		}
		
		allSeenElements.add(currentElement);

		visitedElements.add(currentElement);
		boolean thresholdReached = false;
		
		List<Shape> outgoingShapes = getOutgoingShapesOfTypeInSameContext(currentElement, controlFlowType);
		for (Shape edge: outgoingShapes) {
			Shape target = ((Edge) edge).getTarget();
			// A target on the current path closes a loop back into it.
			if(visitedElements.contains(target)){
				//Knoten wird besucht
				increaseLoopCount(target);
			}
			else if(getNumberOfAttachedLoops(target) <= 0){
				//Knoten wurde noch nicht besucht, und es gibt auch keinen gespeicherten Eintrag => komplett absuchen
				thresholdReached |= countLoops(allSeenElements, visitedElements, target);
			}
		}
		// Only the current path stays in visitedElements, so a shape reached over two branches
		// that join without a cycle is not counted as a loop.
		visitedElements.remove(currentElement);
		return thresholdReached;
	}
	
	/**
	 * Counts up the number of loops that point to the currentElement by one.
	 */
	private void increaseLoopCount(Shape currentElement) {
		int oldLoopCount = getNumberOfAttachedLoops(currentElement);
		int newLoopCount = oldLoopCount + 1;
		numberOfLoopsToAShape.put(currentElement, newLoopCount);
	}
	
	/**
	 * Retrieves the number of loops that point to that shape.
	 */
	private int getNumberOfAttachedLoops(Shape shape) {
		if (numberOfLoopsToAShape.containsKey(shape)) {
			return numberOfLoopsToAShape.get(shape);
		} else {
			return 0;
		}
	}
	
	/**
	 * Nodes directly among a shape's outgoings, linked without a flow edge. An edge has none.
	 */
	private List<Node> getAttachedNodes(Shape shape) {
		List<Node> result = new LinkedList<Node>();
		if (shape.isEdge()) {
			return result;
		}
		for (Shape node : shape.getOutgoingsReadOnly()) {
			if (node.isNode()) {
				result.add((Node) node);
			}
		}
		return result;
		
	}

}
