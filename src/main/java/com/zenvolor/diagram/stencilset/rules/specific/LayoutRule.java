package com.zenvolor.diagram.stencilset.rules.specific;

import com.zenvolor.diagram.Orientation;
import com.zenvolor.diagram.stencilset.exception.IncompleteRuleException;
import com.zenvolor.diagram.stencilset.rules.AbstractRule;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class representing layout rules of a stencilset stencil. A layout rule
 * defines how this stencil connects to a given edge role, e.g. the side from
 * which the edge enters or leaves this stencil. There is a standard connection
 * behaviour that is first defined for the incoming and outgoing edges and
 * may then be redefined for a specific edge role.
 * 
 */
public class LayoutRule extends AbstractRule {

    /**
     * Stores the weights for each edge role or the default incoming edge role
     * for which they should be applied. The key is - to allow for graph
     * orientations - not only the standard orientation (top to bottom). This
     * key is represented by a pair (orientation, edgeRole). The default inputs
     * are also represented by this datastructure. In addition at least four
     * weight values for each orientation are provided representing the
     * respective side of the stencil to which the edge can be connected.
     */
    private TreeMap<Pair<Orientation, String>, Map<AttachmentPosition, Double>> inWeights;

    /**
     * Stores the weights for each edge role or the default outcoming edge role
     * for which they should be applied. The key is - to allow for graph
     * orientations - not only the standard orientation (top to bottom). This
     * key is represented by a pair (orientation, edgeRole). The default
     * outputs are also represented by this datastructure. In addition at least
     * four weight values for each orientation are provided representing the
     * respective side of the stencil to which the edge can be connected.
     */
    private TreeMap<Pair<Orientation, String>, Map<AttachmentPosition, Double>> outWeights;

    /**
     * Helper class to store pairs of comparable fields in a tree map as key.
     * Comparison is done first by first key and then for the case of equal 
     * first fields the second keys are compared. Also empty keys are handled
     * by this class for the purpose of being stored in a tree map / comparing 
     * two empty keys and so forth.
     * 
     */
    public static class Pair<A extends Comparable<A>, B extends Comparable<B>> implements
            Comparable<Pair<A, B>> {
        /**
         * Either field may be null, and compareTo orders null before any non-null value.
         */
        private A first;
        private B second;

        /**
         * Default constructor. Create a new pair object.
         * 
         * @param first
         * @param second
         */
        public Pair(A first, B second) {
            super();
            this.first = first;
            this.second = second;
        }

        /**
         * Returns the first key of type A.
         * @return the first
         */
        public A getFirst() {
            return first;
        }

        /**
         * Sets the first key of type A to the delivered field.
         * @param first the first key to set
         */
        public void setFirst(A first) {
            // Changing a field of a pair already used as a TreeMap key breaks the map's ordering
            // and its lookups for that pair.
            this.first = first;
        }

        /**
         * Returns the second key of type B.
         * @return the second
         */
        public B getSecond() {
            return second;
        }

        /**
         * Sets the second key of type B to the delivered field.
         * @param second the second key to set
         */
        public void setSecond(B second) {
            this.second = second;
        }

        /**
         * First the class of this field and obj is compared. If these classes
         * are the same, the objects are compared by comparing the two fields.
         * @return <code>true</code> if the delivered object is a pair of the 
         * same type with equal member values.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            // The classes must match exactly, so a subclass of Pair never equals a Pair. Pairs of
            // the same class but with differing field types reach compareTo, where the
            // ClassCastException is turned into false.
            if (obj.getClass() == this.getClass()) {
                // for comparison this.getClass() must be equal to obj.getClass()
                try {
                    return (this.compareTo((Pair) obj)) == 0;
                } catch (ClassCastException e) {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Compares this pair with the delivered pair first by first then by 
         * second key.
         * @return Returns a negative value if this object is found smaller than
         * the delivered one according to a lexical order with first keys as
         * first sort criterion and second keys as second sort criterion, 0 if
         * they are equal or a positive value otherwise.
         */
        @Override
        public int compareTo(Pair<A, B> p) {
            // Pairs are ordered with nulls first on each field, then by natural order. For
            // example, (null, "x") < ("a", null) < ("a", "b") < ("b", null).
            if ((this.getFirst() == null) && (p.getFirst() == null)) {
                return this.compareSecondHelper(p);
            }  else if (this.getFirst() == null) {
                // p does not have null key
                return -1;
            } else if (p.getFirst() == null){
                // this has a first key which is not null, p does not
                return 1;
            } else {
                int val = this.getFirst().compareTo(p.getFirst());
                if (val != 0){
                    return val;
                } else {
                    // first keys are equal, compare second keys
                    return this.compareSecondHelper(p);
                }
            }
        }

        /**
         * This method compares the second keys.
         * @return Returns a negative value if the second key of this object is
         * found smaller than the one of the delivered pair, 0 if they are 
         * equal or a positive value otherwise.
         */
        protected int compareSecondHelper(Pair<A, B> p) {
            // Two null second fields compare as equal, so pairs with equal first fields and null
            // seconds share one TreeMap key.
            if ((this.getSecond() == null) && (p.getSecond() == null)) {
                return 0;
            } else if (this.getSecond() == null) {
                // p does not have a null value as second key
                return -1;
            } else if (p.getSecond() == null){
                // this has a second key which is not null, p does not
                return 1;
            } else {
                return this.getSecond().compareTo(p.getSecond());
            }
        }
    }

