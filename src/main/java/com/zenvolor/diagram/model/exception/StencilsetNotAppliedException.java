package com.zenvolor.diagram.model.exception;

/**
 * Thrown when accessing a stencilset attribute
 * when no stencilset has been applied yet.
 */
public class StencilsetNotAppliedException extends Exception {

	/**
	 * Fixed so serialized instances stay readable. Changing it breaks deserialization of older
	 * data.
	 */
	private static final long serialVersionUID = -2856322802018153459L;

	public StencilsetNotAppliedException() {
		super("Stencilset has not been set yet! Add stencil set to the diagram before calling this method!");
	}
	
	public StencilsetNotAppliedException(String msg) {
		super(msg);
	}

}
