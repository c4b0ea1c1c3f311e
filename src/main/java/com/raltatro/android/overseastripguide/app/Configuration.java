/*
 * Holds app-wide settings as static constants and overrides the image storage path of the base
 * AppConfiguration. getBaseSourceUrl builds the ID-lookup address from two values in Constants.
 */
package com.raltatro.android.overseastripguide.app;

import com.raltatro.android.nicolasframwork.common.AppConfiguration;

public class Configuration extends AppConfiguration {

    public static final String BASE_PARAME_UID = "/?uid=";

    public static final String BASE_URL = "https://tripguide.example";
    /**
     * 是否为调试模式
     */
    public static final boolean IS_DEBUG_ENABLE = true;
    /**
     * debug信息TAG
     */
    public static final String DEBUG_TAG = "OverseasTripGuide_Debug";
    /**
     * 静态数据保存文件名
     */
    public static final String DATA_DICTIONARY_FILE = "data_dictionary.json";

    /**
     * Not final, so it can be reassigned at runtime; 480 is only the starting value.
     */
    public static int SCREENWIDTH = 480;//屏幕宽度

    public static final int MAX_CACHE_SIZE = 128;



    /**
     * 图片默认保存路径
     */
    public static final String DEFAULT_IMG_FOLDER_NAME = "/OverseasTripGuide";

    /**
     * 图片保存的后缀名
     */
    public static final String DEFAULT_IMG_EXTENSION = ".jpg";


    public static final int MAX_IMAGE_CACHE_SIZE = 104857600;
    /**
     * 线程池数量上限
     */
    public static final int MAX_THREAD_POOL_SIZE = 15;

    /**
     * 版本升级文件路径
     */
    public static final String UPDATE_FILE_PATH = "/OverseasTripGuide/Updates/";



    @Override
    public String getImageStorePath() {
        return DEFAULT_IMG_FOLDER_NAME;
    }


    /**
     * Concatenates with no separator added, so the result is APP_NETWORK_INTERFACE_BASE_URL
     * directly followed by "/image/app/getId.jhtml". The path must therefore keep its leading
     * slash.
     */
    public static String getBaseSourceUrl() {
        StringBuffer baseUrl = new StringBuffer();
        baseUrl.append(Constants.APP_NETWORK_INTERFACE_BASE_URL);
        baseUrl.append(Constants.APP_NETWORK_INTERFACE_GET_ID);
        return baseUrl.toString();
    }


}
