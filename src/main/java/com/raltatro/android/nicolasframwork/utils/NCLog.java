/*
 * Wrappers over android.util.Log; the forms without a tag log under NCLog, and the error form with
 * a Throwable also logs its stack trace.
 */
package com.raltatro.android.nicolasframwork.utils;

import android.util.Log;

import com.raltatro.android.nicolasframwork.common.Constants;

/**
 * The framework's log: info lines only while Constants.isDebug, errors always.
 */
public class NCLog {
	private static final String TAG = "NCLog";

	public static void i(String tag, String msg) {
		if (Constants.isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
