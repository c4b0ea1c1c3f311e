package com.raltatro.android.nicolasframwork.exception;

/**
 * Handled by ExceptionHandler with a message of its own.
 */
public class HttpRequestException extends Exception {

	public HttpRequestException(String message) {
		super(message);
	}
}