    /**
     * Helper attachment positions, determine the position of an attachment.
     * Either on the top, right, bottom or left side of the stencil represented
     * by the layout rule.
     */
    public static enum AttachmentPosition {
        /**
         * There are exactly four values, which is why checkMap's "at least four keys" means all of
         * them.
         */
        top, right, bottom, left;

        /**
         * Returns the inverse attachment position for the delivered position.
         * 
         * @param ap
         *            Attachment position for which the inverse value is
         *            requested
         * @return Inverse attachment position
         */
        public static AttachmentPosition inverse(AttachmentPosition ap) {
            // A null argument throws NullPointerException at the switch.
            switch (ap) {
            case top:
                return AttachmentPosition.bottom;
            case left:
                return AttachmentPosition.right;
            case right:
                return AttachmentPosition.left;
            case bottom:
                return AttachmentPosition.top;
            // This branch is unreachable for the four declared values. It is needed because the
            // method must return on every path.
            default:
                return AttachmentPosition.right;
            }
        }

    }

    /**
     * Creates a new empty layout rule with default value 1 for each attachment
     * position on each side of the stencil, for every orientation. No values
     * for edge roles are set.
     * 
     * @param role
     *            Role of the stencil for which this rule is created
     */

    public LayoutRule(String role) {
	super(role);

	// The TreeMap orders and finds keys through Pair.compareTo. Every orientation gets a default
	// entry under edge role "", so an edge role of "" addresses that default slot.
	this.outWeights = new TreeMap<Pair<Orientation, String>, Map<AttachmentPosition, Double>>();

	// Default out weights
	Map<AttachmentPosition, Double> tempMap = new HashMap<AttachmentPosition, Double>();
	tempMap.put(AttachmentPosition.bottom, 1.0);
	tempMap.put(AttachmentPosition.right, 1.0);
	tempMap.put(AttachmentPosition.left, 1.0);
	tempMap.put(AttachmentPosition.top, 1.0);
	for (Orientation o : Orientation.values()) {
	    // Each orientation gets its own copy of tempMap, so editing one orientation's defaults
	    // leaves the others at 1.0.
	    this.outWeights.put(new Pair<Orientation, String>(o, ""),
		    new HashMap<AttachmentPosition, Double>(tempMap));
	}

	// The inbound defaults mirror the outbound ones, with 1.0 on all four sides.
	this.inWeights = new TreeMap<Pair<Orientation, String>, Map<AttachmentPosition, Double>>();

	// Default in weights
	tempMap = new HashMap<AttachmentPosition, Double>();
	tempMap.put(AttachmentPosition.bottom, 1.0);
	tempMap.put(AttachmentPosition.right, 1.0);
	tempMap.put(AttachmentPosition.left, 1.0);
	tempMap.put(AttachmentPosition.top, 1.0);
	for (Orientation o : Orientation.values()) {
	    this.inWeights.put(new Pair<Orientation, String>(o, ""),
		    new HashMap<AttachmentPosition, Double>(tempMap));
	}
    }


    /**
     * Returns the default attachment position weights that are assigned to all
     * edges attached to the corresponding stencil from each side for which no 
     * explicit definition is present.
     * 
     * @return Default weights for edges attached at this stencils
     */
    public static Map<AttachmentPosition, Double> getDefaultWeights() {
        // A fresh map is built on each call, so callers may edit it without affecting any rule.
        Map<AttachmentPosition, Double> defaultWeights = new HashMap<AttachmentPosition, Double>();
        defaultWeights.put(AttachmentPosition.bottom, 1.0);
        defaultWeights.put(AttachmentPosition.right, 1.0);
        defaultWeights.put(AttachmentPosition.left, 1.0);
        defaultWeights.put(AttachmentPosition.top, 1.0);

        return defaultWeights;
    }

