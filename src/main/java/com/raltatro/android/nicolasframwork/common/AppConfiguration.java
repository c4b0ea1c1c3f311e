/*
 * Abstract source for the directory path where images are stored.
 */
package com.raltatro.android.nicolasframwork.common;

public abstract class AppConfiguration {

	public abstract String getImageStorePath();
}
