package com.raltatro.android.nicolasframwork.utils;

import android.os.Environment;
import android.os.StatFs;

import com.raltatro.android.nicolasframwork.common.Constants;

public class DataHelper {
	private static DataHelper instance = null;

	public static synchronized DataHelper getInstance() {
		if (instance == null) {
			instance = new DataHelper();
		}
		return instance;
	}

	/**
	 * checkSDCardStatus: 检查SD卡是否可用及剩余空间<br/>
	 * @param kb 需要的空间，单位KB
	 * @return Constants.SDCARD_IS_OK, SDCARD_IS_NOT_OK when external storage is not mounted, or
	 *         SDCARD_MEMORY_IS_LESS when it has less than kb free
	 */
	public int checkSDCardStatus(long kb) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Constants.SDCARD_IS_NOT_OK;
		}
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		if (statFs.getAvailableBytes() / 1024 < kb) {
			return Constants.SDCARD_MEMORY_IS_LESS;
		}
		return Constants.SDCARD_IS_OK;
	}
}