    /**
     * Checks whether the delivered map of side to weight associations describes
     * a valid set of weights for attachment positions, that is at least four
     * geometrical sides to attach.
     * 
     * @param map
     *            Map representing the weights for the geometrical areas of the
     *            corresponding stencil
     * @throws IncompleteRuleException
     *             Is thrown if the delivered map does not represent the minimum
     *             count of sides available at a stencil
     */
    protected void checkMap(Map<AttachmentPosition, Double> map)
            throws IncompleteRuleException {
        // Only keys are counted, so null or negative weights pass. Because AttachmentPosition has
        // four values, this requires all four sides to be present.
        if (map.keySet().size() < 4) {
            throw new IncompleteRuleException(
                    "An incomplete weight map has been provided; "
                            + "define values for all input directions!");
        }
    }

    /**
     * Sets the delivered side to weight association as weights for all incoming
     * edges with the delivered edge role.
     * This method uses the default orientation of the edge flow.
     * 
     * @param role
     *            Edge role to which the weights should be associated
     * @param map
     *            Side - weight associations representing the weights for all
     *            edges with corresponding role which go into the delivered
     *            stencil.
     * @throws IncompleteRuleException
     *             Is thrown if the delivered map does not represent the minimum
     *             count of sides {@link #checkMap(java.util.Map)} available at
     *             a stencil
     */
    public void setInWeights(String role, Map<AttachmentPosition, Double> map)
            throws IncompleteRuleException {
        checkMap(map);
        // The map is stored without copying, so later changes by the caller show up in the rule.
        // Any existing entry for the same orientation and role is replaced.
        this.inWeights.put(new Pair<Orientation, String>(Orientation.getDefault(), role), map);
    }

    /**
     * Sets the delivered side to weight association as weights for all incoming
     * edges with the delivered edge role. The supported Orientations can be
     * taken from {@link Orientation}.
     * 
     * @param o Orientation to which the weights should be set.
     * @param role
     *            Edge role to which the weights should be associated
     * @param map
     *            Side - weight associations representing the weights for all
     *            edges with corresponding role which go into the delivered
     *            stencil.
     * @throws IncompleteRuleException
     *             Is thrown if the delivered map does not represent the minimum
     *             count of sides {@link #checkMap(java.util.Map)} available at
     *             a stencil
     */
    public void setInWeights(Orientation o, String role,
            Map<AttachmentPosition, Double> map) throws IncompleteRuleException {
        checkMap(map);
        // The map is stored by reference, as in the default-orientation variant.
        this.inWeights.put(new Pair<Orientation, String>(o, role), map);
    }

    /**
     * Sets the delivered side to weight association as weights for all outgoing
     * edges with the delivered edge role.
     * This method uses the default orientation of the edge flow.
     * 
     * @param role
     *            Edge role to which the weights should be associated
     * @param map
     *            Side - weight associations representing the weights for all
     *            edges with corresponding role which go into the delivered
     *            stencil.
     * @throws IncompleteRuleException
     *             Is thrown if the delivered map does not represent the minimum
     *             count of sides {@link #checkMap(java.util.Map)} available at
     *             a stencil
     */
    public void setOutWeights(String role, Map<AttachmentPosition, Double> map)
            throws IncompleteRuleException {
        checkMap(map);
        this.outWeights.put(new Pair<Orientation, String>(Orientation.getDefault(), role), map);
    }

    /**
     * Sets the delivered side to weight association as weights for all outgoing
     * edges with the delivered edge role.
     * The supported orientations can be taken from
     * {@link Orientation}.
     * 
     * @param o Orientation to which the weights should be set.
     * @param role
     *            Edge role to which the weights should be associated
     * @param map
     *            Side - weight associations representing the weights for all
     *            edges with corresponding role which go into the delivered
     *            stencil.
     * @throws IncompleteRuleException
     *             Is thrown if the delivered map does not represent the minimum
     *             count of sides {@link #checkMap(java.util.Map)} available at
     *             a stencil
     */
    public void setOutWeights(Orientation o, String role, Map<AttachmentPosition,Double> map) throws IncompleteRuleException {
    checkMap(map);
    this.outWeights.put(new Pair<Orientation, String>(o, role),map);
    }
    
