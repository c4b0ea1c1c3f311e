/*
 * Shows and dismisses AlertDialogs by posting the work to the Handler given at construction, so
 * the work runs on that Handler's thread rather than the caller's. A single Builder is created
 * once and reused by every createDialog call.
 */
package com.raltatro.android.nicolasframwork.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

public class DialogManager {
	private Handler myHandler;
	private Activity activity;
	private  AlertDialog.Builder builder;

	public DialogManager(Activity act, Handler handler) {
		activity = act;
		myHandler = handler;
		builder = new AlertDialog.Builder(activity);
	}

	public void createUpdateDialogWithProcessBar(String message) {
	}

	/**
	 * 通过Handler弹出带确定和取消按钮的对话框
	 */
	public void createDialog(final CharSequence title, final CharSequence msg, int iconid, final CharSequence leftBtnText, final DialogInterface.OnClickListener btnOkListener, final DialogInterface.OnClickListener btnCancelListener, DialogInterface.OnKeyListener onKeyListener,
			DialogInterface.OnDismissListener onDismiss) {
		// Builder settings persist between calls, so a later dialog keeps any setting this call
		// does not replace, such as an earlier dismiss listener when onDismiss is null.
		myHandler.post(new Runnable() {

			@Override
			public void run() {
				builder.setTitle(title);
				builder.setMessage(msg);
				// -1, as the callers pass it, is no icon.
				builder.setIcon(iconid == -1 ? 0 : iconid);
				builder.setNegativeButton("取消", btnCancelListener);
				builder.setPositiveButton(leftBtnText, btnOkListener);
				builder.setOnKeyListener(onKeyListener);
				setOnDismissListener(onDismiss);
				builder.show();
			}
		});

	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismiss) {

		if (builder != null && onDismiss != null) {
			builder.setOnDismissListener(onDismiss);
		}
	}

	public void closeDialog(final DialogInterface dialog) {

		myHandler.post(new Runnable() {

			@Override
			public void run() {
				// A null dialog is ignored rather than dismissed.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

}
