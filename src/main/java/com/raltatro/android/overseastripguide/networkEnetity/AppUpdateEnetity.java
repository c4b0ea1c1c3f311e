/*
 * A request entity whose only behaviour is returning the app-version-info endpoint constant as its
 * URL.
 */
package com.raltatro.android.overseastripguide.networkEnetity;

import com.raltatro.android.overseastripguide.app.Constants;
import com.yuan.leopardkit.http.base.BaseEnetity;

public class AppUpdateEnetity extends BaseEnetity {
    @Override
    public String getRuqestURL() {
        return Constants.APP_NETWORK_INTERFACE_GET_APP_VERSION_INFO;
    }
}
