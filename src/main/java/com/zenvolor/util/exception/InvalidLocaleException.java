package com.zenvolor.util.exception;

/**
 * Thrown when a string is not a valid locale code.
 */
public class InvalidLocaleException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidLocaleException(String message) {
		super(message);
	}
}
