package com.raltatro.android.nicolasframwork.exception;

/**
 * Handled by ExceptionHandler with a message of its own.
 */
public class HttpResponseException extends Exception {

	public HttpResponseException(String message) {
		super(message);
	}
}
