package com.zenvolor.diagram.model.exception;

/**
 * Checked exception. Its four constructors mirror those of Exception, so message and cause behave
 * the same way.
 */
public class UninterpretedJSONResidualsException extends Exception {

	/**
	 * Fixed so serialized instances stay readable. Changing it breaks deserialization of older
	 * data.
	 */
	private static final long serialVersionUID = -9191187574870798676L;

	/**
	 * Constructs a new exception with null as its detail message.
	 * @see Exception
	 */
	public UninterpretedJSONResidualsException() {
		super();
	}

	/**
	 * Constructs a new exception with the specified detail message and cause.
	 * @param message
	 * @param cause
	 * @see Exception
	 */
	public UninterpretedJSONResidualsException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a new exception with the specified detail message.
	 * @param message
	 * @see Exception
	 */
	public UninterpretedJSONResidualsException(String message) {
		super(message);
	}

	/**
	 * Constructs a new exception with the specified cause.
	 * @param cause
	 * @see Exception
	 */
	public UninterpretedJSONResidualsException(Throwable cause) {
		super(cause);
	}

}
