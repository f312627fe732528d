// Stands in for the private com.jack helper library (com.jack.lib.AppException), which no registry serves.
package com.jack.lib;

/**
 * A failed request: the message says what went wrong, the cause is the error behind it (may be null).
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}
}
