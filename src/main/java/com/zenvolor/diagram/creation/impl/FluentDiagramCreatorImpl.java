/*
 * Builds a Diagram through chained calls while keeping a cursor position, a work context that
 * receives nodes inserted without a parent, a stack of focused shapes and a map of named markers.
 * createNode hands this object to a FluentNodeCreatorImpl both as the object to return and as its
 * NodeContainer. That node creator's insert calls prepareInsertion and then insert, which attaches
 * the node, adds its queued edges, focuses it and notifies listeners. Edges take their stencil
 * from the ConnectionTypeProvider and their dockers from the DockerCreator, and are always added
 * to the diagram itself. layoutDiagram then lays out only the edges the EdgeFilter returns.
 */
package com.zenvolor.diagram.creation.impl;

import com.zenvolor.diagram.creation.ConnectionTypeProvider;
import com.zenvolor.diagram.creation.DockerCreator;
import com.zenvolor.diagram.creation.EdgeCreator;
import com.zenvolor.diagram.creation.EdgeFilter;
import com.zenvolor.diagram.creation.FluentDiagramCreator;
import com.zenvolor.diagram.creation.FluentNodeCreator;
import com.zenvolor.diagram.creation.FromEdgeCreator;
import com.zenvolor.diagram.creation.NodeContainer;
import com.zenvolor.diagram.creation.NodeCreationListener;
import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.StencilSet;
import com.zenvolor.diagram.stencilset.access.StencilsetInfos;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.diagram.util.EdgeLayouter;
import com.zenvolor.diagram.util.ShapeUtil;
import com.zenvolor.util.UUID;

import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.oryxeditor.server.diagram.Bounds;
import org.oryxeditor.server.diagram.Point;
import org.oryxeditor.server.diagram.StencilSetReference;

