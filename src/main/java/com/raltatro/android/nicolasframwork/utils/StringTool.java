package com.raltatro.android.nicolasframwork.utils;

public class StringTool {

	/** True for null and for the empty string. */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
