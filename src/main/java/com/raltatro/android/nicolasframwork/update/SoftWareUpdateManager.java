/*
 * Runs the in-app update flow: a forced or suggested update dialog, an external-storage check,
 * then either reuse of a finished download or a fresh APK download on a background thread, and
 * finally the package installer. Dialog work is posted through updateHandler, and the shared
 * ProgressDialog lives in the dialog field. The preference keys "tempfile" and "isDownloadFinish"
 * carry download state from one run to the next. On the forced path every failure leads to
 * exitDialog, which offers a retry or quitting the app. The dialog methods need the four-argument
 * constructor, because only it sets updateHandler and dialogManager.
 */
package com.raltatro.android.nicolasframwork.update;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.raltatro.android.nicolasframwork.R;
import com.raltatro.android.nicolasframwork.common.Constants;
import com.raltatro.android.nicolasframwork.dialog.DialogManager;
import com.raltatro.android.nicolasframwork.utils.DataHelper;
import com.raltatro.android.nicolasframwork.utils.LocalAccessor;
import com.raltatro.android.nicolasframwork.utils.NCLog;
import com.raltatro.android.nicolasframwork.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SoftWareUpdateManager {
	
	/**操作管理类*/
	private DataHelper myDataHelper = DataHelper.getInstance();
	/**进度框*/
	private ProgressDialog dialog;
	/**
	 * Opened for the temp file in doDownloadTheFile and closed there once the read loop ends.
	 */
	private FileOutputStream fos = null;

	private Activity activity = null;
	/**
	 * Every dialog and toast runnable is posted here, and cancelDialog(Handler) also sends a
	 * message with what 1000 to it.
	 */
	private Handler updateHandler = null;
	private DialogManager dialogManager = null;
	/**
	 * Both version strings are used only to build the forced-update message text.
	 */
	private String serverVersion = null;
	private String localVersion = null;
	private Application myApplication = null;
	
	/**
	 * Set false by the storage-failure branches of downloadTheFile and openFile, and read by
	 * downloadTheFile just before it decides whether to start the download thread.
	 */
	private boolean isCanDownload = true;
	/**服务端的apk的URL*/
	private String strURL = "";
	
	/**
	 * Leaves updateHandler and dialogManager null, so it suits only showNoUpdates, delFile and
	 * exitAPP, which use neither.
	 */
	public SoftWareUpdateManager(Activity act) {
		activity = act;
		myApplication = activity.getApplication();
		
		
	}	
	/**
	 * 有软件升级的弹出窗口
	 * @param act
	 * @param handler
	 * @param localVer
	 * @param serverVer
	 */
	public SoftWareUpdateManager(Activity act, Handler handler, String localVer, String serverVer) {
		activity = act;
		isCanDownload = true;
		updateHandler = handler;
		localVersion = localVer;
		serverVersion = serverVer;
		// The dialog manager shares the same handler that receives the posted UI work.
		dialogManager = new DialogManager(act, updateHandler);
		myApplication = activity.getApplication();
		
		
	}

	/**
	 * 下载更新
	 * @param isupdate
	 * @param apkUrl
	 */
	public void showForceUpdate(boolean isupdate,String apkUrl) {
		// Stored in a field so the retry button in exitDialog can download from the same address.
		strURL = apkUrl;
		String forceUpdateMsg = activity.getString(R.string.server_version)
						+ serverVersion + activity.getString(R.string.local_version)
						+ localVersion + activity.getString(R.string.force_udpate_msg);
		isCanDownload = true;
		// The confirm button starts a download with the forced flag set, while the other button
		// and the back key both quit the app.
		dialogManager.createDialog(activity.getString(R.string.update_dialog_title), forceUpdateMsg,  -1, 
				activity.getString(R.string.alert_exit_btnok), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogManager.closeDialog(dialog);
				showWaitDialog();
				downloadTheFile(strURL, myDataHelper, true);				
			}
		}, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelDialog();
				exitAPP();
			}
		}, new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the first back press, with a repeat count of 0, quits; returning false
				// leaves the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					exitAPP();
				}
				return false;
			}

		}, null);

	}

	/**
	 * 显示建议升级的对话框
	 * @param isCancelOnly
	 * @param apkUrl
	 */
	public void showSuggestUpdateDialog(final boolean isCancelOnly, String apkUrl) {
		strURL = apkUrl;
		isCanDownload = true;
		dialogManager.createDialog(activity.getString(R.string.update_dialog_title),
				activity.getString(R.string.suggest_update_msg),
				-1, 
				activity.getString(R.string.alert_exit_btnok),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialogManager.closeDialog(dialog);
						// Clearing the stored path before downloading makes downloadTheFile take
						// its "file is null" branch, so a suggested update always fetches a fresh
						// copy and never reuses an earlier APK.
						delFile();
						Editor editor = LocalAccessor.getInstance(activity).USER_SET_PFPS.edit();
						editor.putString("tempfile", null);
						editor.putBoolean("isDownloadFinish", false);
						editor.commit();
						showWaitDialog();
						downloadTheFile(strURL, myDataHelper, false);
						NCLog.i("hello to cancel dialog");
					}
				}, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Posts the dismissal, sends the what-1000 message, and then calls
						// showUpdates only when isCancelOnly is false.
						cancelDialog(updateHandler);
						dialogManager.closeDialog(dialog);
						if (!isCancelOnly) {
							showUpdates();
						}
					}
				}, null, null);

	}

	public void showUpdates() {
	}

	/**
	 * Discards any stored download and its finished flag before telling the user the current
	 * version is newest.
	 */
	public void showNoUpdates() {
		delFile();
		Editor editor = LocalAccessor.getInstance(activity).USER_SET_PFPS.edit();
		editor.putString("tempfile", null);
		editor.putBoolean("isDownloadFinish", false);
		editor.commit();
		ToastUtils.showMessage(activity, activity
				.getString(R.string.current_version_isnewest),
				Toast.LENGTH_LONG);
		
	}
	
	/**
	 * Creation is posted to the handler, so when called on the handler's own thread the dialog
	 * appears only after the current code returns; an existing ProgressDialog is reused.
	 */
	private void showWaitDialog() {
		
		NCLog.i("showWaitDialog begin...");
		updateHandler.post(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = new ProgressDialog(activity);
				}
				NCLog.i("the dialog is..." + dialog.toString());
				dialog.setMessage(activity.getString(R.string.waitupdate));
				dialog.setCancelable(false);
				dialog.show();				
			}
		});
	}
	
	/**
	 * 下载文件
	 * @param strPath URL地址
	 * @param myDataHelper 操作管理类
	 * @param isupdate 是否是强制升级
	 */
	private void downloadTheFile(String strPath, DataHelper myDataHelper, boolean isupdate) {
		// SDCARD_IS_OK lets the download proceed, SDCARD_IS_NOT_OK shows the card-unavailable
		// message and SDCARD_MEMORY_IS_LESS the low-space message. Both failures block the download.
		int sdcardStatus = myDataHelper.checkSDCardStatus(Constants.SDCARD_LEAST_MEMORY_DOWNLOAD);
		if (Constants.SDCARD_IS_NOT_OK == sdcardStatus) {
			isCanDownload = false;
			updateHandler.post(new Runnable() {
				
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
						dialog.dismiss();
					}
					ToastUtils.showMessage(activity, activity.getString(R.string.sdcard_off), Toast.LENGTH_LONG);
				}
			});
			
			// Only forced updates get the retry-or-exit dialog; a suggested update just shows the
			// toast.
			if(isupdate){
				exitDialog(isupdate);
			}
		} else if (Constants.SDCARD_MEMORY_IS_LESS == sdcardStatus) {			
			isCanDownload = false;
			updateHandler.post(new Runnable() {
				
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
						dialog.dismiss();
					}
					ToastUtils.showMessage(activity, activity.getString(R.string.sdcard_less_space), Toast.LENGTH_LONG);
				}
			});	
			if(isupdate){
				exitDialog(isupdate);
			}
		} else if (Constants.SDCARD_IS_OK == sdcardStatus) {
			// Holds the .temp path while a download is in progress and the final .apk path after
			// the rename, and isDownloadFinish is true only in the second case.
			String filePath = LocalAccessor.getInstance(activity).USER_SET_PFPS.getString("tempfile", null);
			NCLog.i("LoaclFile>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+filePath);
			if ((filePath != null) && (filePath.length() > 0)) {
				NCLog.i("the file is not null in sdcard");
				File file = new File(filePath);
				if (file.exists()) {
					NCLog.i("the file is exist in sdcard");
					boolean isDownloadFinish = LocalAccessor.getInstance(activity)
							.USER_SET_PFPS
							.getBoolean("isDownloadFinish", false);
					NCLog.i("the isDownloadFinish is ok");
					// A finished APK from an earlier forced download goes straight to the
					// installer with no network request.
					if (isDownloadFinish) {
						if (dialog != null && dialog.isShowing()) {
							NCLog.i("dialog miss one");
							dialog.cancel();
							dialog.dismiss();
						}
						NCLog.i("cancel and dismiss the dialog tips");
						openFile(file,isupdate);
						if (dialog != null && dialog.isShowing()) {
							NCLog.i("dialog miss two");
							dialog.cancel();
							dialog.dismiss();
						}
						// The caller's showWaitDialog may still be queued on the handler: dismiss after it.
						cancelDialog();
						return;
					}else{
						
						NCLog.i("<<<<<<<<<delete the unable file"+filePath);
						// An unfinished leftover file is removed, and control falls through to
						// start a new download.
						delFile();
					}
					NCLog.i("the file is not enough then delete it and show wait dialog");
					isCanDownload = true;
					// Re-posts the wait dialog only when a dialog object exists but is hidden; a
					// null dialog is left to the showWaitDialog call each caller makes first.
					if(dialog != null && !dialog.isShowing()){
						showWaitDialog();
					}
				} else {
					NCLog.i("the file is not exist then show wait dialog");
					isCanDownload = true;
					if(dialog != null && !dialog.isShowing()){
						showWaitDialog();
					}
				}
			} else {
				isCanDownload = true;
				NCLog.i("the file is null");
				if(dialog != null && !dialog.isShowing()){
					NCLog.i("show the wait dialog when it can download");
					showWaitDialog();
				}
				
			}
		}
		
		// The OK branches set this true and the two failure branches set it false; any other
		// status keeps the value from earlier calls.
		if (!isCanDownload) {
			NCLog.i("isCanDownload>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+isCanDownload);
			return;
		} else {
			// An empty URL is handled like a failed download: the wait dialog closes, a failure
			// toast shows, and forced updates get the retry dialog.
			if (strPath.equals("")) {
				updateHandler.post(new Runnable() {
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						ToastUtils.showMessage(activity, activity
								.getString(R.string.download_updateapk_fail),
								Toast.LENGTH_SHORT);
					}
				});
				
				if(isupdate){
					exitDialog(isupdate);
				}
				
				return;
			}
			NCLog.i("Start Download Files");
			downloadThread(strPath, isupdate);
		}
	}

	/**
	 * Any exception from the download deletes the partial file, shows the failure toast through
	 * the handler and, for forced updates, opens the retry dialog.
	 */
	private void downloadThread(final String url,final boolean isupdate) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					doDownloadTheFile(url, isupdate);
				} catch (Exception e) {
					NCLog.i("==================Download File Error===================");
					delFile();
					updateHandler.post(new Runnable() {
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
							ToastUtils.showMessage(activity, activity
									.getString(R.string.download_updateapk_fail),
									Toast.LENGTH_SHORT);
						}
					});
					NCLog.i("Error MSG:" + e.getMessage());
					
					if(isupdate){
						exitDialog(isupdate);
					}
				}

			}
		}).start();

	}
	/**下载文件的输入流*/
	private InputStream is = null;

	/**
	 * 下载文件
	 * @param strPath 文件的url地址
	 * @param isupdate 是否是强制升级
	 * @throws Exception
	 */
	private void doDownloadTheFile(String strPath, boolean isupdate) throws Exception {

		// A non-network URL only logs and returns, leaving the dialog and the preferences
		// unchanged.
		NCLog.i("Update software doDownloadTheFile");
		Editor editor = LocalAccessor.getInstance(activity).USER_SET_PFPS.edit();
		if (!URLUtil.isNetworkUrl(strPath)) {
			NCLog.i("Update software getDataSource() It's a wrong URL!");
		} else {
			HttpURLConnection connection = (HttpURLConnection) new URL(strPath).openConnection();
			connection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
			connection.setReadTimeout(Constants.SOCKET_TIME_OUT);
			InputStream is = connection.getInputStream();
			
			if (is != null) {
				// Save The File
				File dir = new File("/sdcard/EasouBook/Updates/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Every existing entry in the update folder is removed before the new temp file is
				// created.
				clearFolder("/sdcard/EasouBook/Updates/");
				File myTempFile = new File("/sdcard/EasouBook/Updates/EasouNovel.temp");
				if (myTempFile.exists()) {
					myTempFile.delete();
					myTempFile = new File("/sdcard/EasouBook/Updates/EasouNovel.temp");
				}
				// The temp path is committed before any bytes are written, so delFile on the
				// failure path can find and remove a partial file.
				editor.putString("tempfile", myTempFile.getAbsolutePath());
				editor.commit();
				 fos = new FileOutputStream(myTempFile);

				// Reads in 128-byte chunks until read returns -1 or 0. For example, a 1000-byte
				// body gives seven full chunks (896 bytes), then one 104-byte chunk, then the end.
				byte buf[] = new byte[128];
				do {
					// Start Download!!!
					int numread = is.read(buf);
					if (numread <= 0) {
						// Stop Download
						break;
					} else {
						// Save The File
						fos.write(buf, 0, numread);
						fos.flush();
					}

				} while (true);
				is.close();
				fos.close();
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				// The finished flag and the final path are committed only after the rename, so an
				// interrupted download leaves the flag false; the next forced run then deletes the
				// leftover and downloads again.
				myTempFile.renameTo(new File("/sdcard/EasouBook/Updates/EasouNovel.apk"));
				editor.putBoolean("isDownloadFinish", true);
				editor.putString("tempfile", "/sdcard/EasouBook/Updates/EasouNovel.apk");
				editor.commit();
				NCLog.i("download the file finish now begin to open it.");
				openFile(new File("/sdcard/EasouBook/Updates/EasouNovel.apk"),
						isupdate);
			} else {
				NCLog.i("the is is null and now execute delfile");
				delFile();
				editor.putBoolean("isDownloadFinish", false);
				editor.commit();
			}
		}
	}

	/**
	 * Deletes each direct child of the folder; a child folder is removed only if it is empty,
	 * since File.delete fails on a non-empty directory.
	 */
	private void clearFolder(String basePath) {
		File file = new File(basePath);
		File[] delFiles = file.listFiles();
		for (int i = 0; i < delFiles.length; i++) {
			delFiles[i].delete();
		}
	}

	/**
	 * Checks storage again before installing. A file that does not exist is silently skipped, and
	 * an unavailable card shows the card-unavailable toast and, for forced updates, the retry
	 * dialog.
	 */
	private void openFile(File f,boolean isupdate) {
		int sdcardStatus = myDataHelper
				.checkSDCardStatus(Constants.SDCARD_LEAST_MEMORY_DOWNLOAD);
		if (sdcardStatus == Constants.SDCARD_IS_OK) {
			if (f.exists()) {
				NCLog.i("openFile()" + f.getAbsolutePath());
				/* Android Open File Method */
				if(isupdate){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(f),
							"application/vnd.android.package-archive");
					// This request code returns the installer result to the activity's
					// onActivityResult. This path is used only for forced updates.
					activity.startActivityForResult(intent, Constants.BACK_UP_PACKMANAGER_ForceUpdate);

				}else{
					// Suggested updates launch the installer with plain startActivity and
					// FLAG_ACTIVITY_NEW_TASK, so no result comes back.
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(f),
							"application/vnd.android.package-archive");
					activity.startActivity(intent);
				}
			}
		} else {
			isCanDownload = false;
			updateHandler.post(new Runnable() {

				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					ToastUtils.showMessage(activity, activity
							.getString(R.string.sdcard_off), Toast.LENGTH_LONG);

				}
			});
			if(isupdate){
				exitDialog(isupdate);
			}
			
		}
	}

	/**
	 * Deletes whatever file the "tempfile" preference names and clears that key, but leaves
	 * isDownloadFinish unchanged.
	 */
	public void delFile() {
		NCLog.e("del file");
		File myFile = new File(LocalAccessor.getInstance(activity).USER_SET_PFPS
				.getString("tempfile", ""));
		if (myFile.exists()) {
			//再删文件
			myFile.delete();
		}
		Editor editor = LocalAccessor.getInstance(activity).USER_SET_PFPS.edit();
		editor.putString("tempfile", null);
		editor.commit();

	}
	/**
	 * The what-1000 message goes to updateHandler, and it is queued after the posted dismissal
	 * runnable.
	 */
	public void cancelDialog(Handler update){
		cancelDialog();
		Message msg = new Message();
		msg.what = 1000;
		updateHandler.sendMessage(msg);
	}
	/**
	 * Sets the field to null after dismissing, so the next showWaitDialog builds a new
	 * ProgressDialog.
	 */
	public void cancelDialog(){
		updateHandler.post(new Runnable() {
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					NCLog.i("close the dialog");
					dialog.dismiss();
					dialog = null;
				}else{
					NCLog.i("dialog is null");
				}
			}
		});
	}
	
	/**
	 * 退出app
	 */
	@SuppressWarnings("deprecation")
	public void exitAPP(){

		// SDK levels 1 to 7 also restart the package; every level finishes the activity and ends
		// the process.
		if (Build.VERSION.SDK.equals("1") || Build.VERSION.SDK.equals("2")
				|| Build.VERSION.SDK.equals("3")
				|| Build.VERSION.SDK.equals("4")
				|| Build.VERSION.SDK.equals("5")
				|| Build.VERSION.SDK.equals("6")
				|| Build.VERSION.SDK.equals("7")) {

			NCLog.i("#################Close APP");
			ActivityManager am = (ActivityManager) activity
					.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(activity.getPackageName());
			activity.finish();
			System.exit(0);
		} else {
			activity.finish();
			System.exit(0);
		}
	}
	
	/**
	 * The retry button repeats the download with the stored strURL and the same forced flag; the
	 * exit button and the back key delete the temp file and quit.
	 */
	private void exitDialog(final boolean isupdate){
		dialogManager.createDialog(activity.getString(R.string.exit_alert),activity.getString(R.string.re_update_download), -1, 
				activity.getString(R.string.alert_exit_btnok), new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogManager.closeDialog(dialog);
						showWaitDialog();
						downloadTheFile(strURL, myDataHelper, isupdate);
					}
				}, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogManager.closeDialog(dialog);
						delFile();
						exitAPP();
					}
				}, new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Unlike the forced-update dialog, any back key event here closes the
						// dialog and quits, and returns true to consume the key.
						boolean flag = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialogManager.closeDialog(dialog);
							delFile();
							exitAPP();
							flag = true;
						}
						return flag;
					}

				}, null);
	}

}
