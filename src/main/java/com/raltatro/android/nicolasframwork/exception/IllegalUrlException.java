package com.raltatro.android.nicolasframwork.exception;

/**
 * Handled by ExceptionHandler with a message of its own.
 */
public class IllegalUrlException extends Exception {

	public IllegalUrlException(String message) {
		super(message);
	}
}
