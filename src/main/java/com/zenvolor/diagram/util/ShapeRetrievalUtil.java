package com.zenvolor.diagram.util;

import com.zenvolor.diagram.model.Diagram;
import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.info.Bpmn2Information;
import com.zenvolor.diagram.stencilset.access.stencils.Bpmn2Stencil;
import com.zenvolor.diagram.stencilset.access.stencils.ProcessMapStencil;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;
import com.zenvolor.diagram.stencilset.access.stencils.UmlClassStencil;
import com.zenvolor.diagram.stencilset.access.stencils.UmlUseCaseStencil;
import com.zenvolor.util.formatting.StringUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.oryxeditor.server.diagram.Bounds;

/**
 * This class summarizes all methods helping to get a shape by different attributes or by pattern.
 */
public class ShapeRetrievalUtil
{
    private static Bpmn2Information bpmn2Info = new Bpmn2Information();
    
    /**
     * Reads the label of the diagram the shape belongs to, not of the shape. The diagram's stencil
     * info must supply a label property id, which is lowercased before lookup like every name read
     * in this class.
     */
    public static String getDiagramNameOf(Shape shape) {
    	return shape.getDiagram().getProperty(shape.getDiagram().getStencilInfo().getIdOfLabelProperty().toLowerCase());
    }
    
    /**
     * Returns the name of the given shape. It assumes that the stencil info contains the id of the
     * label property. Returns null if no id of label property is available.
     * 
     * @param shape The shape
     * @return name The name of the shape
     */
    public static String getNameOf( Shape shape )
    {
        StencilInfo stencilInfo = shape.getStencilInfo();
        if ( stencilInfo != null && stencilInfo.getIdOfLabelProperty() != null )
        {
            // Property keys are read in lower case, so a label id "Name" reads the property
            // "name".
            String labelProp = stencilInfo.getIdOfLabelProperty().toLowerCase();
            return shape.getProperty(labelProp);
        }
        else return null;
    }

    /**
     * Returns the lane on top of the shape. In other words, the parent lane of the shape.
     * 
     * @param shape The shape
     * @return The parent lane of the shape
     */
    public static Shape getParentLaneOf(Shape shape)
    {
    	// The first ancestor that is a lane wins, in the order getAncestorShapesReadOnly returns
    	// them. Null when no ancestor is a lane.
    	List<Shape> ancestors = shape.getAncestorShapesReadOnly();
        for (Shape ancestor : ancestors) {
            if (bpmn2Info.isLane(ancestor))
            {
                return ancestor;
            }
        }
        return null;
    }

    /**
     * Returns the pool on top of the shape. In other words, the parent pool of the shape.
     * 
     * @param shape The shape
     * @return The parent pool of the shape
     */
    public static Shape getParentPoolOf(Shape shape)
    {
    	// Same rule as getParentLaneOf, applied to pools: the first pool in ancestor order, else
    	// null.
    	List<Shape> ancestors = shape.getAncestorShapesReadOnly();
        for (Shape ancestor : ancestors) {
            if (bpmn2Info.isPool(ancestor))
            {
                return ancestor;
            }
        }
        return null;
    }      
    


    /**
     * Returns the node with the given name in the given model. Returns null if no such node can be found in the model.
     * 
     * @param value The name of the shape to search
     * @param diagram The model to search in
     * @return The node with the given name in the given model. Null if no such node can be found.
     */
    public static Node findNodeByName( String value, Diagram diagram )
    {
        // A null name returns null without scanning. Shapes with no label never match a non-null
        // value, because equals against null is false.
        if ( value != null )
        {
            List<Node> nodes = diagram.getAllNodes();
            for ( Node node : nodes )
            {
                StencilInfo stencilInfo = node.getStencilInfo();
                // Unlike findShapeByName, no node is skipped here, so every node's stencil info
                // must supply a label property id.
                String name = node.getProperty(stencilInfo.getIdOfLabelProperty().toLowerCase());
                // Names need not be unique. The first node in getAllNodes order with an equal name
                // is returned.
                if ( value.equals(name) ) return node;
            }            
        }
        return null;
    }
    
