/*
 * String-keyed bag of task arguments whose typed getters convert the stored object's toString
 * text.
 */
package com.raltatro.android.nicolasframwork.takframe;

import com.raltatro.android.nicolasframwork.utils.NCLog;

import java.util.HashMap;

public class TaskParams {

	private static String TAG = TaskParams.class.getSimpleName();
	private HashMap<String, Object> params = null;

	public TaskParams() {
		params = new HashMap<String, Object>();
	}

	public Object get(String key) {
		return params.get(key);
	}

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public String getString(String key) {
		// A missing key throws NullPointerException here and in getBoolean, since toString runs on
		// null.
		return params.get(key).toString();
	}

	public boolean getBoolean(String key) {
		// Only the text true, in any case, gives true; for example, "yes" or "1" give false.
		return "true".equalsIgnoreCase(params.get(key).toString());
	}

	public int getInt(String key) {
		// -999 is returned when the text doesn't parse, as with "1.5". A missing key still throws,
		// since only NumberFormatException is caught.
		int result = -999;
		String value = null;
		try {
			value = params.get(key).toString();
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			NCLog.e(TAG, "NumberFormatException: " + value + " is not an int value...", e);

		}
		return result;
	}

	/**
	 * Catches every exception, so both unparsable text and a missing key return the given error
	 * value.
	 */
	public int getInt(String key, int error) {
		int result = error;
		String value = null;
		try {
			value = params.get(key).toString();
			result = Integer.parseInt(value);
		} catch (Exception e) {
			NCLog.e(TAG, "Exception: " + value + " is not an int value...", e);
		}
		return result;
	}

	public double getDouble(String key) {
		double result = -999.0;
		String value = null;
		try {
			value = params.get(key).toString();
			result = Double.parseDouble(value);
		} catch (NumberFormatException e) {
			NCLog.e(TAG, "NumberFormatException: " + value + " is not a double value...", e);
		}
		return result;
	}

}
