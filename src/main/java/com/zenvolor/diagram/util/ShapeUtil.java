package com.zenvolor.diagram.util;

import com.zenvolor.diagram.model.Edge;
import com.zenvolor.diagram.model.Node;
import com.zenvolor.diagram.model.Shape;
import com.zenvolor.diagram.stencilset.access.stencils.StencilInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Utility class for shape related methods.
 */
public class ShapeUtil {

	private static final String ID_PREFIX = "sid-";

	/**
	 * Builds a link to the glossary of the form
	 * <code>glossary://glossaryItem/link;;</code>.
	 * 
	 * @param glossaryItem
	 *            The id of the glossary item
	 * @param link
	 *            The link text
	 * @return The glossary link
	 */
	@Deprecated
	public static String getGlossaryLink(String glossaryItem, String link) {
		StringBuilder result = new StringBuilder();
		result.append("glossary://");
		result.append(glossaryItem);
		result.append("/");
		result.append(link);
		result.append(";;");
		return result.toString();
	}

	/**
	 * Returns for a given container (for example an expanded subprocess) the
	 * edges that connect the container or one of its direct children with a
	 * shape that is neither the container, one of its direct children nor an
	 * edge graphically contained in the container. Each edge is mapped to the
	 * container or child it is attached to. Returns an empty map if no such
	 * edges can be found.
	 * 
	 * @param container
	 *            The container to look at for leaving edges.
	 * @return Edges leaving the container, mapped to the shape inside the
	 *         container they are attached to.
	 */
	protected Map<Shape, Shape> getAllEdgesLeavingContainer(Node container) {
		// Save the result
		Map<Shape, Shape> edgesAndNodes = new HashMap<Shape, Shape>();

		// Get all the children of the container
		Set<Shape> containerAndChildren = new TreeSet<Shape>(
				container.getChildShapesReadOnly());
		// The container is added so edges between it and its direct children count as inside. The
		// TreeSet relies on the shapes' natural ordering, so two shapes comparing as equal are
		// kept once.
		containerAndChildren.add(container);

		// Get all edges graphically contained in the container
		List<Edge> edgesInSubProc = container.getGraphicallyContainedEdges();

		// An edge is reported when its far end is neither in the set nor an edge graphically
		// contained in the container. It maps to the child it touches. Non-edge entries and edges
		// without a far end are ignored.
		for (Shape child : containerAndChildren) {
			// Iterate all outgoing edges of the child
			for (Shape outgoing : child.getOutgoingsReadOnly()) {
				// If the outgoing is the edge and points not to a child of the
				// container
				if (outgoing instanceof Edge
						&& ((Edge) outgoing).getTarget() != null) {
					Shape target = ((Edge) outgoing).getTarget();
					// The target is not in the container
					if (!containerAndChildren.contains(target)
							&& !edgesInSubProc.contains(target)) {
						edgesAndNodes.put(outgoing, child);
					}
				}

			}
			// Iterate all incoming edges of the child
			for (Shape incoming : child.getIncomingsReadOnly()) {
				if (incoming instanceof Edge
						&& ((Edge) incoming).getSource() != null) {
					Shape source = ((Edge) incoming).getSource();
					if (!containerAndChildren.contains(source)
							&& !edgesInSubProc.contains(source)) {
						edgesAndNodes.put(incoming, child);
					}
				}
			}
		}
		return edgesAndNodes;
	}

	/**
	 * Walks up from the parent, so the element itself is never returned. Returns the nearest
	 * ancestor whose stencil id equals stencilId exactly, or null at the top. Every parent visited
	 * must have a stencil id.
	 */
	public Shape getParentOfType(Shape element, String stencilId) {
		Shape result = element.getParent();

		if (result != null && !result.getStencilId().equals(stencilId)) {
			result = getParentOfType(result, stencilId);
		}
		return result;
	}
	
	/**
	 * Removes all items in the list that match the regular expression given
	 * 
	 * @param regexp
	 * 			Regular Expression to filter for
	 * @param list
	 * 			List of shapes to work on
	 * @return A copy of the list without the shapes whose stencil id matches regexp
	 */
	public static List<Shape> filterForShapesNotMatching(String regexp, List<Shape> list) {
		// Works on a copy, so the given list is not changed. String.matches needs the whole
		// stencil id to match: "Task" removes only ids equal to "Task", while ".*Task" also
		// removes ids ending in it.
		List<Shape> resultList = new ArrayList<Shape>(list);
		ListIterator<Shape> l = resultList.listIterator(); 
		while (l.hasNext()){
			Shape s = l.next();
					if (s.getStencilId().matches(regexp)) l.remove();
			}
		return resultList;
	}
    /**
     * Removes all items in the list that do not match the regular expression given
     * 
     * @param regexp
     *          Regular Expression to filter for
     * @param list
     *          List of shapes to work on
     * @return A copy of the list with only the shapes whose stencil id matches regexp
     */
	public static List<Shape> filterForShapesMatching(String regexp, List<Shape> list) {
      List<Shape> resultList = new ArrayList<Shape>(list);
      ListIterator<Shape> l = resultList.listIterator(); 
      while (l.hasNext()){
          Shape s = l.next();
                if (!s.getStencilId().matches(regexp)) l.remove();
          }
      return resultList;
    }
	
	/**
	 * Generates a random shape id from the "sid-" prefix and a random UUID
	 * @return random shape id
	 */
	public static String generateRandomShapeId(){
		// A UUID string is 36 characters, so generated ids are 40 characters with the prefix.
		return ID_PREFIX+UUID.randomUUID().toString();
	}

    
    /**
     * Get the label name of the stencil and applies the label to
     * the given shape
     * 
     * @param shape The shape to apply the label
     * @param info The stencil info providing the label property
     * @param label The label to apply
     * @return The name of the property the label was applied to, or null if there is none
     */
    public static String applyLabel(Shape shape, StencilInfo info, String label) {
        // Falls back to the description property when the stencil has no label property. The id is
        // used as given, not lowercased as in the lookups of ShapeRetrievalUtil. Null means
        // nothing was set.
        String labelName = info.getIdOfLabelProperty();
        if (labelName == null) {
            labelName = info.getIdOfDescriptionProperty();
        }
        if (labelName != null) {
            shape.setProperty(labelName, label);
        }
        return labelName;
    }
}
