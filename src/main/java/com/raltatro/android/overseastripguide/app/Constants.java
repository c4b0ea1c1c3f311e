/*
 * Groups shared constants: the WeChat app ID, endpoint paths, network-type and update-type codes,
 * a timeout, message types, two enums and numeric URL identifiers.
 */
package com.raltatro.android.overseastripguide.app;

public class Constants {

    public static final boolean isDebug = true;

    public static final String WECHATID = "YOUR_WECHAT_APP_ID";

    /**
     * App网络接口
     */
    // App获取业务ID
    public static final String APP_NETWORK_INTERFACE_GET_ID = "/image/app/getId.jhtml";
    // App基础URL
    public static final String APP_NETWORK_INTERFACE_BASE_URL = "https://tripguide.example";
    // App获取版本信息
    public static final String APP_NETWORK_INTERFACE_GET_APP_VERSION_INFO = "/image/app/getLastVer.jhtml";

    // 网络状态
    public static final int NETWORK_TYPE_WAP = 1;
    public static final int NETWORK_TYPE_NET = 0;
    public static final int NETWORK_TYPE_WAP_2 = 2;
    public static final int NETWORK_TYPE_NONE = -1;

    // 软件的强制与非强制更新
    public static final int APP_UPDATE_TYPE_HINT = 1;
    /**
     * AppUpdate compares the server's opentype against this value alone; APP_UPDATE_TYPE_HINT is
     * not tested in that check.
     */
    public static final int APP_UPDATE_TYPE_FORCE = 6;

    public static final int CONNECTION_TIME_OUT = 5 * 1000;

    //消息
    public static final int MSG_TYPE_SINGLETALK = 0;
    public static final int MSG_TYPE_SERVERICETALK = 1;

    public enum ContinentCode{
      /**
       * InvalidValue comes first, so it has ordinal 0 and Asian has 1. Inserting or reordering
       * entries shifts every later ordinal.
       */
      InvalidValue,Asian,Europe,NorthAmerica,SouthAmerica,Africa,Oceania, Antarctica,
      VisaFreeCountry
    };

    public enum BannerTo{
        Activity,WebView
    }

    public static final int ContentListUrl = 4;
    public static final int PreviewNewsUrl = 5;
    public static final int RegisterUrl = 6;
    public static final int LoginUrl = 7;

}