    /**
     * Returns the node with the given name and type in the given model. Returns null if no such node can be found in the model.
     * 
     * @param value The name of the shape to search
     * @param info The stencil type of the shape to search
     * @param diagram The model to search in
     * @return The node with the given name in the given model. Null if no such node can be found.
     */
    public static Node findNodeByNameAndType( String value, StencilInfo info, Diagram diagram )
    {
        if ( value != null && info != null)
        {
            List<Node> nodes = diagram.getAllNodes();
            for ( Node node : nodes )
            {
                StencilInfo stencilInfo = node.getStencilInfo();
                String name = node.getProperty(stencilInfo.getIdOfLabelProperty().toLowerCase());
                // Both name and stencil type must match. The type is compared with equals on the
                // stencil info, so a node of another stencil with the same name is passed over.
                if ( value.equals(name) && info.equals(stencilInfo)) return node;
            }            
        }
        return null;
    } 
    
    /**
     * Returns the shape with the given name in the given model. Returns null if no such node can be found in the model.
     * 
     * @param value The name of the shape to search
     * @param diagram The model to search in
     * @return The shape with the given name in the given model or null if does not exist.
     */
    public static Shape findShapeByName( String value, Diagram diagram )
    {
        if ( value != null )
        {
            // This list includes the diagram itself, so a value equal to the diagram's label
            // returns the diagram.
            List<Shape> shapes = diagram.getAllShapesIncludingDiagramReadOnly();
            for ( Shape shape : shapes )
            {
                StencilInfo stencilInfo = shape.getStencilInfo();                
                String propName = stencilInfo.getIdOfLabelProperty();
                // Shapes whose stencil has no label property are skipped rather than read.
                if (StringUtil.isNullOrEmpty(propName)) continue;
                String name = shape.getProperty(propName.toLowerCase());
                if ( name != null && value.equals(name) ) return shape;
            }            
        }
        return null;
    }

    /**
     * "Lowest" is the shape whose lower-left corner has the greatest Y. The comparison is strict,
     * so on a tie the earlier shape stays: Y values 100, 250, 250 give the second shape. Null or
     * empty input gives null.
     */
    public static Shape findShapeByLowestPosition(List<Shape> allGroups) {
    	if (allGroups == null || allGroups.size() == 0) return null;
    	// Seeding with the first element means the loop compares it with itself once, which never
    	// replaces it.
    	Shape lowestShape = allGroups.get(0);
		for (Shape shape : allGroups) {
			if(shape.getBounds().getLowerLeft().getY() > lowestShape.getBounds().getLowerLeft().getY()){
				lowestShape = shape;
			}
		}
		return lowestShape;
	}
    
    
    /**
     * Finds a shape by its resource id. Returns null if a shape with the given id does not exist in the model.
     * 
     * @param id The id of the shape to search
     * @param diagram The model to search in
     * @return The shape with the given id.
     * @see #findShapeById(String, List)
     */
    public static Shape findShapeById( String id, Diagram diagram )
    {
        // The search includes the diagram, so the diagram's own resource id finds the diagram.
        return findShapeById( id, diagram.getAllShapesIncludingDiagramReadOnly() );
    }