    /**
     * Sets the delivered side to weight association as weights for all
     * incoming edges for which no specific weight is given. The delivered
     * map contains at least four geometrical sides as key with corresponding
     * associations.
     * This method uses the default orientation of the edge flow.
     * 
     * @param map
     *            Side - weight associations representing the weights for all
     *            edges with corresponding role which go into the delivered
     *            stencil.
     * @throws IncompleteRuleException
     *             Is thrown if the delivered map does not represent the minimum
     *             count of sides {@link #checkMap(java.util.Map)} available at
     *             a stencil
     */
    public void setDefaultInWeights(Map<AttachmentPosition, Double> map)
            throws IncompleteRuleException {
        // This delegates so that both variants share the check and the "" key.
        setDefaultInWeights(Orientation.getDefault(), map);
    }

    /**
     * Sets the delivered side to weight association as weights for all
     * incoming edges for which no specific weight is given. The delivered
     * map contains at least four geometrical sides as key with corresponding
     * associations.
     * 
     * @param o Orientation to which the weights should be set. The supported
     *            Orientations can be taken from {@link Orientation}.
     * @param map
     *            Side - weight associations representing the weights for all
     *            edges with corresponding role which go into the delivered
     *            stencil.
     * @throws IncompleteRuleException
     *             Is thrown if the delivered map does not represent the minimum
     *             count of sides {@link #checkMap(java.util.Map)} available at
     *             a stencil
     */
    public void setDefaultInWeights(Orientation o, Map<AttachmentPosition, Double> map)
            throws IncompleteRuleException {
        checkMap(map);
        // The empty edge role marks the default entry, so setInWeights with role "" writes the
        // same slot.
        this.inWeights.put(new Pair<Orientation, String>(o, ""), map);
    }

    /**
     * Sets the delivered side to weight association as weights for all
     * outgoing edges for which no specific weight is given. The delivered
     * map contains at least four geometrical sides as key with corresponding
     * associations.
     * This method uses the default orientation of the edge flow.
     * 
     * @param map
     *            Side - weight associations representing the weights for all
     *            edges with corresponding role which leave the delivered
     *            stencil.
     * @throws IncompleteRuleException
     *             Is thrown if the delivered map does not represent the minimum
     *             count of sides {@link #checkMap(java.util.Map)} available at
     *             a stencil
     */
    public void setDefaultOutWeights(Map<AttachmentPosition, Double> map)
            throws IncompleteRuleException {
        setDefaultOutWeights(Orientation.getDefault(), map);
    }

    /**
     * Sets the delivered side to weight association as weights for all
     * outgoing edges for which no specific weight is given. The delivered
     * map contains at least four geometrical sides as key with corresponding
     * associations.
     * 
     * @param o Orientation to which the weights should be set. The supported
     *            orientations can be taken from {@link Orientation}.
     * @param map
     *            Side - weight associations representing the weights for all
     *            edges with corresponding role which leave the delivered
     *            stencil.
     * @throws IncompleteRuleException
     *             Is thrown if the delivered map does not represent the minimum
     *             count of sides {@link #checkMap(java.util.Map)} available at
     *             a stencil
     */
    public void setDefaultOutWeights(Orientation o, Map<AttachmentPosition, Double> map)
            throws IncompleteRuleException {
        checkMap(map);
        this.outWeights.put(new Pair<Orientation, String>(o, ""), map);
    }
    
    
    /**
     * Retrieves the weights of geometrical sides for the specified edge role if
     * present. This means {@link LayoutRule#setInWeights(String, Map)} was used
     * to set weights for this edge role before. If there are no weights set for
     * the delivered role, <code>null</code> is returned.
     * This method uses the default orientation of the edge flow.
     * 
     * @param edgeRole
     *            Edge role for which its weights should be retrieved.
     * @return Map of corresponding weights representing the bindings of a
     *         geometrical side of a stencil defined by its role to widths of
     *         entering edges with corresponding roles.
     */
    @Deprecated
    public Map<AttachmentPosition, Double> getInWeights(String edgeRole) {
        return getInWeights(Orientation.getDefault(), edgeRole);
    }

    /**
     * Retrieves the weights of geometrical sides for the specified edge role if
     * present. This means {@link LayoutRule#setInWeights(Orientation, String, Map)}
     * was used to set weights for this edge role before. If there are no
     * weights set for the delivered role, <code>null</code> is returned.
     * 
     * @param o Orientation for which the weight should be taken. The supported
     *            Orientations can be taken from {@link Orientation}.
     * @param edgeRole
     *            Edge role for which its weights should be retrieved.
     * @return Map of corresponding weights representing the bindings of a
     *         geometrical side of a stencil defined by its role to widths of
     *         entering edges with corresponding roles.
     */
    public Map<AttachmentPosition, Double> getInWeights(Orientation o, String edgeRole) {
        // Returns the stored map itself, or null when no weights were set for this orientation and
        // role. It does not fall back to the default entry.
        return this.inWeights.get(new Pair<Orientation, String>(o, edgeRole));
    }

