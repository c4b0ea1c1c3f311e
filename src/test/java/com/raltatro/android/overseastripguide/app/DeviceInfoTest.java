/*
 * Checks how the app collects device identity: the phone-info JSON from UploadPhoneInfoEnetity and
 * TelephoneInfoHelper, startup without phone-state permission, the permission request raised while
 * collecting, the IMSI and MAC caching in SharedPreferences, and AppUpdate's folder deletion. Both
 * collectors are kept in static fields, so setUp clears them before each test. The shadow
 * telephony manager is given a device id before the activity is built, so every collector created
 * from then on reads a known IMEI.
 */
package com.raltatro.android.overseastripguide.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.raltatro.android.nicolasframwork.network.NicolasHttp;
import com.raltatro.android.overseastripguide.activity.MainActivity;
import com.raltatro.android.overseastripguide.networkEnetity.UploadPhoneInfoEnetity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	/**
	 * Built in setUp after the fake device id is set; tests pass it as the context to the
	 * collectors.
	 */
	private MainActivity activity;
	private TelephonyManager telephony;

	@Before
	public void setUp() {
		// Cleared so getPhoneInfo and getTelephoneHelper build new objects from this test's
		// telephony values instead of returning ones made with another test's values.
		ReflectionHelpers.setStaticField(UploadPhoneInfoEnetity.class, "phoneInfo", null);
		ReflectionHelpers.setStaticField(TelephoneInfoHelper.class, "telephoneHelper", null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_WIFI_STATE);
		telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("860000000000001");
		// Keeps the update request made at startup on loopback port 1 and away from the default
		// server.
		NicolasHttp.bindServer("http://127.0.0.1:1");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void infoJsonCarriesDeviceFields() throws Exception {
		// Set before the first getPhoneInfo call in this test, so the info built here carries the
		// IMSI.
		shadowOf(telephony).setSubscriberId("460001234567890");
		JSONObject info = new JSONObject(UploadPhoneInfoEnetity.getPhoneInfo(activity).getInfo());
		assertEquals("860000000000001", info.getString(UploadPhoneInfoEnetity.PHONE_IMEI));
		assertEquals("460001234567890", info.getString(UploadPhoneInfoEnetity.PHONE_IMSI));
		assertEquals(Build.MODEL, info.getString(UploadPhoneInfoEnetity.PHONE_MODEL));
		assertEquals(Build.VERSION.RELEASE, info.getString(UploadPhoneInfoEnetity.PHONE_FIRMWARE_VERSION));
		// The two collectors report the version in different forms: "1.01" here and "1.0.1" from
		// the helper below.
		assertEquals("1.01", info.getString(UploadPhoneInfoEnetity.PHONE_SOFTVERSION));
		// Only a positive width is required, since the value comes from Robolectric's default
		// display.
		assertTrue(info.getInt(UploadPhoneInfoEnetity.PHONE_SCREEN_WIDTH) > 0);
		// The MAC value is not fixed here; only its key must be present.
		assertTrue(info.has(UploadPhoneInfoEnetity.PHONE_MAC));

		// MainActivity's update check made the helper before the subscriber id was set.
		ReflectionHelpers.setStaticField(TelephoneInfoHelper.class, "telephoneHelper", null);
		JSONObject helperInfo = new JSONObject(TelephoneInfoHelper.getTelephoneHelper(activity).getInfo());
		assertEquals("860000000000001", helperInfo.getString(TelephoneInfoHelper.PHONE_IMEI));
		assertEquals("460001234567890", helperInfo.getString(TelephoneInfoHelper.PHONE_IMSI));
		assertEquals("1.0.1", helperInfo.getString(TelephoneInfoHelper.PHONE_SOFTVERSION));
	}

	@Test
	public void withoutPhoneStatePermissionStartGoesOnAndIdsStayNull() {
		// Revoked after setUp, then the helper is cleared and a new activity started, so the
		// helper is rebuilt under the revoked permission; the start must not throw, and IMEI and
		// IMSI are expected to stay null.
		shadowOf(telephony).setReadPhoneStatePermission(false);
		ReflectionHelpers.setStaticField(TelephoneInfoHelper.class, "telephoneHelper", null);
		MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(TelephoneInfoHelper.getTelephoneHelper(started).getIMEI());
		UploadPhoneInfoEnetity info = UploadPhoneInfoEnetity.getPhoneInfo(started);
		assertNull(info.getIMEI());
		assertNull(info.getIMSI());
	}

	@Test
	public void permissionsAreRequestedWithCode100() {
		// Collecting the info with an activity raises the request; the shadow keeps the last one
		// so its code and permission list can be checked.
		UploadPhoneInfoEnetity.getPhoneInfo(activity);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(100, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
	}

	@Test
	public void imsiIsCachedOnceFoundAndMacAlways() {
		// The file and key names must match the ones the collector writes.
		SharedPreferences imsi = activity.getSharedPreferences("IMSI", Context.MODE_PRIVATE);
		SharedPreferences mac = activity.getSharedPreferences("MAC_ADDRESS_XML", Context.MODE_PRIVATE);
		UploadPhoneInfoEnetity first = UploadPhoneInfoEnetity.getPhoneInfo(activity);
		// On the first build no subscriber id is set, so nothing is cached under "imsi", yet a MAC
		// is found and stored under "mac_address".
		assertFalse(imsi.contains("imsi"));
		assertNotNull(first.getMacAddress());
		assertEquals(first.getMacAddress(), mac.getString("mac_address", null));

		// The singleton is cleared so the second call rebuilds; the stored MAC is overwritten
		// first, so the second build is expected to return the stored value rather than read it
		// again.
		ReflectionHelpers.setStaticField(UploadPhoneInfoEnetity.class, "phoneInfo", null);
		shadowOf(telephony).setSubscriberId("460001234567890");
		mac.edit().putString("mac_address", "aa:bb:cc:dd:ee:ff").commit();
		UploadPhoneInfoEnetity second = UploadPhoneInfoEnetity.getPhoneInfo(activity);
		assertEquals("460001234567890", imsi.getString("imsi", null));
		assertEquals("aa:bb:cc:dd:ee:ff", second.getMacAddress());
	}

	@Test
	public void delFolderRemovesNestedFolderAndIgnoresOtherPaths() throws Exception {
		// Builds root/a/b/f.apk and root/top.txt in a temporary directory.
		File root = Files.createTempDirectory("del").toFile();
		File nested = new File(root, "a/b");
		assertTrue(nested.mkdirs());
		File file = new File(nested, "f.apk");
		Files.write(file.toPath(), new byte[] {1});
		Files.write(new File(root, "top.txt").toPath(), new byte[] {1});

		// delAllFile given a file path leaves it in place, and given a missing path returns
		// without throwing; only delFolder on the root removes the nested file, the top file and
		// the root itself.
		AppUpdate.delAllFile(file.getPath());
		assertTrue(file.exists());
		AppUpdate.delAllFile(new File(root, "missing").getPath());
		AppUpdate.delFolder(root.getPath());
		assertFalse(file.exists());
		assertFalse(new File(root, "top.txt").exists());
		assertFalse(root.exists());
	}
}
