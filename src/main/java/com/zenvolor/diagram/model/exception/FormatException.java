package com.zenvolor.diagram.model.exception;

/**
 * Thrown when a formatted (rich text) property value cannot be encoded,
 * e.g. as HTML or XSL-FO.
 */
public class FormatException extends Exception {

	/**
	 * Fixed so serialized instances stay readable. Changing it breaks deserialization of older
	 * data.
	 */
	private static final long serialVersionUID = 3841025667362911843L;

	public FormatException(String msg) {
		super(msg);
	}

	public FormatException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public FormatException(Throwable cause) {
		super(cause);
	}

}