    /**
     * Retrieves the weights of geometrical sides for the specified edge role if
     * present. This means {@link LayoutRule#setOutWeights(String, Map)} was
     * used to set weights for this edge role before. If there are no weights
     * set for the delivered role, <code>null</code> is returned.
     * This method uses the default orientation of the edge flow.
     * 
     * @param edgeRole
     *            Edge role for which its weights should be retrieved.
     * @return Map of corresponding weights representing the bindings of a
     *         geometrical side of a stencil defined by its role to widths of
     *         leaving edges with corresponding roles.
     */
    @Deprecated
    public Map<AttachmentPosition, Double> getOutWeights(String edgeRole) {
        return getOutWeights(Orientation.getDefault(), edgeRole);
    }

    /**
     * Retrieves the weights of geometrical sides for the specified edge role if
     * present. This means {@link LayoutRule#setOutWeights(Orientation, String, Map)}
     * was used to set weights for this edge role before. If there are no
     * weights set for the delivered role, <code>null</code> is returned.
     * The supported Orientations can be taken from {@link Orientation}.
     * 
     * @param o Orientation for which the weight should be taken.
     * @param edgeRole
     *            Edge role for which its weights should be retrieved.
     * @return Map of corresponding weights representing the bindings of a
     *         geometrical side of a stencil defined by its role to widths of
     *         leaving edges with corresponding roles.
     */
    public Map<AttachmentPosition, Double> getOutWeights(Orientation o, String edgeRole) {
        // As with in weights, there is no fallback to the default, and the stored map is returned
        // rather than a copy.
        return this.outWeights.get(new Pair<Orientation, String>(o, edgeRole));
    }

    /**
     * Retrieves the default weights of geometrical sides. They are applied to
     * all edges for which no weight mapping for sides given for their roles
     * exist. If there are no default weights set, <code>null</code> is
     * returned.
     * This method uses the default orientation of the edge flow.
     * 
     * @return Map of default weights representing the bindings of a
     *         geometrical side of a stencil defined by its role to widths of
     *         entering edges with corresponding roles.
     */
    public Map<AttachmentPosition, Double> getDefaultInWeights() {
        return getDefaultInWeights(Orientation.getDefault());
    }

    /** Retrieves the default weights of geometrical sides. They are applied to
     * all edges for which no weight mapping for sides given for their roles
     * exist. If there are no default weights set, <code>null</code> is
     * returned.
     * 
     * @param o Orientation for which the weight should be taken. The supported
     *            orientations can be taken from {@link Orientation}.
     * @return Map of default weights representing the bindings of a
     *         geometrical side of a stencil defined by its role to widths of
     *         entering edges with corresponding roles.
     */
    public Map<AttachmentPosition, Double> getDefaultInWeights(Orientation o) {
        // This is never null for an orientation from Orientation.values(). The constructor fills
        // these entries, and the setters only replace them with maps that passed checkMap.
        return this.inWeights.get(new Pair<Orientation, String>(o, ""));
    }

    /**
     * Retrieves the default weights of geometrical sides. They are applied to
     * all edges for which no weight mapping for sides given for their roles
     * exist. If there are no default weights set, <code>null</code> is
     * returned.
     * This method uses the default orientation of the edge flow.
     * 
     * @return Map of default weights representing the bindings of a
     *         geometrical side of a stencil defined by its role to widths of
     *         leaving edges with corresponding roles.
     */
    public Map<AttachmentPosition, Double> getDefaultOutWeights() {
        return getDefaultOutWeights(Orientation.getDefault());
    }

    /**
     * Retrieves the default weights of geometrical sides. They are applied to
     * all edges for which no weight mapping for sides given for their roles
     * exist. If there are no default weights set, <code>null</code> is
     * returned.
     * 
     * @param o Orientation for which the weight should be taken. The supported
     *            orientations can be taken from {@link Orientation}.
     * @return Map of default weights representing the bindings of a
     *         geometrical side of a stencil defined by its role to widths of
     *         leaving edges with corresponding roles.
     */
    public Map<AttachmentPosition, Double> getDefaultOutWeights(Orientation o) {
        // This is never null for an orientation from Orientation.values(), for the same reason as
        // the inbound default.
        return this.outWeights.get(new Pair<Orientation, String>(o, ""));
    }

}