public class FluentDiagramCreatorImpl implements FluentDiagramCreator, 
										NodeContainer{

	/**
	 * Cursor on which new nodes are centered; move and moveTo(x, y) change this Point in place,
	 * while moveTo(Point) and applyFocus replace the reference.
	 */
	private Point position;
	private Diagram diagram;
	
	private ConnectionTypeProvider connectionTypeProvider;
	private DockerCreator dockerCreator;
	private EdgeFilter edgeFilter;
	private Collection<StencilInfo> expandingStencils;
	private ParentShapeExpander parentShapeExpander;
	
	/**
	 * Top of the stack is the focused shape; a null entry, pushed by workIn, means nothing is
	 * focused in the current context.
	 */
	private Deque<Shape> nodeStack;
	/**
	 * Default parent for insert when no parent is given; starts as the diagram itself.
	 */
	private Shape workContext;
	/**
	 * Marker name to shape; putting an existing name replaces the earlier shape, and unknown names
	 * read as null.
	 */
	private HashMap<String, Shape> markers;
	
	/**
	 * Listeners are called in the order they were added; duplicates are kept and called once per
	 * entry.
	 */
	private List<NodeCreationListener> creationListeners;
	
	/**
	 * Creates a fresh diagram whose stencil set reference comes from the given stencil's stencil
	 * set.
	 */
	public FluentDiagramCreatorImpl(StencilInfo stencilInfo){
		this(createDiagram(stencilInfo, stencilInfo.getStencilsetInfo()));
	}
	
	
	/**
	 * Starts with default connection, docker and edge-filter strategies, no listeners, an empty
	 * focus stack and the cursor at (0, 0).
	 */
	public FluentDiagramCreatorImpl (Diagram diagram) {
		this.position = new Point(0,0);
		connectionTypeProvider = new DefaultConnectionTypeProvider();
		dockerCreator = new DefaultDockerCreator();
		edgeFilter = new DefaultEdgeFilter();
		expandingStencils = Collections.emptyList();
		nodeStack = new LinkedList<Shape>();
		markers = new HashMap<String, Shape>();
		creationListeners = new LinkedList<NodeCreationListener>();
		this.diagram = diagram;
		workContext = diagram;
	}
	
	@Override
	public FluentDiagramCreator workIn(String marker) {
		// An unknown marker yields null, which the overload below maps to the diagram.
		return workIn(markers.get(marker));
	}

	@Override
	public FluentDiagramCreator workIn(Shape shape) {
		// Re-entering the current context returns early, so it neither clears the focus nor resets
		// the cursor.
		if (shape == workContext)
			return this;
		if (shape == null) 
			workContext = diagram;
		else
			workContext = shape;
		// no shape is focused in the new context
		nodeStack.push(null);
		// The cursor is reset in place, so any Point object currently held as position is changed
		// as well.
		position.set(0, 0);
		return this;
	}

	@Override
	public FluentDiagramCreator workInDiagram() {
		// Does nothing when the diagram is already the work context.
		workIn(diagram);
		return this;
	}
	
	@Override
	public FluentNodeCreator createNode(StencilInfo stencilInfo) {
		// The node is only built and centered here; it joins the diagram when the returned
		// creator's insert is called.
		return new FluentNodeCreatorImpl(this, this, stencilInfo, position);
	}
	
	public FluentNodeCreator createChildNode(StencilInfo stencilInfo, String marker){
		return createChildNode(stencilInfo, markers.get(marker));
	}
	
	public FluentNodeCreator createChildNode(StencilInfo stencilInfo, Shape parentShape){
		// A null parentShape, including one from an unknown marker, makes insert fall back to the
		// work context.
		return new FluentNodeCreatorImpl(this, this, stencilInfo, position).asChildOf(parentShape);
	}	
	
	public FluentDiagramCreator setConnectionType(StencilInfo connectionType) {
		// Goes to the current provider only, so a later setConnectionTypeProvider call drops this
		// setting.
		connectionTypeProvider.setConnectionType(connectionType);
		return this;
	}
	
	private StencilInfo getConnectionType(Shape source, Shape target) {
		return connectionTypeProvider.determineConnectionType(source, target);
	}
	
	public Shape getMarkedShape(String name) {
		return markers.get(name);
	}

	public Shape getFocusedShape() {
		// Returns null both for an empty stack and for a null entry pushed by workIn.
		return nodeStack.peek();
	}

	@Override
	public FluentDiagramCreator markFocusedNode(String name) {
		// Does nothing when nothing is focused, so the name stays unbound or keeps its earlier
		// shape.
		Shape focusedNode = getFocusedShape();
		if (focusedNode != null)
			markers.put(name, focusedNode);
		return this;
	}

	@Override
	public FluentDiagramCreator mark(String marker, Shape shape) {
		markers.put(marker, shape);
		return this;
	}
	
	public FluentDiagramCreator focusMarkedShape(String name){
		// An unknown name leaves focus and cursor unchanged.
		Shape shape = markers.get(name);
		if (shape != null) {
			nodeStack.push(shape);
			applyFocus();
		}
		return this;
	}
	
	/**
	 * Moves into the focused shape's parent before taking its center. workIn pushes a null and
	 * resets the cursor, so the shape is pushed again on top of it and the position assignment
	 * comes after it.
	 */
	private void applyFocus() {
		Shape focusedShape = getFocusedShape(); 
		if (focusedShape == null)
			return;
		if (workContext != focusedShape.getParent()) {
			workIn(focusedShape.getParent());
			nodeStack.push(focusedShape);
		}
		// Replaces the cursor with the shape's center. If the context had to change, the stack now
		// ends in shape, null, shape, so one focusPreviousNode exposes the null, leaves nothing
		// focused and keeps the cursor at this center.
		position = focusedShape.getBounds().getCenter();		
	}

	/**
	 * Does not restore the earlier work context unless the shape that is now on top has a
	 * different parent.
	 */
	public FluentDiagramCreator focusPreviousNode(){
		if (!nodeStack.isEmpty()){
			nodeStack.pop();
			applyFocus();
		}
		return this;
	}
	
	@Override
	public FluentDiagramCreator focusShape(String shapeId) {
		// Looks the id up across the whole diagram; an unknown id changes nothing.
		Shape shape = diagram.getShapeById(shapeId);
		if (shape != null){
			nodeStack.push(shape);
			applyFocus();
		}
		return this;
	}

	/**
	 * Keeps the caller's Point itself, so later move, moveTo(x, y) and workIn calls modify that
	 * object.
	 */
	public FluentDiagramCreator moveTo(Point position){
		this.position = position;
		return this;
	}
	
	public FluentDiagramCreator moveTo(double x, double y){
		position.set(x, y);
		return this;
	}
	
	/**
	 * Diagram id and system id are two separately generated UUIDs.
	 */
	private static Diagram createDiagram(StencilInfo stencilInfo, StencilsetInfos stencilsetInfo){
		Diagram diagram = new Diagram(UUID.generate(), stencilInfo);
		diagram.setSystemId(UUID.generate());
		diagram.setBounds(createBounds());
		diagram.setStencilsetRef(new StencilSetReference(stencilsetInfo.toString()));
		return diagram;
	}
	
	/**
	 * Every new diagram gets the fixed canvas (0, 0) to (1500, 1500).
	 */
	protected static Bounds createBounds() {
        Point upperLeft = new Point(0,0);
        Point lowerRight = new Point(1500,1500);
        
        return new Bounds(upperLeft, lowerRight);
    }
	
	@Override
	public FluentDiagramCreator insert(Node node, Shape parent) {
		return insert(node, null, parent);
	}
	
	/**
	 * Listeners see the node before it has a parent or edges; insert follows right after.
	 */
	public void prepareInsertion(FluentNodeCreator nodeCreator) {
		for (NodeCreationListener listener : creationListeners)
			listener.nodeWillBeInserted(nodeCreator.revealNode(), nodeCreator);
	}

	@Override
	public FluentDiagramCreator insert(Node node, List<EdgeCreator> edges, Shape parent) {
		// A null parent means the node goes into the current work context.
		if (parent == null)	{
			parent = workContext;	
		}
		
		parent.addChildShape(node);
		
		// Edges are added after the node has a parent, and they go to the diagram rather than to
		// that parent.
		if (edges != null)
			for (EdgeCreator edge : edges)
				addEdge(edge);
		
		// The inserted node becomes the focused shape, so placeRelative and focused-node
		// connections now use it.
		nodeStack.push(node);

		// Runs after the parent and edges are in place; a ParentShapeExpander registered through
		// setAutoExpandingShapes reacts here.
		notifyNodeCreationListeners(node);
		
		return this;
	}
			
	@Override
	public void addEdge(EdgeCreator edgeCreator) {
		Edge edge = edgeCreator.getEdge();
		StencilInfo info = getConnectionType(edge.getSource(), edge.getTarget());
		if (info == null)
			throw new IllegalStateException("Cannot add connection between shapes if connection type is not set.");
		edge.setStencilId(info.getId());
		dockerCreator.addDockers(edge, info);
		diagram.addChildShape(edge);
		if (edgeCreator.hasLabel()){
			ShapeUtil.applyLabel(
					edge, info, edgeCreator.getLabel());  
			mark(edgeCreator.getLabel(), edge); 
		}
		if (edgeCreator.hasMarker()){
			System.out.println("marker of edge: " + edgeCreator.getMarker());
			mark(edgeCreator.getMarker(), edge);
		}			
	}
	
	private void notifyNodeCreationListeners(Node node) {
		for (NodeCreationListener listener : creationListeners)
			listener.nodeInserted(node); 		
	}
	
	@Override
	public FromEdgeCreator<FluentDiagramCreator> connect() {
		// This object serves both as the value returned after the second step and as the container
		// that resolves markers and focus.
		return new TwoStepEdgeCreatorImpl<FluentDiagramCreator>(this, this);
	}

	public FluentDiagramCreator connectNodes(Shape source, Shape target) {
		connectWithEdge(source, target);
		return this;
	}

	public FluentDiagramCreator connectFocusedNodeWith(String marker) {
		// Does nothing when nothing is focused or the marker is unknown, because connectWithEdge
		// returns early on a null end.
		connectWithEdge(getFocusedShape(), markers.get(marker));
		return this;
	}
	
	/**
	 * Unlike addEdge, creates the edge itself, with no label or marker; a null end returns null
	 * without adding anything.
	 */
	private Edge connectWithEdge(Shape source, Shape target){
		if (source == null || target == null)
			return null;
		StencilInfo info = getConnectionType(source, target);
		if (info == null)
			throw new IllegalStateException("Cannot add connection between shapes if connection type is not set.");
		Edge edge = new Edge(UUID.generate(), info);
		edge.connectToASource(source);
		edge.connectToATarget(target);
		dockerCreator.addDockers(edge, info);
		diagram.addChildShape(edge);
		return edge;
	}	
	
	@Override
	public FluentDiagramCreator move(Point delta) {
		// Shifts the current Point object in place, including one handed in through moveTo(Point).
		position.add(delta);
		return this;
	}

	@Override
	public FluentDiagramCreator move(double deltaX, double deltaY) {
		position.add(deltaX, deltaY);
		return this;
	}

	@Override
	public FluentDiagramCreator moveHorizontally(double deltaX) {
		return move(deltaX, 0);
	}

	@Override
	public FluentDiagramCreator moveVertically(double deltaY) {
		return move(0, deltaY);
	}

	@Override
	public Diagram getDiagram() {
		return diagram;
	}
	
	@Override
	public Diagram layoutDiagram(StencilSet stencilSet) {
		// The stencil set is set before layout so EdgeLayouter works with it; edges the filter
		// drops keep their dockers as they are.
		diagram.setStencilset(stencilSet);
		EdgeLayouter.layoutEdges(diagram, edgeFilter.filterEdges(diagram.getAllEdges()));
		return diagram;
	}	
	
	@Override
	public FluentDiagramCreator setDockerCreator(DockerCreator dockerCreator) {
		// A null docker creator is ignored and the current one is kept.
		if (dockerCreator != null)
			this.dockerCreator = dockerCreator;
		return this;
	} 

	@Override
	public FluentDiagramCreator setAutoExpandingShapes(Collection<StencilInfo> stencilInfos) {
		// Any previous expander is removed first, so a null or empty collection simply turns
		// auto-expansion off.
		if (parentShapeExpander != null){
			removeNodeCreationListener(parentShapeExpander);
			parentShapeExpander = null;
		}
		if ((stencilInfos != null) && (!stencilInfos.isEmpty())){
			parentShapeExpander = new ParentShapeExpander(stencilInfos);
			addNodeCreationListener(parentShapeExpander);
		}
		return this;

	}
	
	@Override
	public void addNodeCreationListener(NodeCreationListener shapeCreationListener) {
		// Null is ignored; adding the same listener twice makes it fire twice.
		if (shapeCreationListener != null)
			creationListeners.add(shapeCreationListener);
		
	}
	
	/**
	 * Removes only the first matching entry and reports whether one was found.
	 */
	private boolean removeNodeCreationListener(NodeCreationListener shapeCreationListener){
		if (shapeCreationListener != null)
			return creationListeners.remove(shapeCreationListener);
		else
			return false;
	}

	@Override
	public FluentDiagramCreator setConnectionTypeProvider(
			ConnectionTypeProvider connectionTypeProvider) {
		// Stored as given, without the null check the other setters make.
		this.connectionTypeProvider = connectionTypeProvider;
		return this;
	}

	@Override
	public FluentDiagramCreator setEdgeFilter(EdgeFilter edgeFilter) {
		// A null filter is ignored and the current one is kept.
		if (edgeFilter != null)
			this.edgeFilter = edgeFilter;
		return this;
	}
	
	

}
