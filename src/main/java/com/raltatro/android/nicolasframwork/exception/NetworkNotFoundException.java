package com.raltatro.android.nicolasframwork.exception;

/**
 * Handled by ExceptionHandler with a message of its own.
 */
public class NetworkNotFoundException extends Exception {

	public NetworkNotFoundException(String message) {
		super(message);
	}
}
