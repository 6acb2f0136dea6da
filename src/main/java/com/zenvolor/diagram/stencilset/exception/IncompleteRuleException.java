/*
 * Checked exception that carries only a caller-supplied message, with no extra fields.
 */
package com.zenvolor.diagram.stencilset.exception;

public class IncompleteRuleException extends Exception {

	private static final long serialVersionUID = 1L;

	public IncompleteRuleException(final String message) {
		super(message);
	}
}
