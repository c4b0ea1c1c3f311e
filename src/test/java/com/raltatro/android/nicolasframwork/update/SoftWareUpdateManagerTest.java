/*
 * Tests SoftWareUpdateManager's forced-update dialog, download and install, back-key exit, and
 * cleanup of a stored download, checked through the dialog, the started intent, the APK file and
 * the user_set preferences. APK is deleted after each test so none sees an earlier download.
 */
package com.raltatro.android.nicolasframwork.update;

import static com.raltatro.android.overseastripguide.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.raltatro.android.nicolasframwork.utils.LocalAccessor;
import com.raltatro.android.overseastripguide.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class SoftWareUpdateManagerTest {
	/** Where the manager saves the APK. */
	private static final File APK = new File("/sdcard/EasouBook/Updates/EasouNovel.apk");

	@After
	public void tearDown() {
		APK.delete();
	}

	@Test
	public void forcedOkStreamsApkToItsFileAndOpensInstaller() throws Exception {
		// Prepares mounted storage with free space and the phone-state permission for the
		// download.
		hostReady();
		byte[] bytes = "apk bytes".getBytes("UTF-8");
		UpdateServer server = new UpdateServer("2.0.5", 6, apkFile(bytes));
		server.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SoftWareUpdateManager manager = new SoftWareUpdateManager(activity, new Handler(Looper.getMainLooper()), "1.0.1", "2.0.5");

		// A forced update shows the dialog; its positive button starts the download from the
		// server's URL.
		manager.showForceUpdate(true, server.getApkUrl());
		assertEquals(activity.getString(R.string.update_dialog_title), title(waitForDialog()));
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowActivity.IntentForResult install = waitForInstaller(activity);
		// The installer is started for a result with request code 101, as an ACTION_VIEW intent on
		// the saved file's URI.
		assertEquals(101, install.requestCode);
		assertEquals(Uri.fromFile(APK), install.intent.getData());
		assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
		assertArrayEquals(bytes, Files.readAllBytes(APK.toPath()));
		// A finished download is recorded as the tempfile path with isDownloadFinish true.
		SharedPreferences prefs = LocalAccessor.getInstance(activity).USER_SET_PFPS;
		assertEquals(APK.getAbsolutePath(), prefs.getString("tempfile", null));
		assertTrue(prefs.getBoolean("isDownloadFinish", false));

		// With the server stopped, a second forced update still opens the installer, so the
		// recorded finished file is reused instead of downloaded again.
		server.stop();
		manager.showForceUpdate(true, server.getApkUrl());
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Uri.fromFile(APK), waitForInstaller(activity).intent.getData());
	}

	@Test
	public void backKeyOnForcedDialogFinishesAndExits() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new SoftWareUpdateManager(activity, new Handler(Looper.getMainLooper()), "1.0.1", "2.0.5").showForceUpdate(true, "");
		AlertDialog dialog = waitForDialog();
		// Back on a forced dialog is expected to exit the process with status 0 and to finish the
		// activity.
		assertExits(() -> dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showNoUpdatesDeletesStoredDownload() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File stored = apkFile(new byte[] {1});
		SharedPreferences prefs = LocalAccessor.getInstance(activity).USER_SET_PFPS;
		prefs.edit().putString("tempfile", stored.getPath()).putBoolean("isDownloadFinish", true).commit();
		// showNoUpdates is expected to delete the recorded file, remove tempfile, clear
		// isDownloadFinish and toast that the current version is newest.
		new SoftWareUpdateManager(activity).showNoUpdates();
		assertFalse(stored.exists());
		assertFalse(prefs.contains("tempfile"));
		assertFalse(prefs.getBoolean("isDownloadFinish", true));
		assertEquals(activity.getString(R.string.current_version_isnewest), ShadowToast.getTextOfLatestToast());
	}

	private static ShadowActivity.IntentForResult waitForInstaller(Activity activity) throws Exception {
		final ShadowActivity shadow = shadowOf(activity);
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// Polls until an activity has been started for a result, idling the main looper between
		// checks.
		waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
		return started[0];
	}
}
