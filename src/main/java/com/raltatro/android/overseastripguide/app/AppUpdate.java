/*
 * Checks the server for a newer app version and then either prompts the user to update or clears
 * downloaded files. getUpdateInfoAndDealWith sends a GET request and, in the success callback,
 * compares the local version string from TelephoneInfoHelper with the server's version. If they
 * match, everything under the app's external Downloads folder is deleted. Otherwise
 * SoftWareUpdateManager shows a forced or a suggested update dialog. delAllFile and delFolder are
 * static recursive helpers that work on plain paths and share no state.
 */
package com.raltatro.android.overseastripguide.app;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;

import com.raltatro.android.nicolasframwork.network.NicolasHttp;
import com.raltatro.android.nicolasframwork.utils.NCLog;
import com.raltatro.android.overseastripguide.data.AppUpdateInfo;
import com.raltatro.android.overseastripguide.networkEnetity.AppUpdateEnetity;
import com.raltatro.android.overseastripguide.update.SoftWareUpdateManager;
import com.yuan.leopardkit.http.base.HttpMethod;
import com.yuan.leopardkit.http.base.Task;
import com.yuan.leopardkit.interfaces.HttpRespondObjectResult;

import java.io.File;

public class AppUpdate {
    private static final String TAG = AppUpdate.class.getName();
    public static void getUpdateInfoAndDealWith(final Activity activity, final Handler handler){
        final TelephoneInfoHelper helper = TelephoneInfoHelper.getTelephoneHelper(activity);
        NicolasHttp.SEND(HttpMethod.GET, activity, new AppUpdateEnetity(), new HttpRespondObjectResult<AppUpdateInfo>() {
            @Override
            public void onSuccess(Task<AppUpdateInfo> task) {
                AppUpdateInfo model = task.getResult();
                if(model == null){
                    return;
                }
                String localVersion = helper.getSoftVersion();
                String serverVersion = model.getVer();
                String apkUrl = model.getPath();
                // Versions match only on exact string equality. A local "1.2.5" (versionName
                // "1.2", versionCode 5) counts as current only if the server sends exactly
                // "1.2.5", and any other text, even "1.2.05", leads to a prompt.
                if(localVersion.equals(serverVersion)){
                    // When the app is up to date, leftover files in the Downloads folder are
                    // removed but the folder itself is kept.
                    delAllFile(BaseApplication.getInstance()
                            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator);
                    return;
                }
                SoftWareUpdateManager softWareUpdateManager = new SoftWareUpdateManager(activity,
                        handler, localVersion,serverVersion);
                // Only opentype 6 is treated as forced. Every other value, including
                // APP_UPDATE_TYPE_HINT (1), takes the suggested path, and a null apk path shows
                // nothing in either case.
                if(model.getOpentype() == Constants.APP_UPDATE_TYPE_FORCE){
                    if(apkUrl != null){
                        softWareUpdateManager.showForceUpdate(true,apkUrl);
                    }
                } else {
                    if(apkUrl != null){
                        softWareUpdateManager.showSuggestUpdateDialog(true,apkUrl);
                    }
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Failures are only logged: no dialog is shown and nothing is retried.
                NCLog.e("TAG","error = " + error.getMessage());
            }
        });
    }

    /**
     * 删除文件夹
     *
     * @param folderPath 文件夹完整绝对路径
     */
    public static void delFolder(String folderPath) {
        try {
            // The contents go first because File.delete returns false on a non-empty directory.
            // Any exception is printed and swallowed.
            delAllFile(folderPath); // 删除完里面所有内容
            File myFilePath = new File(folderPath);
            myFilePath.delete(); // 删除空文件夹
        } catch (Exception e) {
            System.out.println("删除文件夹操作出错");
            e.printStackTrace();
        }
    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param path 文件夹完整绝对路径
     */
    public static void delAllFile(String path) {
        File file = new File(path);
        NCLog.i(TAG,"file path = " + path);
        // A missing path or a plain file makes this a no-op, so callers need not check first.
        if (!file.exists()) {
            NCLog.i(TAG,"file not exitsts!!!");
            return;
        }
        if (!file.isDirectory()) {
            NCLog.i(TAG,"file is not a directory!!!");
            return;
        }
        String[] tempList = file.list();
        File temp = null;
        NCLog.i(TAG,"The count of files in this directory is : " + tempList.length);
        if (tempList.length > 0) {
            NCLog.i(TAG,"this directory is : " + tempList[0]);
        }
        // Each child path gets a separator only when path lacks a trailing one, so "/a/b" and
        // "/a/b/" both yield "/a/b/x".
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            NCLog.i(TAG,"temp path : " + temp.getPath());
            boolean status = temp.isFile();
            NCLog.i(TAG,"temp is a file? : " + status);
            if (status) {
                status = temp.delete();
                NCLog.i(TAG,"delete status is : " + status);
            }
            // A file deleted above no longer exists, so isDirectory is false and the entry is not
            // handled twice.
            status = temp.isDirectory();
            NCLog.i(TAG,"temp is a directory? : " + status);
            if (status) {
                // The subdirectory is emptied recursively first so that the following delete can
                // succeed.
                delAllFile(path + "/" + tempList[i]);
                temp.delete();
            }
        }
    }
}
