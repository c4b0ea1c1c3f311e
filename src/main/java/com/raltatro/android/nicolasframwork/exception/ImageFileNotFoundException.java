package com.raltatro.android.nicolasframwork.exception;

/**
 * Handled by ExceptionHandler with a message of its own.
 */
public class ImageFileNotFoundException extends Exception {

	public ImageFileNotFoundException(String message) {
		super(message);
	}
}
