package com.raltatro.android.nicolasframwork.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: USER_SET_PFPS keeps the update download ("tempfile",
 * "isDownloadFinish").
 */
public class LocalAccessor {
	private static final String USER_SET_FILE = "user_set";
	public final SharedPreferences USER_SET_PFPS;

	private LocalAccessor(Context context) {
		USER_SET_PFPS = context.getSharedPreferences(USER_SET_FILE, Context.MODE_PRIVATE);
	}

	/** The context caches its SharedPreferences, so each accessor reads and writes the same file. */
	public static LocalAccessor getInstance(Context context) {
		return new LocalAccessor(context);
	}
}
