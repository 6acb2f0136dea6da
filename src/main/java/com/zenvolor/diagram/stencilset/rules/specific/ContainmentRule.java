package com.zenvolor.diagram.stencilset.rules.specific;

import com.zenvolor.diagram.stencilset.rules.AbstractRule;

import java.util.HashSet;
import java.util.Set;

/**
 * Class representing containment rules of a stencilset stencil. A containment
 * rule defines the stencils which may be contained within the corresponding
 * stencil. In addition it defines whether stencils not contained in this are
 * forbidden as child elements of the stencil corresponding to this rule.
 * 
 */
public class ContainmentRule extends AbstractRule {

	/**
	 * The set of contained elements is stored and retrieved through a HashSet
	 */
	private Set<String> contains;
	/**
	 * The exclude boolean is defined as member of the class and initialized to
	 * false by default
	 */
	private boolean exclude = false;

	/**
	 * Default constructor.
	 * 
	 * @param role
	 *            Role of the stencil for which this rule is created
	 */
	public ContainmentRule(String role) {
		super(role);
		// The set starts empty, so contains returns false for every role until roles are added.
		this.contains = new HashSet<String>();
	}

	/**
	 * Sets the exclude of this instance to the boolean value.
	 * 
	 * @param b
	 *            Boolean value whether other stencils must be excluded form this
	 *            container element or not
	 */
	public void setExclude(boolean b) {
		// exclude is kept independently of the contained roles; contains never consults it.
		this.exclude = b;
	}

	/**
	 * Retrieves the exclude boolean of this instance.
	 * 
	 * @return Boolean value whether other stencils must be excluded form this
	 *         container element or not
	 */
	public boolean isExclude() {
		return this.exclude;
	}

	/**
	 * Adds a stencil with the delivered role to the set of allowed containing
	 * stencils.
	 * 
	 * @param containedRole
	 *            Role of the stencil, which should be allowed to be contained
	 *            by this container element
	 */
	public void addContained(String containedRole) {
		this.contains.add(containedRole);
	}

	/**
	 * Checks whether the whole set of stencils allows the delivered role to be
	 * contained.
	 * 
	 * @param role
	 *            Role of the stencil, for which the containment should be
	 *            checked
	 * @return <code>true</code> if the stencil may be contained,
	 *         <code>false</code> otherwise
	 */
	public boolean contains(String role) {
		// Only exact role matches count, and a null role can be stored and matched like any other
		// value.
		return this.contains.contains(role);
	}

}