    /**
     * Finds a shape by its resource id in a list of shapes. Returns null if a shape with the
     * given id can not be found.
     * 
     * @param id The id of the shape to search
     * @param shapes The list of shapes to be searched
     * @return The shape with the given id. Null if no such shape exists.
     */
    public static Shape findShapeById( String id, List<Shape> shapes )
    {
        for ( Shape shape : shapes )
        {
            // Every shape in the list must have a resource id. The first shape whose id equals the
            // argument is returned, and a null argument matches nothing.
            if ( shape.getResourceId().equals(id) ) return shape;            
        }
        return null;
    }
    
    
    /**
     * Returns an edge with the given source and target name.
     * 
     * @param sourceName The name of the source shape
     * @param targetName The name of the target shape
     * @param edgeStencilInfo The edge stencil type.
     * @param diagram The model to search in
     * @return The edge connecting two shapes of the given name
     */
    public static Edge findEdgeBy( String sourceName, String targetName,
            StencilInfo edgeStencilInfo, Diagram diagram )
    {
        // Only edges whose stencil info equals edgeStencilInfo are examined.
        for ( Edge edge : getAllEdgesOfType( diagram, edgeStencilInfo ) )
        {
            Shape source = edge.getSource();
            Shape target = edge.getTarget();
            // Edges with an unconnected end are skipped. Both connected shapes must have stencils
            // that supply a label property id.
            if ( source != null && target != null )
            {
                String actSourceName = source.getProperty(
                        source.getStencilInfo().getIdOfLabelProperty().toLowerCase() );
                String actTargetName = target.getProperty(
                        target.getStencilInfo().getIdOfLabelProperty().toLowerCase() );
                
                // Check if the stencil is undirected
                if ( Bpmn2Stencil.ASSOCIATION_BIDIRECTIONAL.equals( edgeStencilInfo ) 
                  || Bpmn2Stencil.ASSOCIATION_UNDIRECTED.equals( edgeStencilInfo )
                  || UmlUseCaseStencil.ANNOTATION_EDGE.equals( edgeStencilInfo ) 
                  || UmlUseCaseStencil.UNDIRECTED_ASSOCIATION.equals( edgeStencilInfo ) 
                  || ProcessMapStencil.ASSOCIATION.equals( edgeStencilInfo ) 
                  || UmlClassStencil.UNDIRECTED_ASSOCIATION.equals( edgeStencilInfo ) )
                {
                    if ( checkByNames( sourceName, actSourceName, targetName, actTargetName, true ) )
                        return edge;
                }
                // Directed
                else
                {
                    if ( checkByNames( sourceName, actSourceName, targetName, actTargetName, false ) )
                        return edge;
                }
            }
        }
        return null;
    }
    
    /**
     * Compares reference names with the actual end names. A null or blank name on either side
     * never matches, so an edge between unlabelled shapes is never found. With crossed set,
     * swapped ends also match.
     */
    private static boolean checkByNames( String refSource, String testSource, String refTarget, String testTarget, boolean crossed )
    {
        if ( StringUtil.isNullOrWhitespace(refSource) || StringUtil.isNullOrWhitespace(testSource)
          || StringUtil.isNullOrWhitespace(refTarget) || StringUtil.isNullOrWhitespace(testTarget) )
        {
            return false;
        }
        
        // Crossed
        if ( crossed )
        {
            return (    refSource.equals( testSource )
                     && refTarget.equals( testTarget ) )
                   ||
                   (    refSource.equals( testTarget )
                     && refTarget.equals( testSource ) );
        }
        // Directed
        else
        {
            return (    refSource.equals( testSource )
                     && refTarget.equals( testTarget ) );
        }
    }    
    
    /**
     * Returns the nodes among the given shapes.
     * 
     * @param shapes The shapes from which to extract the nodes.
     * @return The nodes.
     */
    public static List<Node> getNodesOnly( Shape... shapes )
    {
        // A null array yields an empty list. Null elements and edges are dropped by the instanceof
        // check, and input order is kept.
        List<Node> result = new LinkedList<Node>();
        if ( shapes != null )
        {
            for ( Shape shape : shapes )
            {
                if ( shape instanceof Node ) result.add( (Node) shape );
            }
        }
        return result;
    }

    /**
     * Returns the edges among the given shapes.
     * 
     * @param shapes The shapes from which to extract the edges.
     * @return The edges.
     */
    public static List<Edge> getEdgesOnly( Shape... shapes )
    {
        List<Edge> result = new LinkedList<Edge>();
        if ( shapes != null )
        {
            for ( Shape shape : shapes )
            {
                if ( shape instanceof Edge ) result.add( (Edge) shape );
            }
        }
        return result;
    }

