/*
 * Collects device and app details once per process and turns them into JSON for the request sent
 * to the device-ID endpoint. getPhoneInfo lazily builds one shared instance. Its constructor asks
 * for phone-state and storage permissions, then reads the app version and label, the screen size,
 * the operator name, the IMEI, the IMSI, the Wi-Fi MAC, the model and the OS release into fields.
 * The MAC and IMSI are also cached in SharedPreferences, so the first values read are reused after
 * a restart. getInfo rebuilds the JSON from the fields on each call.
 */
package com.raltatro.android.overseastripguide.networkEnetity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.raltatro.android.overseastripguide.app.Constants;
import com.yuan.leopardkit.http.base.BaseEnetity;

import kr.co.namee.permissiongen.PermissionGen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取手机信息
 */
public class UploadPhoneInfoEnetity extends BaseEnetity {
    //json手机信息数据表头
    public static String PHONE_SCREEN_HEIGHT = "phone_screen_height";
    public static String PHONE_SCREEN_WIDTH  = "phone_screen_width";
    public static String PHONE_IMEI          = "phone_imei";
    public static String PHONE_IMSI          = "phone_imsi";
    public static String PHONE_APN           = "phone_apn";
    public static String PHONE_MAC           = "phone_mac";
    public static String PHONE_MODEL         = "phone_model";
    public static String PHONE_FIRMWARE_VERSION = "phone_firmware_version";
    public static String PHONE_SOFTVERSION   = "phone_softversion";
    public static String PHONE_SOFTNAME      = "phone_softname";
    public static String PHONE_CID           = "phone_cid";
    //单例模式 手机信息
    private static UploadPhoneInfoEnetity phoneInfo  = null;
    //手机信息变量
    private String m_IMEI              = null;
    private String m_IMSI              = null;
    private String m_APN               = null;
    private String m_MacAddress        = null;
    private String m_Firmware_Version  = null;
    private String m_Build_Model       = null;
    /**
     * Width and height stay at -1 until the constructor sets them.
     */
    private int m_Screen_Width         = -1;
    private int m_Screen_Height        = -1;
    private String m_Soft_Version      = null;
    private String m_Soft_Name         = null;
    private String cid                 = null;
    //json手机信息
    private JSONObject myInfo = null;
    /**
     * 获取mac地址，IMEI码等手机信息
     * @param myActivity
     */
    private UploadPhoneInfoEnetity(Activity myActivity){
        // Request code 100 identifies this request when the result comes back to the activity.
        PermissionGen.with(myActivity)
                .addRequestCode(100)
                .permissions(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();
        TelephonyManager telephoneManager = (TelephonyManager) myActivity.getSystemService(Context.TELEPHONY_SERVICE);
        WindowManager windowManager = (WindowManager)myActivity.getSystemService(Context.WINDOW_SERVICE);
        PackageManager packageManager = myActivity.getPackageManager();
        try {
            // The name and code are joined with no separator, so a version name "1.2" with code 5
            // becomes "1.25".
            String version_name = packageManager.getPackageInfo(myActivity.getPackageName(), 0).versionName;
            int version_code = packageManager.getPackageInfo(myActivity.getPackageName(), 0).versionCode;
            setSoftVersion(version_name + version_code);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setSoftName(myActivity.getApplication().getApplicationInfo().loadLabel(packageManager).toString());
        // Both sizes come from the default display, measured in pixels.
        setScreenWidth(windowManager.getDefaultDisplay().getWidth());
        setScreenHeight(windowManager.getDefaultDisplay().getHeight());
        // The network operator's name is what gets stored as the APN.
        setAPN(telephoneManager.getNetworkOperatorName());
        try {
            // If getDeviceId throws, setIMSI is skipped as well, so both values stay null.
            setIMEI(telephoneManager.getDeviceId());
            setIMSI(getIMSI(myActivity,telephoneManager));
        } catch (SecurityException e) {
            // The request above is answered later: until READ_PHONE_STATE is granted, IMEI and IMSI stay null.
        }
        // This call sits outside the try because getMacAddress catches its own exceptions.
        setMacAddress(getMacAddress(myActivity));
        setBuildModel();
        setFirmwareVersion();
    }

    /**
     * 初始化手机信息单例
     * @param myActivity
     * @return
     */
    public static UploadPhoneInfoEnetity getPhoneInfo(Activity myActivity){
        // The first Activity passed in fixes the values for the rest of the process; the argument
        // is ignored on later calls, and there is no locking.
        if (phoneInfo == null){
            phoneInfo = new UploadPhoneInfoEnetity(myActivity);
        }
        return phoneInfo;
    }

    public String getMacAddress() {
        return m_MacAddress;
    }

    /**
     * 设置mac地址
     * @param macAddress
     */
    private void setMacAddress(String macAddress){
        m_MacAddress = macAddress;
    }

    /**
     * 获取mac地址并缓存,Wi-Fi关闭时临时打开再读取
     * @return
     */
    private String getMacAddress(Activity myActivity){
        SharedPreferences shareData = myActivity.getSharedPreferences("MAC_ADDRESS_XML", Context.MODE_PRIVATE);
        String temp_mac = shareData.getString("mac_address", null);
        // Reads the hardware only when nothing is cached. A null result is stored with
        // putString(null), which removes the key, so the next instance tries again.
        if (temp_mac==null){
            WifiManager wifiManager;
            WifiInfo wifiinfo;
            try {
                wifiManager = (WifiManager) myActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if(wifiManager.isWifiEnabled())
                {
                    wifiinfo = wifiManager.getConnectionInfo();
                }
                else
                {
                    // When Wi-Fi is off, it is switched on just long enough to read the connection
                    // info and then switched off again, restoring the state it had before.
                    wifiManager.setWifiEnabled(true);
                    wifiinfo = wifiManager.getConnectionInfo();
                    wifiManager.setWifiEnabled(false);
                }
                if(wifiinfo != null)
                {
                    temp_mac = wifiinfo.getMacAddress();
                }
            }
            catch (Exception e)
            {
            }
            SharedPreferences.Editor editor = shareData.edit();
            editor.putString("mac_address", temp_mac);
            // commit writes synchronously, so the cached value is on disk before the constructor
            // carries on.
            editor.commit();
        }
        return temp_mac;
    }

    public String getSoftName() {
        return m_Soft_Name;
    }

    /**
     * 设置软件名字
     * @param softName
     */
    private void setSoftName(String softName){
        m_Soft_Name = softName;
    }

    public String getSoftVersion() {
        return m_Soft_Version;
    }

    /**
     * 设置软件版本号
     * @param softVersion
     */
    private void setSoftVersion(String softVersion){
        m_Soft_Version = softVersion;
    }

    public int getScreenHeight() {
        return m_Screen_Height;
    }

    /**
     * 设置屏幕高
     * @param height
     */
    private void setScreenHeight(int height){
        m_Screen_Height = height;
    }

    public int getScreenWidth() {
        return m_Screen_Width;
    }

    /**
     * 设置屏幕宽度
     * @param width
     */
    private void setScreenWidth(int width){
        m_Screen_Width = width;
    }

    public String getFirmwareVersion() {
        return m_Firmware_Version;
    }

    /**
     * 设置系统版本号
     */
    private void setFirmwareVersion(){
        // This is the user-visible release string, for example "9", not the SDK level.
        m_Firmware_Version = Build.VERSION.RELEASE;
    }

    public String getIMEI() {
        return m_IMEI;
    }

    /**
     * 设置手机IMEI
     * @param imei
     */
    private void setIMEI(String imei) {
        m_IMEI = imei;
    }

    public String getIMSI() {
        return m_IMSI;
    }

    /**
     * 获取IMSI,优先读取缓存,读到后写入缓存
     * @param myActivity
     * @param telephoneManager
     * @return
     */
    private String getIMSI(Activity myActivity,TelephonyManager telephoneManager){
        // Uses its own preferences file, separate from the MAC cache. Only a non-null IMSI is
        // stored, so a null result is looked up again next time.
        SharedPreferences shareData = myActivity.getSharedPreferences("IMSI", Context.MODE_PRIVATE);
        String temp_imsi = shareData.getString("imsi", null);
        if (temp_imsi==null) {
            temp_imsi = telephoneManager.getSubscriberId();
            if (temp_imsi != null) {
                SharedPreferences.Editor editor = shareData.edit();
                editor.putString("imsi", temp_imsi);
                editor.commit();
            }
        }
        return temp_imsi;
    }

    /**
     * 设置IMSI码
     * @param imsi
     */
    private void setIMSI(String imsi) {
        m_IMSI = imsi;
    }

    public String getAPN() {
        return m_APN;
    }

    /**
     * 设置APN
     * @param apn
     */
    private void setAPN(String apn) {
        m_APN = apn;
    }

    public String getBuildModel() {
        return m_Build_Model;
    }

    /**
     * 设置手机型号
     */
    private void setBuildModel() {
        m_Build_Model = Build.MODEL;
    }

    /**
     * 封装手机信息为json
     * @return
     */
    public JSONObject encapsulationInfo(){
        JSONObject jsonObj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so an IMEI, IMSI or MAC that could
            // not be read is left out of the JSON instead of appearing as null.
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * 获取json手机信息
     * @return
     */
    public String getInfo()
    {
        // The JSON is rebuilt from the current fields on each call and also kept in myInfo.
        myInfo = encapsulationInfo();
        return myInfo != null ? myInfo.toString() : null;
    }

    @Override
    public String getRuqestURL() {
        // The endpoint that receives this device information.
        return Constants.APP_NETWORK_INTERFACE_GET_ID;
    }
}
