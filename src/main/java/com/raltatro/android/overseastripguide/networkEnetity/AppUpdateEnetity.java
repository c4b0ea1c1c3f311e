package com.raltatro.android.overseastripguide.networkEnetity;

import com.yuan.leopardkit.http.base.BaseEnetity;

public class AppUpdateEnetity extends BaseEnetity {
    /**
     * Only the request path is given here, starting with a slash and carrying no host.
     */
    @Override
    public String getRuqestURL() {
        return "/image/app/getLastVer.jhtml";
    }
}
