package com.zenvolor.diagram.stencilset.rules.specific;

import com.zenvolor.diagram.stencilset.rules.AbstractRule;

import java.util.HashMap;

/**
 * Class representing cardinality rules of a stencilset stencil. A cardinality
 * rule defines the maximum and minimum number of incoming and outgoing edges
 * of a specific type that are allowed at the corresponding stencil. In addition
 * maximum and minimum occurrence of this stencil in diagrams can be set.
 * 
 */
public class CardinalityRule extends AbstractRule {
    /**
     * Each map goes from edge role to limit. A role with no entry has no maximum, so its getter
     * returns null, and it has a minimum of 0.
     */
    private HashMap<String, Integer> maxIncomingEdges;
    private HashMap<String, Integer> maxOutgoingEdges;
    private HashMap<String, Integer> minIncomingEdges;
    private HashMap<String, Integer> minOutgoingEdges;
    /**
     * minimumOccurrence is 0 from construction on, while maximumOccurrence stays null until it is
     * set.
     */
    private Integer minimumOccurrence;
    private Integer maximumOccurrence;

    /**
     * Default constructor. The value for minimum occurrence is set to 0.
     * 
     * @param role
     *            Role of the stencil for which this rule is created
     */
    public CardinalityRule(String role) {
        super(role);
        this.maxIncomingEdges = new HashMap<String, Integer>();
        this.maxOutgoingEdges = new HashMap<String, Integer>();
        this.minIncomingEdges = new HashMap<String, Integer>();
        this.minOutgoingEdges = new HashMap<String, Integer>();
        // The setter is called so that the minimum starts at 0 rather than null.
        setMinimumOccurrence(0);
    }
    /**
     * Retrieves the maximum cardinality for an incoming edge with the delivered
     * role.
     * 
     * @param role
     *            Role of interest.
     * @return Maximum cardinality for the delivered role or <code>null</code>
     *         if none is present
     */
    public Integer getMaximumCardinalityForIncomingEdgeRole(String role) {
        // A null result means no maximum was stored for this role, so callers must check it before
        // unboxing.
        return this.maxIncomingEdges.get(role);
    }

    /**
     * Retrieves the maximum cardinality for an outgoing edge with the delivered
     * role.
     * 
     * @param role
     *            Role of interest.
     * @return Maximum cardinality for the delivered role or <code>null</code>
     *         if none is present
     */
    public Integer getMaximumCardinalityForOutgoingEdgeRole(String role) {
        return this.maxOutgoingEdges.get(role);
    }

    /**
     * Sets the maximum cardinality of edges with the delivered role for
     * incoming edges.
     * 
     * @param role
     *            Role concerned by this rule
     * @param cardinality
     *            New maximum incoming cardinality for the delivered role
     */
    public void setMaximumCardinalityForIncomingEdgeRole(String role,
            Integer cardinality) {
        this.maxIncomingEdges.put(role, cardinality);
    }

    /**
     * Sets the maximum cardinality of edges with the delivered role for
     * outgoing edges.
     * 
     * @param role
     *            Role concerned by this rule
     * @param cardinality
     *            New maximum outgoing cardinality for the delivered role
     */
    public void setMaximumCardinalityForOutgoingEdgeRole(String role,
            Integer cardinality) {
        this.maxOutgoingEdges.put(role, cardinality);
    }

    /**
     * Retrieves the minimum cardinality for an incoming edge with the delivered
     * role.
     * 
     * @param role
     *            Role of interest.
     * @return If a minimum cardinality is set for the delivered role it is
     *         retrieved, otherwise the default minimum cardinality 0 is
     *         retrieved.
     */
    public Integer getMinimumCardinalityForIncomingEdgeRole(String role) {
        // Both a missing role and an explicitly stored null read as 0 here, unlike the maximum
        // getters, which return null.
        return this.minIncomingEdges.get(role) == null ? 0 : this.minIncomingEdges
                .get(role);
    }

    /**
     * Retrieves the minimum cardinality for an outgoing edge with the delivered
     * role.
     * 
     * @param role
     *            Role of interest.
     * @return If a minimum cardinality is set for the delivered role it is
     *         retrieved, otherwise the default minimum cardinality 0 is
     *         retrieved.
     */
    public Integer getMinimumCardinalityForOutgoingEdgeRole(String role) {
        return this.minOutgoingEdges.get(role) == null ? 0 : this.minOutgoingEdges
                .get(role);
    }

    /**
     * Sets the minimum cardinality of edges with the delivered role for
     * incoming edges.
     * 
     * @param role
     *            Role concerned by this rule
     * @param cardinality
     *            New minimum incoming cardinality for the delivered role
     */
    public void setMinimumCardinalityForIncomingEdgeRole(String role,
            Integer cardinality) {
        // The value is stored as it is. No check against the maximum is made, and null is
        // accepted.
        this.minIncomingEdges.put(role, cardinality);
    }

    /**
     * Sets the minimum cardinality of edges with the delivered role for
     * outgoing edges.
     * 
     * @param role
     *            Role concerned by this rule
     * @param cardinality
     *            New minimum outgoing cardinality for the delivered role
     */
    public void setMinimumCardinalityForOutgoingEdgeRole(String role,
            Integer cardinality) {
        this.minOutgoingEdges.put(role, cardinality);
    }

    /**
     * Sets the maximum cardinality of diagram occurrence of the stencil this
     * rule is concerned with to the delivered value.
     * 
     * @param maximumOccurrence
     *            New maximum occurrence of stencils with this role inside of a
     *            diagram.
     */
    public void setMaximumOccurrence(Integer maximumOccurrence) {
        this.maximumOccurrence = maximumOccurrence;
    }

    /**
     * Retrieves the maximum cardinality of diagram occurrence of the stencil
     * this rule is concerned with.
     * 
     * @return the maximum occurrence of stencils with this role inside of a
     *         diagram.
     */
    public Integer getMaximumOccurrence() {
        return maximumOccurrence;
    }

    /**
     * Sets the minimum cardinality of diagram occurrence of the stencil this
     * rule is concerned with to the delivered value.
     * 
     * @param minimumOccurrence
     *            New minimum occurrence of stencils with this role inside of a
     *            diagram.
     */
    public void setMinimumOccurrence(Integer minimumOccurrence) {
        this.minimumOccurrence = minimumOccurrence;
    }

    /**
     * Retrieves the minimum cardinality of diagram occurrence of the stencil
     * this rule is concerned with.
     * 
     * @return the minimum occurrence of stencils with this role inside of a
     *         diagram.
     */
    public Integer getMinimumOccurrence() {
        return minimumOccurrence;
    }

}