    /**
     * All four bounds are unboxed for the comparisons, so none may be null. The checks are strict,
     * so with left 0 a node whose upper-left X is 0 is excluded. Top is the smaller Y and bottom
     * the larger: the node's upper-left Y must exceed top and its lower-right Y must stay below
     * bottom.
     */
    public static List<Node> getAllNodesCompletelyInsideAbsoluteBounds( Double left, Double right, Double top,
            Double bottom, Diagram diagram )
    {
        List<Node> result = new LinkedList<Node>();
        for (Node node : diagram.getAllNodes()) {
            if( 
                    node.getAbsoluteBounds().getUpperLeft().getX() > left &&
                    node.getAbsoluteBounds().getUpperLeft().getY() > top &&
                    node.getAbsoluteBounds().getLowerRight().getX() < right &&
                    node.getAbsoluteBounds().getLowerRight().getY() < bottom){
                result.add(node);
            };
        }
        return result;
    }
    
    public static List<Shape> getAllShapesCompletelyInsideAbsoluteBounds( Bounds bounds, Diagram diagram )
    {
        List<Shape> result = new LinkedList<Shape>();
        // This list does not include the diagram itself. A shape touching any side of the bounds
        // is excluded, since the checks are strict.
        for (Shape shape : diagram.getAllShapesReadOnly()) {
            if( 
                    shape.getAbsoluteBounds().getUpperLeft().getX() > bounds.getUpperLeft().getX() &&
                    shape.getAbsoluteBounds().getUpperLeft().getY() > bounds.getUpperLeft().getY() &&
                    shape.getAbsoluteBounds().getLowerRight().getX() < bounds.getLowerRight().getX() &&
                    shape.getAbsoluteBounds().getLowerRight().getY() < bounds.getLowerRight().getY()){
                result.add(shape);
            };
        }
        return result;
    }
    

    
    /**
     * Unlike the "completely inside" variant, only the node's center must lie strictly within the
     * area, so a node partly outside is still returned.
     */
    public static List<Node> getAllNodesWhereCenterIsInsideAbsoluteBounds( Double left, Double right, Double top,
            Double bottom, Diagram diagram )
    {
        List<Node> result = new LinkedList<Node>();
        // Pools, lanes and groups are never returned, even when their center falls in the area.
        // Only the nodes they contain count.
        StencilInfo[] excluded = new StencilInfo[] { Bpmn2Stencil.POOL, Bpmn2Stencil.VERTICAL_POOL
                , Bpmn2Stencil.LANE, Bpmn2Stencil.VERTICAL_LANE, Bpmn2Stencil.GROUP
                , Bpmn2Stencil.COLLAPSED_POOL, Bpmn2Stencil.COLLAPSED_VERTICAL_POOL };
        for (Node node : getAllNodesExcludingTypes( diagram, excluded )) {
            if( 
                    node.getAbsoluteBounds().getCenter().getX() > left &&
                    node.getAbsoluteBounds().getCenter().getY() > top &&
                    node.getAbsoluteBounds().getCenter().getX() < right &&
                    node.getAbsoluteBounds().getCenter().getY() < bottom){
                result.add(node);
            };
        }
        return result;
    }    
    
    /**
     * The diagram itself is among the candidates.
     */
    public static List<Shape> getAllShapesOfType( Diagram model, StencilInfo... infos ){
        return getAllShapesOfType( model.getAllShapesIncludingDiagramReadOnly(), infos);
    }
    
    /**
     * Returns all shapes in the list matching to any of the given stencil info objects.
     * 
     * @param shapes The list of shapes that needs to be filtered
     * @param infos The stencil info objects
     * @return The shapes in the list matching to any of the given stencil info objects.
     */
    public static List<Shape> getAllShapesOfType( Collection<? extends Shape> shapes, StencilInfo... infos )
    {
        List<Shape> result = new LinkedList<Shape>();
        
        // Cast the stencil infos
        List<StencilInfo> ins;
        // Null infos behave like an empty list, so nothing matches and the result is empty. Shapes
        // without stencil info are never included.
        if ( infos == null ) ins = new LinkedList<StencilInfo>();
        else ins = Arrays.asList( infos );
        
        if ( shapes != null )
            for ( Iterator<? extends Shape> iterator = shapes.iterator(); iterator.hasNext(); )
            {
                Shape shape = iterator.next();
                if ( shape.getStencilInfo() != null && ins.contains( shape.getStencilInfo() ) )
                {
                    result.add( shape );
                }
            }
        
        return result;
    }
    
