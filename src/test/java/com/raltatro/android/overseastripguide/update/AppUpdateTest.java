/*
 * Drives the update check end to end against a local UpdateServer whose answer sets the server
 * version, the opentype and an optional APK. Each test creates a server, launches MainActivity
 * against it with the shared support helpers, then works the dialogs, the DownloadManager shadow,
 * toasts and logs that follow. The local version is 1.0.1, so "2.0.5" leads to an update dialog
 * and "1.0.1" to none; opentype 6 gives the forced dialog and 1 the suggested one. tearDown stops
 * the server so its socket is released before the next test.
 */
package com.raltatro.android.overseastripguide.update;

import static com.raltatro.android.overseastripguide.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v7.app.AlertDialog;

import com.raltatro.android.nicolasframwork.network.NicolasHttp;
import com.raltatro.android.nicolasframwork.utils.LocalAccessor;
import com.raltatro.android.overseastripguide.R;
import com.raltatro.android.overseastripguide.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	/**
	 * Set by each test; still null if a test fails before creating one, which tearDown checks.
	 */
	private UpdateServer server;

	@Before
	public void setUp() {
		hostReady();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void forcedAnswerShowsForcedDialogWithBothVersions() throws Exception {
		// The three-byte APK is served under /apk/, and its URL becomes the "path" of the answer.
		server = new UpdateServer("2.0.5", 6, apkFile(new byte[] {1, 2, 3}));
		MainActivity activity = launch(server);
		AlertDialog dialog = waitForDialog();
		assertEquals(activity.getString(R.string.update_dialog_title), title(dialog));
		// The message is the server-version label, "2.0.5", the local-version label, "1.0.1" and
		// the forced-update text joined with no separators.
		assertEquals(activity.getString(R.string.server_version) + "2.0.5" + activity.getString(R.string.local_version)
				+ "1.0.1" + activity.getString(R.string.force_udpate_msg), message(dialog));
	}

	@Test
	public void okEnqueuesApkAndCompletionOpensInstaller() throws Exception {
		server = new UpdateServer("2.0.5", 6, apkFile(new byte[] {1, 2, 3}));
		final MainActivity activity = launch(server);
		// OK on the forced dialog should enqueue exactly one DownloadManager request; its id is
		// read back through a query, because the shadow hands out requests only by id.
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		final ShadowDownloadManager shadowManager = shadowOf(manager);
		waitFor(() -> shadowManager.getRequestCount() == 1);
		Cursor cursor = manager.query(new DownloadManager.Query());
		cursor.moveToFirst();
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
		DownloadManager.Request request = shadowManager.getRequest(id);
		assertEquals(server.getApkUrl(), shadowOf(request).getUri().toString());

		// Marking the request successful and broadcasting ACTION_DOWNLOAD_COMPLETE with its id
		// plays the finished download; the app should then start an ACTION_VIEW intent with the
		// APK MIME type and the downloaded file's URI as data.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(manager.getUriForDownloadedFile(id), install.getData());
	}

	@Test
	public void sameVersionEmptiesDownloadsAndShowsNoDialog() throws Exception {
		// An APK left in the app's external downloads folder must be deleted when the server
		// reports the same version; the test waits for that because deletion follows the HTTP
		// answer.
		File downloads = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		final File old = new File(downloads, "old.apk");
		Files.write(old.toPath(), new byte[] {1});
		server = new UpdateServer("1.0.1", 6, null);
		launch(server);
		waitFor(() -> !old.exists());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void suggestedDialogCancelOnlyCloses() throws Exception {
		server = new UpdateServer("2.0.5", 1, null);
		MainActivity activity = launch(server);
		AlertDialog dialog = waitForDialog();
		assertEquals(activity.getString(R.string.suggest_update_msg), message(dialog));
		// Cancel on the suggested dialog only dismisses it: once the main looper idles the dialog
		// is hidden and is still the latest dialog, so no other dialog was opened.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void storageProblemsBlockForcedDownloadAndOfferRetry() throws Exception {
		server = new UpdateServer("2.0.5", 6, apkFile(new byte[] {1}));
		MainActivity activity = launch(server);
		AlertDialog forced = waitForDialog();

		// With storage removed, OK should toast sdcard_off and open a retry dialog instead of
		// downloading.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog retry = waitForDialog();
		assertEquals(activity.getString(R.string.sdcard_off), ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getString(R.string.exit_alert), title(retry));
		assertEquals(activity.getString(R.string.re_update_download), message(retry));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Remounts storage but registers 100 blocks with 1 free and 1 available for the external
		// directory, so the retry should toast sdcard_less_space and enqueue nothing.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.getString(R.string.sdcard_less_space).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void emptyPathShowsDownloadFailure() throws Exception {
		// No APK means the answer's path is "", so OK on the suggested dialog should end in the
		// download-failure toast.
		server = new UpdateServer("2.0.5", 1, null);
		final MainActivity activity = launch(server);
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.getString(R.string.download_updateapk_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void serverFailuresAreLoggedWithoutDialog() throws Exception {
		// Started directly to learn the base URL. Three bindings are tried: port 1, a path with no
		// context on this server, and the APK URL, whose body is not JSON. Each start must log
		// exactly one "TAG" entry beginning "error = ", with the log cleared per round, and no
		// dialog may appear.
		server = new UpdateServer("2.0.5", 6, apkFile("PK not json".getBytes("UTF-8")));
		String base = server.start();
		for (String url : new String[] {"http://127.0.0.1:1", base + "/missing", server.getApkUrl()}) {
			ShadowLog.clear();
			NicolasHttp.bindServer(url);
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> ShadowLog.getLogsForTag("TAG").size() == 1);
			assertTrue(ShadowLog.getLogsForTag("TAG").get(0).msg.startsWith("error = "));
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backKeyOnForcedDialogExits() throws Exception {
		server = new UpdateServer("2.0.5", 6, null);
		launch(server);
		AlertDialog dialog = waitForDialog();
		// Back on the forced dialog is expected to exit the app, which assertExits checks around
		// the key dispatch.
		assertExits(() -> dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void showNoUpdatesToastsAndClearsStoredDownload() throws Exception {
		server = new UpdateServer("1.0.1", 6, null);
		MainActivity activity = launch(server);
		SharedPreferences prefs = LocalAccessor.getInstance(activity).USER_SET_PFPS;
		// Seeds a stored download in the framework's user preferences. Because getBoolean defaults
		// to true below, the flag must be stored as false, not removed, for the assertion to pass.
		prefs.edit().putString("tempfile", "/x.apk").putBoolean("isDownloadFinish", true).commit();
		new SoftWareUpdateManager(activity).showNoUpdates();
		assertEquals(activity.getString(R.string.current_version_isnewest), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("tempfile"));
		assertFalse(prefs.getBoolean("isDownloadFinish", true));
	}
}
