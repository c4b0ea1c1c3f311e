package com.raltatro.android.overseastripguide;

import static com.raltatro.android.overseastripguide.AppTestSupport.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltatro.android.overseastripguide.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import updateserver.UpdateServer;

/**
 * Starts the app as it runs here (README): the update-server stand-in answers with the version and
 * opentype given by -Dver and -Dopentype, MainActivity is launched against it, and what the screen
 * shows is printed and drawn to target/home.png and target/dialog.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		hostReady();
		UpdateServer server = new UpdateServer(System.getProperty("ver", "2.0.0"),
				Integer.parseInt(System.getProperty("opentype", "6")), apkFile(new byte[] {'P', 'K'}));
		MainActivity activity = launch(server);
		System.out.println("== " + activity.getTitle());
		print(activity.getWindow().getDecorView());
		draw(activity.getWindow().getDecorView(), "target/home.png");
		try {
			Dialog dialog = waitForDialog();
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
			draw(dialog.getWindow().getDecorView(), "target/dialog.png");
		} catch (AssertionError noDialog) {
			System.out.println("== no update dialog");
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void draw(View view, String path) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  -> " + path);
	}
}
