/*
 * Covers the home screen MainActivity shows: each continent entry opens another MainActivity
 * titled with its ContinentCode, and a tap on the banner's shown page logs that page's index.
 */
package com.raltatro.android.overseastripguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.raltatro.android.nicolasframwork.network.NicolasHttp;
import com.raltatro.android.nicolasframwork.widgets.BannerView;
import com.raltatro.android.overseastripguide.activity.MainActivity;
import com.raltatro.android.overseastripguide.app.Constants.ContinentCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private MainActivity home;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Bound before the launch, since a MainActivity started without a ContinentCode asks for
		// update information.
		NicolasHttp.bindServer("http://127.0.0.1:1");
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void eachEntryOpensMainActivityWithItsOwnCode() {
		int[] ids = {R.id.main_asian, R.id.main_europe, R.id.main_north_america, R.id.main_south_america,
				R.id.main_africa, R.id.main_visa_free};
		ContinentCode[] codes = {ContinentCode.Asian, ContinentCode.Europe, ContinentCode.NorthAmerica,
				ContinentCode.SouthAmerica, ContinentCode.Africa, ContinentCode.VisaFreeCountry};
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(codes[i], started.getSerializableExtra("ContinentCode"));
			// Rebuilding from the captured intent checks the receiving side: the title becomes the
			// code's toString.
			MainActivity continent = Robolectric.buildActivity(MainActivity.class, started).setup().get();
			assertEquals(codes[i].toString(), continent.getTitle().toString());
		}
		// Opening entries leaves the home activity running.
		assertFalse(home.isFinishing());
	}

	@Test
	public void bannerTapReportsTappedIndex() {
		BannerView banner = home.findViewById(R.id.view_banner);
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		// Jumps to page 3 without animation; idling then lays out the pages.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager also holds neighbouring pages as children, so the shown one is the child whose
		// left edge equals the scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				// Clearing first makes the click's line the first HomeLayout log.
				ShadowLog.clear();
				assertTrue(page.performClick());
				assertEquals("Banner clicked num:3", ShadowLog.getLogsForTag("HomeLayout").get(0).msg);
				return;
			}
		}
		throw new AssertionError("no page shown");
	}
}
