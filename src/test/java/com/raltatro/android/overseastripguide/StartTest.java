/*
 * Launches MainActivity under Robolectric with the HTTP client bound to a local port and checks
 * the startup wiring: the application class, the framework's static app context and task observer,
 * the home banner's page count and one region label.
 */
package com.raltatro.android.overseastripguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.raltatro.android.nicolasframwork.network.NicolasHttp;
import com.raltatro.android.nicolasframwork.widgets.BannerView;
import com.raltatro.android.overseastripguide.activity.MainActivity;
import com.raltatro.android.overseastripguide.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsHomeScreen() {
		// The built-in server URL is read before bindServer replaces it, so this checks the
		// default is an HTTPS address.
		assertTrue(ReflectionHelpers.<String>getStaticField(NicolasHttp.class, "serverUrl").startsWith("https://"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Bound before the activity is built, so any request made during start goes to loopback
		// port 1 and not to the default server.
		NicolasHttp.bindServer("http://127.0.0.1:1");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.getApplication() instanceof BaseApplication);
		assertSame(activity.getApplication(), com.raltatro.android.nicolasframwork.app.BaseApplication.appContext);
		assertNotNull(com.raltatro.android.nicolasframwork.app.BaseApplication.taskObserver);
		BannerView banner = activity.findViewById(R.id.view_banner);
		// The banner's first child is expected to be its ViewPager, whose adapter should hold
		// eight pages.
		assertEquals(8, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
		assertEquals("亚洲", ((TextView) activity.findViewById(R.id.main_asian)).getText().toString());
	}
}
