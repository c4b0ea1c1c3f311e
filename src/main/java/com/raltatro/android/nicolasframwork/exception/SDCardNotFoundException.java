package com.raltatro.android.nicolasframwork.exception;

/**
 * Handled by ExceptionHandler with a message of its own.
 */
public class SDCardNotFoundException extends Exception {

	public SDCardNotFoundException(String message) {
		super(message);
	}
}
