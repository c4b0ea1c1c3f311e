package com.raltatro.android.overseastripguide.data;

/**
 * 服务器最新版本信息: the answer of getLastVer.jhtml.
 */
public class AppUpdateInfo {
    /** 版本号 */
    private String ver;
    /** 安装包地址 */
    private String path;
    /** 更新方式, Constants.APP_UPDATE_TYPE_FORCE 为强制更新 */
    private int opentype;

    public String getVer() {
        return ver;
    }

    public String getPath() {
        return path;
    }

    public int getOpentype() {
        return opentype;
    }
}