    /**
     * Returns all edges in the list matching to any of the given stencil info objects.
     * 
     * @param edges The list of edges that needs to be filtered
     * @param infos The stencil info objects
     * @return The edges in the list matching to any of the given stencil info objects.
     */
    public static List<Edge> getAllEdgesOfType( Collection<Edge> edges, StencilInfo... infos )
    {
        // The raw cast holds because the result only contains elements of the input collection,
        // which are all edges. The raw casts below rest on the same rule.
        return (List) getAllShapesOfType( edges, infos );
    }   
    
    /**
     * Returns all edges in the model matching to any of the given stencil info objects.
     * 
     * @param diagram The model the list of edges needs to be retrieved from
     * @param infos The stencil info objects
     * @return The edges in the list matching to any of the given stencil info objects.
     */
    public static List<Edge> getAllEdgesOfType( Diagram diagram, StencilInfo... infos )
    {
        return (List) getAllShapesOfType( diagram.getAllEdges(), infos );
    }
    
    /**
     * Returns all nodes in the list matching to any of the given stencil info objects.
     * 
     * @param nodes The list of nodes that needs to be filtered
     * @param infos The stencil info objects
     * @return The nodes in the list matching to any of the given stencil info objects.
     */
    public static List<Node> getAllNodesOfType( Collection<Node> nodes, StencilInfo... infos )
    {
        return (List) getAllShapesOfType( nodes, infos );
    }         
    
    /**
     * Returns all nodes in the model matching to any of the given stencil info objects.
     * 
     * @param diagram The model the list of nodes needs to be retrieved from
     * @param infos The stencil info objects
     * @return The nodes in the list matching to any of the given stencil info objects.
     */
    public static List<Node> getAllNodesOfType( Diagram diagram, StencilInfo... infos )
    {
        return (List) getAllShapesOfType( diagram.getAllNodes(), infos );
    }    
    
    /**
     * Removes all shapes matching to any of the given stencil infos in the list.
     * 
     * @param model The model
     * @param infos The stencil info objects
     * @return The list of all shapes that don't match to any of the given stencil info objects.
     */
    public static List<Shape> getAllShapesExcludingTypes( Diagram model, StencilInfo... infos )
    {
        // Candidates exclude the diagram itself, unlike getAllShapesOfType(Diagram, ...).
        return getAllShapesExcludingTypes( model.getAllShapesReadOnly(), infos );
    }
    
    /**
     * Removes all shapes matching to any of the given stencil infos in the list.
     * 
     * @param shapes The list of shapes
     * @param infos The stencil info objects
     * @return Returns the list of all shapes that don't match to any of the given stencil info objects.
     */
    public static List<Shape> getAllShapesExcludingTypes( Collection<? extends Shape> shapes, StencilInfo... infos )
    {
        List<Shape> result = new LinkedList<Shape>();
        
        // Cast the stencil infos
        List<StencilInfo> ins;
        // Null infos exclude nothing, so every shape is kept.
        if ( infos == null ) ins = new LinkedList<StencilInfo>();
        else ins = Arrays.asList( infos );            
        
        if ( shapes != null )
            for ( Iterator<? extends Shape> iterator = shapes.iterator(); iterator.hasNext(); )
            {
                Shape shape = iterator.next();
                // Unlike getAllShapesOfType, a shape without stencil info is kept here, unless
                // null itself is passed among infos.
                if ( !ins.contains( shape.getStencilInfo() ) )
                {
                    result.add( shape );
                }
            }
        
        return result;
    }
    
    /**
     * Removes all edges matching to any of the given stencil infos in the list.
     * 
     * @param edges The list of edges
     * @param infos The stencil info objects
     * @return The list of edges that don't match to any of the given stencil info objects.
     */
    public  static List<Edge> getAllEdgesExcludingTypes( Collection<Edge> edges, StencilInfo... infos )
    {
        return (List) getAllShapesExcludingTypes( edges, infos );
    }      
    
