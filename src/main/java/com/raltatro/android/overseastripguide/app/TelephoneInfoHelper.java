/*
 * Collects device and app details once, when the singleton is first built from an Activity, and
 * keeps them in fields read by getters. The constructor takes the version from the package
 * manager, the screen size from the window manager, and the operator name, IMEI and IMSI from the
 * telephony manager. It reads the MAC address through Wi-Fi, while the model and OS release come
 * from Build. IMSI and MAC are also cached in SharedPreferences so that later runs can reuse them.
 * encapsulationInfo and getInfo pack the stored values into JSON under the public key strings.
 */
package com.raltatro.android.overseastripguide.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.raltatro.android.overseastripguide.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneInfoHelper {
	
	/**
	 * Created lazily by getTelephoneHelper and kept for the life of the process, so only the first
	 * caller's Activity is ever used.
	 */
	private static TelephoneInfoHelper telephoneHelper = null;
	
	//屏幕的宽度和高度
	public static String PHONE_SCREEN_HEIGHT = "phone_screen_height";
	public static String PHONE_SCREEN_WIDTH = "phone_screen_width";
	
	//Imsi和Imei
	public static String PHONE_IMEI = "phone_imei";
	public static String PHONE_IMSI = "phone_imsi";
	
	public static String PHONE_APN = "phone_apn";
	public static String PHONE_MAC = "phone_mac";
	public static String PHONE_MODEL = "phone_model";
	public static String PHONE_FIRMWARE_VERSION = "phone_firmware_version";
	public static String PHONE_SOFTVERSION = "phone_softversion";
	public static String PHONE_SOFTNAME = "phone_softname";
	public static String PHONE_CID = "phone_cid";
	
	private String m_IMEI = null;
	private String m_IMSI = null;
	private String m_APN = null;
	private String m_MacAddress = null;
	private String m_Firmware_Version = null;
	private String m_Build_Model = null;
	private int m_Screen_Width = -1;
	private int m_Screen_Height = -1;
	private String m_Soft_Version = null;
	private String m_Soft_Name = null;
	
	private String cid = null;
	
	private JSONObject myInfo = null;
	
	private TelephoneInfoHelper (Activity myActivity)
	{
		TelephonyManager telephoneManager = (TelephonyManager) myActivity.getSystemService(Context.TELEPHONY_SERVICE);
		WindowManager windowManager = (WindowManager) myActivity.getSystemService(Context.WINDOW_SERVICE);
		
		String version_name = null;
		int version_code = -1;
		PackageManager packageManager = myActivity.getPackageManager();
		try
		{
			version_name = packageManager.
					getPackageInfo(myActivity.getPackageName(),0).versionName;
			version_code = packageManager.
					getPackageInfo(myActivity.getPackageName(),0).versionCode;
			// The version becomes versionName + "." + versionCode, so "2.1" and 7 give "2.1.7". If
			// the package lookup fails, it stays null.
			setSoftVersion(version_name + "."+ version_code);
		} catch (NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		setSoftName(myActivity.getResources().getString(R.string.app_name));
		
		// Width and height are read once here, so they reflect the orientation at construction and
		// are not refreshed on rotation.
		setScreenWidth(windowManager.getDefaultDisplay().getWidth());
		setScreenHeight(windowManager.getDefaultDisplay().getHeight());
		setAPN(telephoneManager.getNetworkOperatorName());
		try
		{
			// If getDeviceId throws, getIMSI is not reached and both values stay null. If only the
			// IMSI lookup throws, the IMEI is kept.
			setIMEI(telephoneManager.getDeviceId());
			setIMSI(getIMSI(myActivity,telephoneManager));
		} catch (SecurityException e)
		{
			// Until READ_PHONE_STATE is granted, IMEI and IMSI stay null.
		}
		setMacAddress(getMacAddress(myActivity));
		setBuildModel();
		setFirmwareVersion();
	}
	
	public static TelephoneInfoHelper getTelephoneHelper(Activity myActivity)
	{
		// The Activity is used only here; later calls return the cached instance and ignore their
		// argument.
		if(telephoneHelper == null)
		{
			telephoneHelper = new TelephoneInfoHelper(myActivity);
		}
		return  telephoneHelper;
	}
	
	private void setIMEI(String imei)
	{
		m_IMEI = imei;
	}
	
	private void setIMSI(String imsi)
	{
		m_IMSI = imsi;
	}
	
	private void setAPN(String apn)
	{
		m_APN = apn;
	}
	
	private void setMacAddress(String macAddress)
	{
		m_MacAddress = macAddress;
	}
	
	private void setBuildModel()
	{
		m_Build_Model = Build.MODEL;
	}
	
	private void setFirmwareVersion()
	{
		m_Firmware_Version = Build.VERSION.RELEASE;
	}
	
	private void setScreenWidth(int width)
	{
		m_Screen_Width = width;
	}
	
	private void setScreenHeight(int height)
	{
		m_Screen_Height = height;
	}
	
	private void setSoftVersion(String softVersion)
	{
		this.m_Soft_Version = softVersion;
	}
	
	private void setSoftName(String softName)
	{
		this.m_Soft_Name = softName;
	}
	
	
	public String getIMEI()
	{
		return m_IMEI;
	}
	
	public String getIMSI()
	{
		return m_IMSI;
	}
	
	public String getAPN()
	{
		return m_APN;
	}
	
	public String getMacAddress()
	{
		return m_MacAddress;
	}
	
	private String getMacAddress(Activity myActivity)
	{
		SharedPreferences shareData = myActivity.getSharedPreferences("MAC_ADDRESS_XML", Context.MODE_PRIVATE);
		String temp_mac = shareData.getString("mac_address", null);
		// Wi-Fi is queried only when no address was stored earlier.
		if(temp_mac == null)
		{
			try 
			{  
				WifiManager wifiManager = (WifiManager) myActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);  
			    WifiInfo wifiInfo;  
			    if(wifiManager.isWifiEnabled())  
			    {  
			        wifiInfo = wifiManager.getConnectionInfo();  
			    }  
			    else  
			    {  
			        // With Wi-Fi off, it is switched on just long enough to read the connection
			        // info and then switched off again.
			        wifiManager.setWifiEnabled(true);  
			        wifiInfo = wifiManager.getConnectionInfo();  
			        wifiManager.setWifiEnabled(false);  
			    }
			    if(wifiInfo != null)
			    	temp_mac = wifiInfo.getMacAddress();  
		    } catch(Exception exception) {  
		    	
		    } 
			// The result is stored whatever it is, so a found address is reused on later runs
			// without touching Wi-Fi. Any exception above is ignored and leaves it null.
			Editor e = shareData.edit();
			e.putString("mac_address", temp_mac);
			e.commit();
		}
		return temp_mac;
	}
	
	
	private String getIMSI(Activity myActivity, TelephonyManager telephoneManager)
	{
		SharedPreferences shareData = myActivity.getSharedPreferences("IMSI", Context.MODE_PRIVATE);
		String temp_imsi = shareData.getString("imsi", null);
		if(temp_imsi == null)
		{
			temp_imsi = telephoneManager.getSubscriberId();
			// Only a non-null IMSI is saved, so a failed lookup is retried on the next
			// construction, which for the singleton means a later process.
			if(temp_imsi != null)
			{
				Editor e = shareData.edit();
				e.putString("imsi", temp_imsi);
				e.commit();
			}	
		}
		return temp_imsi;
	}
	
	public String getBuildModel()
	{
		return m_Build_Model;
	}
	
	public String getFirmwareVersion()
	{
		return m_Firmware_Version;
	}
	
	public int getScreenWidth()
	{
		return m_Screen_Width;
	}
	
	public int getScreenHeight()
	{
		return m_Screen_Height;
	}
	
	public String getSoftVersion()
	{
		return m_Soft_Version;
	}
	
	public String getSoftName()
	{
		return m_Soft_Name;
	}
	
	public JSONObject encapsulationInfo()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			// JSONObject.put with a null value removes that key, so an unavailable IMEI, IMSI,
			// MAC, version or cid simply does not appear in the output.
			jsonObj.put(PHONE_SCREEN_HEIGHT, getScreenHeight());
			jsonObj.put(PHONE_SCREEN_WIDTH, getScreenWidth());
			jsonObj.put(PHONE_IMEI, getIMEI());
			jsonObj.put(PHONE_IMSI, getIMSI());
			jsonObj.put(PHONE_MAC, getMacAddress());
			jsonObj.put(PHONE_MODEL, getBuildModel());
			jsonObj.put(PHONE_FIRMWARE_VERSION, getFirmwareVersion());
			jsonObj.put(PHONE_SOFTVERSION, getSoftVersion());
			jsonObj.put(PHONE_SOFTNAME, getSoftName());
			jsonObj.put(PHONE_CID, cid);
	     } catch (JSONException e) 
	     {
			e.printStackTrace();
		}
		return jsonObj;	
	}
	
	public String getInfo()
	{
		// Rebuilds the JSON from the current fields on each call; myInfo only keeps the last
		// result.
		myInfo = encapsulationInfo();
		if(myInfo != null)
		{
			return myInfo.toString();
		}
		else
			return null;
	}
}
