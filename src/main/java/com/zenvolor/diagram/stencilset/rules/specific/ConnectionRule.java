package com.zenvolor.diagram.stencilset.rules.specific;

import com.zenvolor.diagram.stencilset.rules.AbstractRule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Class representing connection rules of a stencilset stencil. A connection
 * rule defines the roles of stencils which may become the targets of
 * outgoing connections of the corresponding stencil.
 * 
 */
public class ConnectionRule extends AbstractRule {
    /**
     * Map of edge role to accepted target stencil roles associations, stored in
     * a HashMap.
     */
    private HashMap<String, Set<String>> connects;

    /**
     * Default constructor. The map of connects is initialized.
     * 
     * @param role
     *            Role of the stencil for which this rule is created
     */
    public ConnectionRule(String role) {
        super(role);
        this.connects = new HashMap<String, Set<String>>();
    }

    /**
     * Retrieves the stencil roles which are allowed to become connection
     * targets of the given edge role.
     * 
     * @param from
     *            Edge role for which all allowed targets should be retrieved
     * @return All allowed target stencil roles
     */
    public Set<String> getConnectsTo(String from) {

        // Returns null for an edge role with no targets. Otherwise it returns the stored set
        // itself, so changes made by the caller alter the rule.
        return connects.get(from);

    }

    /**
     * Sets the stencil roles which are allowed to become connection targets of
     * the given edge role.
     * 
     * @param from
     *            Edge role for which the target roles should be restricted to
     *            the delivered set
     * @param to
     *            All allowed target stencil roles associated with the delivered
     *            edge role
     */
    public void setConnectsTo(String from, Set<String> to) {
        // The set is stored by reference and replaces any earlier targets. Later addConnectsTo
        // calls for this role add into that same set.
        this.connects.put(from, to);
    }

    /**
     * Adds a stencil role to the delivered edge role of allowed targets of this
     * rule.
     * 
     * @param from
     *            Edge role for which the target role should be set
     * @param to
     *            Single target stencil role for the delivered edge role
     */
    public void addConnectsTo(String from, String to) {
        Set<String> temp = this.connects.get(from);

        if (temp == null) {
            // The set is created on the first target for an edge role, so a role appears in the
            // map only once it has a target.
            temp = new HashSet<String>();
            this.connects.put(from, temp);
        }

        // Adding a role that is already present has no effect.
        temp.add(to);
    }
}
