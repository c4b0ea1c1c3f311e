/*
 * Starts the given activity class from the context with the bundle's contents as the intent's
 * extras, leaving the current activity open.
 */
package com.raltatro.android.nicolasframwork.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityIntent {

	/**
	 * goToActivityWithParamNoFinishSelf: 带参数打开Activity，当前Activity不关闭<br/>
	 */
	public static void goToActivityWithParamNoFinishSelf(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
