package com.raltatro.android.nicolasframwork.exception;

/**
 * Handled by ExceptionHandler with a message of its own.
 */
public class JsonParseException extends Exception {

	public JsonParseException(String message) {
		super(message);
	}
}
