/*
 * Central error reporter: handle logs an exception and shows a toast whose text is picked from
 * string resources by the exception's type, using the context given at construction.
 * BaseApplication creates the one instance it keeps and routes its handlerException calls here.
 */
package com.raltatro.android.nicolasframwork.app;

import android.content.Context;

import com.raltatro.android.nicolasframwork.R;
import com.raltatro.android.nicolasframwork.exception.HttpRequestException;
import com.raltatro.android.nicolasframwork.exception.HttpResponseException;
import com.raltatro.android.nicolasframwork.exception.IllegalUrlException;
import com.raltatro.android.nicolasframwork.exception.ImageDownloadException;
import com.raltatro.android.nicolasframwork.exception.ImageFileNotFoundException;
import com.raltatro.android.nicolasframwork.exception.JsonParseException;
import com.raltatro.android.nicolasframwork.exception.NetworkNotFoundException;
import com.raltatro.android.nicolasframwork.exception.SDCardNotFoundException;
import com.raltatro.android.nicolasframwork.utils.NCLog;
import com.raltatro.android.nicolasframwork.utils.ToastUtils;

public class ExceptionHandler {
	public static final String TAG = ExceptionHandler.class.getSimpleName();
	private Context context = null;

	public ExceptionHandler(Context context) {
		this.context = context;
	}
	/**
	 * 
	 * handle:统一异常处理<br/>
	 * @param e
	 */
	public void handle(Exception e) {
		// A null exception is neither logged nor shown.
		if (e != null) {
			// Logged before the toast, so every non-null exception is recorded, even one that
			// falls to the default message.
			NCLog.e(TAG, e.toString(), e);
			// Checks run top to bottom and the first instanceof match wins, so an exception
			// belonging to two listed types gets the message of the earlier branch.
			if (e instanceof HttpRequestException) {
				this.showToast(R.string.http_request_exception);
			} else if (e instanceof HttpResponseException) {
				this.showToast(R.string.http_response_exception);
			} else if (e instanceof IllegalArgumentException) {
				this.showToast(R.string.illegal_argument_exception);
			} else if (e instanceof IllegalUrlException) {
				this.showToast(R.string.illegal_url_exception);
			} else if (e instanceof ImageDownloadException) {
				this.showToast(R.string.image_download_exception);
			} else if (e instanceof ImageFileNotFoundException) {
				this.showToast(R.string.image_file_not_found_exception);
			} else if (e instanceof NetworkNotFoundException) {
				this.showToast(R.string.network_not_found_exception);
			} else if (e instanceof SDCardNotFoundException) {
				this.showToast(R.string.sdcard_not_found_exception);
			} else if (e instanceof JsonParseException) {
				this.showToast(R.string.json_parse_exception);
			} else {
				// Any type not listed above, such as a plain RuntimeException, gets the generic
				// prompt.
				this.showToast(R.string.default_prompt_msg);
			}
		}
	}

	private void showToast(int resId) {
		ToastUtils.showMessage(context, resId);
	}
}
