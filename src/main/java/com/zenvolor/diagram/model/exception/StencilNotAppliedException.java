package com.zenvolor.diagram.model.exception;

/**
 * Thrown when accessing a stencil-related property of a {@link Shape}
 * when no stencil has been applied yet.
 */
public class StencilNotAppliedException extends Exception {

	/**
	 * Fixed so serialized instances stay readable. Changing it breaks deserialization of older
	 * data.
	 */
	private static final long serialVersionUID = 5316806634422571737L;

	public StencilNotAppliedException() {
		super("Stencil has not been set yet! Add stencil set to the diagram before calling this method!");
	}
	
	public StencilNotAppliedException(String msg) {
		super(msg);
	}

}
