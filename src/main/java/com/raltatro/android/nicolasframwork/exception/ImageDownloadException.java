package com.raltatro.android.nicolasframwork.exception;

/**
 * Handled by ExceptionHandler with a message of its own.
 */
public class ImageDownloadException extends Exception {

	public ImageDownloadException(String message) {
		super(message);
	}
}
