/*
 * Application subclass that publishes itself as a static singleton. At startup it registers the
 * WeChat SDK API and binds the HTTP helper to Configuration.BASE_URL.
 */
package com.raltatro.android.overseastripguide.app;

import com.raltatro.android.nicolasframwork.network.NicolasHttp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseApplication extends com.raltatro.android.nicolasframwork.app.BaseApplication {

    private static BaseApplication instance;

    private IWXAPI WeChatApi; //微信接口

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initApp because regToWx passes instance to the SDK. getInstance returns
        // null until onCreate runs.
        instance = this;
        initApp();
    }

    public static BaseApplication getInstance(){
        return instance;
    }
    /**
     * 程序的入口进行各种设置
     */
    private void initApp() {
        regToWx();
        NicolasHttp.bindServer(Configuration.BASE_URL);
    }

    private void regToWx(){
        WeChatApi = WXAPIFactory.createWXAPI(instance,Constants.WECHATID,false);
        WeChatApi.registerApp(Constants.WECHATID);
    }

}
