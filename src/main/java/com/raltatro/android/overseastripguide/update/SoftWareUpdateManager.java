/*
 * Runs an in-app update: it shows a forced or suggested update prompt, downloads the new APK
 * through the system DownloadManager and hands the file to the package installer. The prompt
 * callbacks call downloadTheFile. It checks external storage and the download record kept in
 * shared preferences under "tempfile" and "isDownloadFinish". It then either installs a finished
 * file or starts a background thread that enqueues the download. A receiver registered at enqueue
 * time matches the completion broadcast against the stored id, records completion and launches the
 * installer. Dialog work is posted to the supplied Handler, and forced-update failures lead to a
 * retry-or-exit dialog.
 */
package com.raltatro.android.overseastripguide.update;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.raltatro.android.nicolasframwork.common.Constants;
import com.raltatro.android.nicolasframwork.dialog.DialogManager;
import com.raltatro.android.nicolasframwork.utils.DataHelper;
import com.raltatro.android.nicolasframwork.utils.LocalAccessor;
import com.raltatro.android.nicolasframwork.utils.NCLog;
import com.raltatro.android.nicolasframwork.utils.ToastUtils;
import com.raltatro.android.overseastripguide.R;
import com.raltatro.android.overseastripguide.app.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SoftWareUpdateManager {
    private Activity activity;
    /**
     * Shared by every posted runnable; created lazily by showWaitDialog and set to null after some
     * dismissals, so the next showWaitDialog builds a fresh one.
     */
    private ProgressDialog dialog = null;

    private DataHelper myDataHelper = DataHelper.getInstance();

    private FileOutputStream fos = null;
    private InputStream is = null;
    /**
     * Result of the most recent storage check; downloadTheFile reads it after its storage branches
     * to decide whether to start a download at all.
     */
    private boolean isCanDownload = true;

    /**
     * Stays null with the one-argument constructor, as does dialogManager, so every path that
     * posts to this handler or builds a dialog depends on the four-argument constructor.
     */
    private Handler updateHandler;
    /**
     * Remembered by the prompt methods so that the retry button in exitDialog downloads from the
     * same address.
     */
    private String strURL = "";
    private String serverVersion;
    private String localVersion;
    private BaseApplication myApplication;
    private DialogManager dialogManager;


    /**
     * Sets only the activity and the application instance; the handler, the versions and the
     * dialog manager are left unset.
     */
    public SoftWareUpdateManager(Activity activity) {
        this.activity = activity;
        myApplication = BaseApplication.getInstance();
    }

    /**
     * The dialog manager is built with the same handler so that its dialogs and this class's
     * posted runnables share one handler.
     */
    public SoftWareUpdateManager(Activity activity, Handler handler, String localVersion, String serverVersion) {
        this.activity = activity;
        this.isCanDownload = true;
        this.updateHandler = handler;
        this.localVersion = localVersion;
        this.serverVersion = serverVersion;
        this.dialogManager = new DialogManager(activity, updateHandler);

        this.myApplication = BaseApplication.getInstance();
    }

    public void showForceUpdate(boolean isupdate, String strURL) {
        this.strURL = strURL;
        // Message reads as the server version label, the server version, the local version label,
        // the local version and the forced-update text, joined with no separators.
        String strMsg = activity.getString(R.string.server_version) + serverVersion + activity.getString(R.string.local_version) + localVersion + activity.getString(R.string.force_udpate_msg);
        isCanDownload = true;
        dialogManager.createDialog(
                activity.getString(R.string.update_dialog_title),
                strMsg,
                -1,
                activity.getString(R.string.alert_exit_btnok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogManager.closeDialog(dialog);
                        showWaitDialog();
                        // Passing true makes every failure further down open exitDialog, so the
                        // user can only retry or quit.
                        downloadTheFile(SoftWareUpdateManager.this.strURL, myDataHelper, true);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining a forced update closes any wait dialog and then ends the
                        // process.
                        cancelDialog();
                        exitAPP();
                    }
                },
                new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Repeat count 0 reacts only to the first back event of a press; returning
                        // false leaves the event to the dialog's normal handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            exitAPP();
                        }
                        return false;
                    }
                }, null);
    }

    public void showSuggestUpdateDialog(final boolean isupdate, String strURL) {
        this.strURL = strURL;
        isCanDownload = true;
        dialogManager.createDialog(
                activity.getString(R.string.update_dialog_title),
                activity.getString(R.string.suggest_update_msg),
                -1,
                activity.getString(R.string.alert_exit_btnok),
                //ok listener
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogManager.closeDialog(dialog);
                        // Clears any earlier download record before a fresh download, so
                        // downloadTheFile finds no saved file and goes straight to the download
                        // step.
                        delFile();
                        SharedPreferences.Editor editor = LocalAccessor.getInstance(activity).USER_SET_PFPS.edit();
                        editor.putString("tempfile", null);
                        editor.putBoolean("isDownloadFinish", false);
                        editor.commit();
                        // Unlike the forced path, no wait dialog is shown first; downloadTheFile
                        // shows one only when a dialog object exists but is hidden. False means
                        // failures only toast.
                        downloadTheFile(SoftWareUpdateManager.this.strURL, myDataHelper, false);
                        NCLog.i("hello to cancel dialog");
                    }
                },
                //cancel listener
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Posts the dismissal and sends message 1000 through updateHandler so the
                        // handler's owner learns the user declined.
                        cancelDialog(updateHandler);
                        dialogManager.closeDialog(dialog);
                        // Skipped for forced updates; showUpdates has an empty body.
                        if (!isupdate) {
                            showUpdates();
                        }
                    }
                },
                //key listener
                null,
                null);
    }

    public void showUpdates() {

    }

    /**
     * Clears the saved download file and its flags and then tells the user the installed version
     * is the newest.
     */
    public void showNoUpdates() {
        delFile();
        SharedPreferences.Editor editor = LocalAccessor.getInstance(activity).USER_SET_PFPS.edit();
        editor.putString("tempfile", null);
        editor.putBoolean("isDownloadFinish", false);
        editor.commit();
        ToastUtils.showMessage(activity, activity.getString(R.string.current_version_isnewest), Toast.LENGTH_LONG);
    }

    /**
     * Posted so the dialog is built and shown on the handler's thread. It is indeterminate and not
     * cancelable, so the user cannot dismiss it with back while the download runs.
     */
    private void showWaitDialog() {
        NCLog.i("showWaitDialog begin...");
        updateHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                }
                NCLog.i("the dialog is..." + dialog.toString());
                dialog.setMessage(activity.getString(R.string.waitupdate));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Branches on the storage status first. Example: status OK, tempfile names an existing file
     * and isDownloadFinish is true, so it opens the installer and returns without downloading. If
     * the flag is false, it deletes the file and falls through to download again.
     */
    private void downloadTheFile(final String strPath, DataHelper myDataHelper, boolean isupdate) {
        // Status compares the free space against the framework's minimum for downloads; each
        // failing status cancels the wait dialog and toasts the reason.
        int sdcardStatus = myDataHelper.checkSDCardStatus(Constants.SDCARD_LEAST_MEMORY_DOWNLOAD);
        if (Constants.SDCARD_IS_NOT_OK == sdcardStatus) {
            isCanDownload = false;
            updateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    ToastUtils.showMessage(activity, activity.getString(R.string.sdcard_off), Toast.LENGTH_LONG);
                }
            });
            // Only forced updates get the retry-or-exit dialog; a suggested update simply ends
            // with the toast.
            if (isupdate) {
                exitDialog(isupdate);
            }
        } else if (Constants.SDCARD_MEMORY_IS_LESS == sdcardStatus) {
            isCanDownload = false;
            updateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    ToastUtils.showMessage(activity, activity.getString(R.string.sdcard_less_space), Toast.LENGTH_LONG);
                }
            });
            if (isupdate) {
                exitDialog(isupdate);
            }
        } else if (Constants.SDCARD_IS_OK == sdcardStatus) {
            // Path written by the receiver once a download completes; delFile and the prompt reset
            // it to null.
            String filePath = LocalAccessor.getInstance(activity).USER_SET_PFPS.getString("tempfile", null);
            NCLog.i("LoaclFile>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + filePath);
            if (filePath != null && filePath.length() > 0) {
                NCLog.i("the file is not null in sdcard");
                File file = new File(filePath);
                if (file.exists()) {
                    NCLog.i("the file is exist in sdcard");
                    boolean isDownloadFinish = LocalAccessor.getInstance(activity).USER_SET_PFPS.getBoolean("isDownloadFinish", false);
                    NCLog.i("the isDownloadFinish is ok");
                    if (isDownloadFinish) {//the file has already been downloaded, so install it directly
                        if (dialog != null && dialog.isShowing()) {
                            NCLog.i("dialog miss one");
                            dialog.cancel();
                            dialog.dismiss();
                        }
                        NCLog.i("cancel and dismiss the dialog tips");
                        //open the file to install the app
                        openFile(file, isupdate);
                        // Checked again after openFile, which can itself post a dismissal when the
                        // storage check inside it fails.
                        if (dialog != null && dialog.isShowing()) {
                            NCLog.i("dialog miss two");
                            dialog.cancel();
                            dialog.dismiss();
                        }
                        // Returning here skips the download step at the end, so a finished file is
                        // never downloaded twice.
                        return;
                    } else {//delete the incomplete file
                        NCLog.i("<<<<<<<<<delete the unable file" + filePath);
                        delFile();
                        NCLog.i("the file is not enough then delete it and show wait dialog");
                        //here we don't return ,and it will have new file for sdcard then show the wait dialog
                        isCanDownload = true;
                        // The wait dialog is re-shown only when an object already exists but is
                        // hidden; with a null dialog nothing is shown from here.
                        if (dialog != null && !dialog.isShowing()) {
                            showWaitDialog();
                        }
                    }
                } else {//for waiting dialog show
                    NCLog.i("the file is not exist then show wait dialog");
                    isCanDownload = true;
                    if (dialog != null && !dialog.isShowing()) {
                        showWaitDialog();
                    }
                }
            } else {//for waiting dialog show
                isCanDownload = true;
                NCLog.i("the file is null");
                if (dialog != null && !dialog.isShowing()) {
                    NCLog.i("show the wait dialog when it can download");
                    showWaitDialog();
                }
            }
        }
        // A storage status other than the three handled constants leaves isCanDownload at its
        // earlier value.
        if (!isCanDownload) {
            NCLog.i("isCanDownload>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + isCanDownload);
        } else if (strPath.equals("")) {
            updateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    ToastUtils.showMessage(activity, activity.getString(R.string.download_updateapk_fail), Toast.LENGTH_SHORT);
                }
            });
            if (isupdate) {
                exitDialog(isupdate);
            }
        } else {
            //here to start download the file
            NCLog.i("Start Download Files");
            // The download is started off the calling thread, which is usually a dialog click on
            // the UI thread.
            downloadThread(strPath, isupdate);
        }
    }

    /**
     * Any exception from the download step deletes the recorded file, dismisses the wait dialog
     * and toasts on the handler's thread; forced updates then offer a retry or an exit.
     */
    private void downloadThread(final String url, final boolean isForceUpdate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doDownloadTheFile(url, isForceUpdate);
                } catch (Exception e) {
                    NCLog.i("==================Download File Error===================");
                    delFile();
                    updateHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            ToastUtils.showMessage(activity, activity.getString(R.string.download_updateapk_fail), Toast.LENGTH_SHORT);
                        }
                    });
                    NCLog.i("Error MSG:" + e.getMessage());
                    if (isForceUpdate) {
                        exitDialog(isForceUpdate);
                    }
                }
            }
        }).start();

    }

    /**
     * URLUtil.isNetworkUrl accepts only http and https addresses. For anything else nothing is
     * enqueued and no exception reaches downloadThread, so no failure toast follows.
     */
    private void doDownloadTheFile(String strPath, boolean isForceUpdate) throws Exception {
        NCLog.i("Update software doDownloadTheFile");
        if (!URLUtil.isNetworkUrl(strPath)) {
            NCLog.i("Update software getDataSource() It's a wrong URL!");
        } else {
            // Saves into the app-specific external Downloads directory under a fixed file name, so
            // each new download targets the same file.
            downloadApk(strPath, BaseApplication.getInstance().getExternalFilesDir(Environment
                            .DIRECTORY_DOWNLOADS).getAbsolutePath(),
                    "OverseasTripGuide.apk");
        }
    }

    /**
     * Deletes only the entries listed directly inside the directory; File.delete does not remove a
     * directory that still has contents.
     */
    private void clearFolder(String strPath) {
        File dir = new File(strPath);
        File[] files = dir.listFiles();

        for (File file : files) {
            file.delete();
        }
    }


    /**
     * Re-checks storage before installing. A forced update starts the installer for a result with
     * the force-update request code, so the activity hears back. A suggested update starts it as a
     * new task without waiting.
     */
    private void openFile(File f, boolean isForceUpdate) {
        int sdcard = myDataHelper.checkSDCardStatus(Constants.SDCARD_LEAST_MEMORY_DOWNLOAD);
        if (Constants.SDCARD_IS_OK == sdcard) {
            if (f.exists()) {
                //the open the file intent
                Intent intent = null;
                NCLog.i("openFile()" + f.getAbsolutePath());
                // MIME type the package installer registers for APK files.
                String strApk = "application/vnd.android.package-archive";
                if (isForceUpdate) {
                    //if it is the force update then do this
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(f), strApk);
                    activity.startActivityForResult(intent, Constants.BACK_UP_PACKMANAGER_ForceUpdate);
                } else {
                    //here is the suggest update
                    intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(f), strApk);
                    activity.startActivity(intent);
                }
            }
        } else {
            // Same failure path as in downloadTheFile: dismiss the wait dialog, toast, and for
            // forced updates offer retry or exit.
            isCanDownload = false;
            updateHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    ToastUtils.showMessage(activity, activity.getString(R.string.sdcard_off), Toast.LENGTH_LONG);
                }
            });
            if (isForceUpdate) {
                exitDialog(isForceUpdate);
            }
        }
    }

    /**
     * Deletes the file recorded under tempfile when it exists, then clears the key.
     * isDownloadFinish is left as it was, so callers reset it themselves.
     */
    public void delFile() {
        NCLog.e("del file");
        File fTemp = new File(LocalAccessor.getInstance(activity).USER_SET_PFPS.getString("tempfile", ""));
        if (fTemp.exists()) {
            fTemp.delete();
        }
        SharedPreferences.Editor editor = LocalAccessor.getInstance(activity).USER_SET_PFPS.edit();
        editor.putString("tempfile", null);
        editor.commit();
    }

    /**
     * The message goes to updateHandler; what 1000 is the signal that the update prompt was
     * cancelled.
     */
    public void cancelDialog(Handler handler) {
        cancelDialog();
        Message msg = new Message();
        msg.what = 1000;
        updateHandler.sendMessage(msg);
    }

    /**
     * Dismissal runs on the handler's thread; nulling the field makes the next showWaitDialog
     * build a new dialog.
     */
    public void cancelDialog() {
        updateHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    NCLog.i("close the dialog");
                    dialog.dismiss();
                    dialog = null;
                } else {
                    NCLog.i("dialog is null");
                }
            }
        });
    }

    /**
     * Build.VERSION.SDK is compared as a string. On levels "1" to "7" the package is restarted
     * through ActivityManager and the activity finished before the exit; on later levels the
     * process only calls System.exit(0).
     */
    public void exitAPP() {
        if (Build.VERSION.SDK.equals("1") || Build.VERSION.SDK.equals("2") || Build.VERSION.SDK.equals("3") || Build.VERSION.SDK.equals("4") || Build.VERSION.SDK.equals("5") || Build.VERSION.SDK.equals("6") || Build.VERSION.SDK.equals("7")) {
            NCLog.i("#################Close APP");
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            String packagename = activity.getPackageName();
            manager.restartPackage(packagename);
            activity.finish();
            System.exit(0);
        } else {
            System.exit(0);
        }
    }

    /**
     * Shown after a failure. Retry shows the wait dialog and calls downloadTheFile again with the
     * stored URL and the same forced flag. Cancel or back deletes the recorded file and exits the
     * app.
     */
    private void exitDialog(final boolean isForceUpdate) {
        dialogManager.createDialog(
                activity.getString(R.string.exit_alert),
                activity.getString(R.string.re_update_download),
                -1,
                activity.getString(R.string.alert_exit_btnok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogManager.closeDialog(dialog);
                        showWaitDialog();
                        downloadTheFile(strURL, myDataHelper, isForceUpdate);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogManager.closeDialog(dialog);
                        delFile();
                        exitAPP();
                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes back, so the dialog cannot simply be dismissed
                        // and leave the app running without the update.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialogManager.closeDialog(dialog);
                            delFile();
                            exitAPP();
                            return true;
                        }
                        return false;
                    }
                },
                null);
    }
    /**
     * Shared with the inner receiver. downloadId -1 means nothing is enqueued, which is also the
     * default the receiver uses when the broadcast has no id.
     */
    DownloadCompleteReceiver receiver;
    DownloadManager manager;
    long downloadId = -1;

    /**
     * The request allows Wi-Fi and mobile networks and shows a system notification. It writes to
     * storePath/apkName, and the id from enqueue is kept to recognise the matching completion
     * broadcast.
     */
    private void downloadApk(String downloadUrl, String storePath, String apkName) {
        receiver = new DownloadCompleteReceiver();
        manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationUri(Uri.fromFile(new File(storePath, apkName)));
        downloadId = manager.enqueue(request);

        // Registered on the activity after enqueue. It is unregistered when the downloaded file
        // URI is null and in installAPK; other completions leave it registered.
        activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Inner class, so it reads the outer manager, downloadId, receiver and activity fields
     * directly.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences.Editor editor = LocalAccessor.getInstance(activity).USER_SET_PFPS.edit();
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {//要判断自己的下载任务是否成功
                long myDownloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Ignores completions of other downloads. Example: another download finishing with
                // id 42 while downloadId is 57 returns here and the receiver keeps listening.
                if (myDownloadID == -1 || myDownloadID != downloadId) {
                    return;
                }
                // DownloadManager returns null when the download did not succeed; the receiver is
                // then removed and the wait dialog dismissed.
                Uri apkUri = manager.getUriForDownloadedFile(myDownloadID);
                if (apkUri == null) {
                    activity.unregisterReceiver(receiver);
                    cancelDialog();
                    return;
                }
                // Records completion so a later downloadTheFile call takes the install-directly
                // branch for the saved path.
                editor.putBoolean("isDownloadFinish", true);
                editor.putString("tempfile", Environment.getExternalStorageDirectory() + "/OverseasTripGuide/Updates/OverseasTripGuide.apk");
                editor.commit();
                // installAPK ends the process, so the state is saved first.
                installAPK(apkUri);
            } else if (intent.getAction().equals(1009)) {
                NCLog.i("download the file finish now begin to open it.");
                openFile(new File(Environment.getExternalStorageDirectory() + "/OverseasTripGuide/Updates/OverseasTripGuide.apk"), true);
            }
        }

        /**
         * Removes the receiver, launches the installer for the downloaded URI as a new task, then
         * kills this process so the installer replaces the app while it is not running.
         */
        private void installAPK(Uri apk) {
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("application/vnd.android.package-archive");
            intent.setData(apk);
            // setData and setType each clear the other, so this combined call is what leaves both
            // the URI and the APK type on the intent.
            intent.setDataAndType(apk, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


}
