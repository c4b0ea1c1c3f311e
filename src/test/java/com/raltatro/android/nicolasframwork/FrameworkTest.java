/*
 * Checks framework pieces under Robolectric: the toast message BaseApplication.handlerException
 * picks per exception type, DialogManager showing a dialog requested from a worker thread,
 * TaskParams conversions and their fallbacks, and a BannerData round trip through a Parcel.
 */
package com.raltatro.android.nicolasframwork;

import static com.raltatro.android.overseastripguide.AppTestSupport.message;
import static com.raltatro.android.overseastripguide.AppTestSupport.title;
import static com.raltatro.android.overseastripguide.AppTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;

import com.raltatro.android.nicolasframwork.app.BaseApplication;
import com.raltatro.android.nicolasframwork.data.BannerData;
import com.raltatro.android.nicolasframwork.dialog.DialogManager;
import com.raltatro.android.nicolasframwork.exception.HttpRequestException;
import com.raltatro.android.nicolasframwork.exception.HttpResponseException;
import com.raltatro.android.nicolasframwork.exception.IllegalUrlException;
import com.raltatro.android.nicolasframwork.exception.ImageDownloadException;
import com.raltatro.android.nicolasframwork.exception.ImageFileNotFoundException;
import com.raltatro.android.nicolasframwork.exception.JsonParseException;
import com.raltatro.android.nicolasframwork.exception.NetworkNotFoundException;
import com.raltatro.android.nicolasframwork.exception.SDCardNotFoundException;
import com.raltatro.android.nicolasframwork.takframe.TaskParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void handlerExceptionToastsTheMessageOfEachType() {
		// Paired by index with messages: each framework exception and IllegalArgumentException has
		// its own string, while IllegalStateException, standing for any other type, expects
		// default_prompt_msg.
		Exception[] errors = {new HttpRequestException("x"), new HttpResponseException("x"),
				new IllegalArgumentException("x"), new IllegalUrlException("x"), new ImageDownloadException("x"),
				new ImageFileNotFoundException("x"), new NetworkNotFoundException("x"),
				new SDCardNotFoundException("x"), new JsonParseException("x"), new IllegalStateException("x")};
		int[] messages = {R.string.http_request_exception, R.string.http_response_exception,
				R.string.illegal_argument_exception, R.string.illegal_url_exception, R.string.image_download_exception,
				R.string.image_file_not_found_exception, R.string.network_not_found_exception,
				R.string.sdcard_not_found_exception, R.string.json_parse_exception, R.string.default_prompt_msg};
		for (int i = 0; i < errors.length; i++) {
			BaseApplication.handlerException(errors[i]);
			assertEquals(context.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}
		// Null shows nothing: the toast count stays at ten, one per entry above.
		BaseApplication.handlerException(null);
		assertEquals(errors.length, ShadowToast.shownToastCount());
	}

	@Test
	public void dialogFromWorkerThreadShowsOnHandlerThread() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The manager does its dialog work through this main-looper handler, so the dialog appears
		// only once the main looper runs, which waitForDialog does.
		final DialogManager manager = new DialogManager(activity, new Handler(Looper.getMainLooper()));
		final int[] clicked = {0};
		final boolean[] dismissed = {false};
		manager.setOnDismissListener(dialog -> dismissed[0] = true);
		// The test still expects dismissed[0] to become true, so passing null does not remove the
		// listener set just before.
		manager.setOnDismissListener(null);
		// Only the positive text and listener are given; the negative button is still expected,
		// labelled 取消.
		Thread worker = new Thread(() -> manager.createDialog("标题", "内容", -1, "确定",
				(dialog, which) -> clicked[0] = which, null, null, null));
		worker.start();
		// join makes sure the request was made before waiting for the dialog.
		worker.join();
		AlertDialog dialog = waitForDialog();
		assertEquals("标题", title(dialog));
		assertEquals("内容", message(dialog));
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		manager.closeDialog(dialog);
		// Idling lets any dismissal work queued on the main looper run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(dismissed[0]);
		// The click on the already closed dialog is still expected to reach the listener with
		// BUTTON_POSITIVE.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
	}

	@Test
	public void taskParamsFallBackOnBadValues() {
		TaskParams params = new TaskParams();
		// An int stored here reads back both as the string 12 and as the int 12.
		params.put("text", 12);
		// TRUE reads as true while the string 1 reads as false, so only a textual boolean counts.
		params.put("yes", "TRUE");
		params.put("one", "1");
		// 12a parses neither as int nor as double, so both getters fall back to -999; a missing
		// key takes the default passed in, here 7.
		params.put("bad", "12a");
		assertEquals("12", params.getString("text"));
		assertEquals(12, params.getInt("text"));
		assertTrue(params.getBoolean("yes"));
		assertFalse(params.getBoolean("one"));
		assertEquals(-999, params.getInt("bad"));
		assertEquals(7, params.getInt("missing", 7));
		assertEquals(-999.0, params.getDouble("bad"), 0);
		assertEquals(1.0, params.getDouble("one"), 0);
	}

	@Test
	public void bannerDataSurvivesParcel() {
		BannerData data = new BannerData();
		data.setmImgID(5);
		data.setmImgUrl("http://img");
		data.setmToUrl("http://to");
		data.setmToWhere(2);
		Parcel parcel = Parcel.obtain();
		data.writeToParcel(parcel, 0);
		// Rewinds the parcel so createFromParcel reads from the first field written.
		parcel.setDataPosition(0);
		BannerData copy = BannerData.CREATOR.createFromParcel(parcel);
		assertEquals(5, copy.getmImgID());
		assertEquals("http://img", copy.getmImgUrl());
		assertEquals("http://to", copy.getmToUrl());
		assertEquals(2, copy.getmToWhere());
	}
}
