/*
 * App-wide constant values: SD card thresholds and status codes, request identifiers, timeouts, a
 * message id and network type codes.
 */
package com.raltatro.android.nicolasframwork.common;

public class Constants {
	public final static boolean isDebug = true;
	/**SD卡没有内存控制 */
	public static final int SDCARD_LEAST_MEMORY = 1024;
	/**SD卡没有缓存控制 */
	public static final int SDCARD_LEAST_MEMORY_DOWNLOAD = 3096;
	//SD卡可用
	public static final int SDCARD_IS_OK = 0;
	//SD卡不可用
	public static final int SDCARD_IS_NOT_OK = SDCARD_IS_OK + 1;
	//SD卡空间不足
	public static final int SDCARD_MEMORY_IS_LESS = SDCARD_IS_OK + 2;

	/** 请求接口 */
	public static final int ContentListUrl = 4;
	/** 请求接口 */
	public static final int PreviewNewsUrl = 5;
	/** 请求接口 */
	public static final int RegisterUrl = 6;

	/** 请求接口 */
	public static final int LoginUrl = 7;
	/** 更新接口  强制更新*/
	public static final int BACK_UP_PACKMANAGER_ForceUpdate = 101;
	/**请求超时时间  */
	public static final int CONNECTION_TIME_OUT = 5000;
	/** 读取数据的超时时间 */
	public static final int SOCKET_TIME_OUT = 30000;
	/**显示进度条*/
	public static final int MSG_ID_SHOW_PROCESSBAR = 1000;
	/**
	 * Network type codes run from -1 for none up through 0, 1 and 2.
	 */
	public static final int NETWORK_TYPE_NONE = -1;
	public static final int NETWORK_TYPE_NET = 0;
	public static final int NETWORK_TYPE_WAP = 1;
	public static final int NETWORK_TYPE_WAP_2 = 2;
	public static final String UPDATE_URL = "";

}
