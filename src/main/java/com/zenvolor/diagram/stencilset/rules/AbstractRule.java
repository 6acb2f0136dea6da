/*
 * Base rule type that stores the role string given at construction.
 */
package com.zenvolor.diagram.stencilset.rules;

public class AbstractRule {

	protected String role;
	
	public AbstractRule( final String role ) {
		this.role = role;
	}
	
	public String getRole() {
		return this.role;
	}
}
