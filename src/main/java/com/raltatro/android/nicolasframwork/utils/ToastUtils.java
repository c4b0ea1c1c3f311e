/*
 * Shows toasts: the resource-id and string forms both end in the three-argument form, with
 * Toast.LENGTH_SHORT as the duration.
 */
package com.raltatro.android.nicolasframwork.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showMessage(Context context, int resId) {
		showMessage(context, context.getString(resId));
	}

	public static void showMessage(Context context, String msg) {
		showMessage(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