    /**
     * Removes all edges matching to any of the given stencil infos in the model.
     * 
     * @param diagram The model
     * @param infos The stencil info objects
     * @return The list of edges that don't match to any of the given stencil info objects.
     */
    public  static List<Edge> getAllEdgesExcludingTypes( Diagram diagram, StencilInfo... infos )
    {
        return (List) getAllShapesExcludingTypes( diagram.getAllEdges(), infos );
    }  
    
    /**
     * Removes all nodes matching to any of the given stencil infos in the list.
     * 
     * @param nodes The list of nodes
     * @param infos The stencil info objects
     * @return The list of nodes that don't match to any of the given stencil info objects.
     */
    @SuppressWarnings("unchecked")
    public  static List<Node> getAllNodesExcludingTypes( Collection<Node> nodes, StencilInfo... infos )
    {
        return (List) getAllShapesExcludingTypes( nodes, infos );
    }
    
    /**
     * Removes all nodes matching to any of the given stencil infos in the model.
     * 
     * @param diagram The model
     * @param infos The stencil info objects
     * @return The list of nodes that don't match to any of the given stencil info objects.
     */
    @SuppressWarnings("unchecked")
    public  static List<Node> getAllNodesExcludingTypes( Diagram diagram, StencilInfo... infos )
    {
        // Used by getAllNodesWhereCenterIsInsideAbsoluteBounds to drop container types.
        return (List) getAllShapesExcludingTypes( diagram.getAllNodes(), infos );
    }     
    
    /**
     * Returns the incoming edges of the shape matching to any of the given stencil infos.
     * 
     * @param shape The shape whose incoming edges are filtered
     * @param infos The stencil info objects
     * @return The edges
     */
    public static List<Edge> getAllIncomingEdgesOfType( Shape shape, StencilInfo... infos )
    {
        return getAllEdgesOfType( shape.getIncomingEdgesReadOnly(), infos );
    }
    
    /**
     * Returns the outgoing edges of the shape matching to any of the given stencil infos.
     * 
     * @param shape The shape whose outgoing edges are filtered
     * @param infos The stencil info objects
     * @return The edges
     */      
    public static List<Edge> getAllOutgoingEdgesOfType( Shape shape, StencilInfo... infos )
    {
        return getAllEdgesOfType( shape.getOutgoingEdgesReadOnly(), infos );
    }
    
    /**
     * Gets all edges connected to the given shape (incoming and outgoing edges)
     * 
     * @param shape The shape whose edges should be returned.
     * @return This shape's outgoing and incoming edges.
     */
    public static List<Edge> getAllConnectedEdges( Shape shape )
    {
        // Outgoing edges come first, then incoming ones. No duplicates are removed, so an edge in
        // both lists appears twice.
        List<Edge> edges = new LinkedList<Edge>();
        edges.addAll( shape.getOutgoingEdgesReadOnly() );
        edges.addAll( shape.getIncomingEdgesReadOnly() );
        return edges;
    }
    
    /**
     * Gets all nodes connected to the given shape (adjacents). For an edge these are its
     * connected nodes, for a node the nodes connected to its incoming and outgoing edges.
     * 
     * @param shape The shape whose adjacent nodes should be returned.
     * @return The connected nodes.
     */
    public static List<Node> getAllConnectedNodes( Shape shape )
    {
        // Edges take the Edge overload. For a node, the adjacents of every connected edge are
        // collected without removing duplicates, so a node reached through two edges appears
        // twice. Shapes that are neither yield an empty list.
        if ( shape instanceof Edge ) return getAllConnectedNodes( (Edge) shape );
        else if ( shape instanceof Node )
        {
            List<Node> nodes = new LinkedList<Node>();
            for ( Edge edge : getAllConnectedEdges( shape ) )
            {
                nodes.addAll( getAllConnectedNodes( edge ) );
            }
            return nodes;
        }
        else return new LinkedList<Node>();
    }
    
    /**
     * Gets all nodes connected to the given shape (adjacents) and matching to the given stencil infos.
     * 
     * @param shape The shape whose adjacent nodes should be returned.
     * @param infos The stencil infos
     * @return The connected nodes matching to the given stencil infos.
     */    
    public static List<Node> getAllConnectedNodesOfType( Shape shape, StencilInfo... infos )
    {
        // Duplicates from getAllConnectedNodes are kept. A node is returned only when its stencil
        // info equals one of infos.
        List<Node> nodes = getAllConnectedNodes( shape );
        List<Node> result = new LinkedList<Node>();
        
        // Cast the stencil infos
        List<StencilInfo> ins = Arrays.asList( infos );        
        
        for ( Node node : nodes )
        {
            StencilInfo stencilInfo = node.getStencilInfo();
            if ( infos != null && stencilInfo != null && ins.contains( stencilInfo ) )
                result.add( node );
        }
        
        return result;
    }
    
    /**
     * Only direct targets of outgoing edges that are nodes are returned, so an edge ending on
     * another edge is not followed. A null shape gives an empty list.
     */
    public static List<Shape> getAllOutgoingNodesOfType( Shape shape, StencilInfo... infos )
    {
        List<Shape> nodes = new LinkedList<Shape>();
        if ( shape == null ) return nodes;
        
        List<Edge> outgoingEdges = shape.getOutgoingEdgesReadOnly();
        
        // Cast the stencil infos
        List<StencilInfo> ins = Arrays.asList( infos );
        
        for ( Edge edge : outgoingEdges )
        {
            Shape target = edge.getTarget();
            if ( target != null && target instanceof Node && ins.contains( target.getStencilInfo() ) )
            {
                nodes.add( target );
            }
        }
        return nodes;
    }
    
    /**
     * Mirror of getAllOutgoingNodesOfType, using edge sources instead of targets.
     */
    public static List<Shape> getAllIncomingNodesOfType( Shape shape, StencilInfo... infos )
    {
        List<Shape> nodes = new LinkedList<Shape>();
        if ( shape == null ) return nodes;            
        
        List<Edge> incomingEdges = shape.getIncomingEdgesReadOnly();
        
        // Cast the stencil infos
        List<StencilInfo> ins = Arrays.asList( infos );
        
        for ( Edge edge : incomingEdges )
        {
            Shape source = edge.getSource();
            if ( source != null && source instanceof Node && ins.contains( source.getStencilInfo() ) )
            {
                nodes.add( source );
            }
        }
        return nodes;
    }       
    
    /**
     * Connected shapes that are not nodes, such as other edges, are left out.
     */
    public static List<Node> getAllConnectedNodes( Edge edge )
    {
        List<Node> nodes = new LinkedList<Node>();
        for ( Shape connectedShape : edge.getConnectedShapesReadOnly() )
        {
            if ( connectedShape instanceof Node ) nodes.add( (Node) connectedShape );
        }
        return nodes;
    }
    
    /**
     * Gets all edges connected to the given shape (incoming and outgoing edges) and matching to the given stencil infos.
     * 
     * @param shape The shape whose edges should be returned.
     * @param infos The stencil infos
     * @return This shape's outgoing and incoming edges.     
     */
    public static List<Edge> getAllConnectedEdgesOfType( Shape shape, StencilInfo... infos )
    {
        // TODO remove duplicates?
        List<Edge> edges = new LinkedList<Edge>();
        // Incoming edges are added before outgoing ones.
        edges.addAll( getAllIncomingEdgesOfType( shape, infos ) );
        edges.addAll( getAllOutgoingEdgesOfType( shape, infos ) );
        return edges;
    }
    
    /**
     * getAllShapesReadOnly leaves out the diagram itself.
     */
    public static List<Shape> getAllShapesHavingChildren( Diagram model )
    {
        return getAllShapesHavingChildren( model.getAllShapesReadOnly() );
    }
    
    /**
     * A shape is kept when it has at least one child shape. Input order is kept.
     */
    public static List<Shape> getAllShapesHavingChildren( Collection<Shape> shapes )
    {
        List<Shape> result = new LinkedList<Shape>();
        
        if ( shapes != null )
            for ( Iterator<? extends Shape> iterator = shapes.iterator(); iterator.hasNext(); )
            {
                Shape shape = iterator.next();
                if ( shape.getChildShapesReadOnly().size() > 0 ) 
                {
                    result.add( shape );
                }
            }        
        
        return result;
    }      
}
