/*
 * Carries a WxAccessToken in a public field set by the constructor.
 */
package com.renmerel.appso.event;

import com.renmerel.appso.model.login.WxAccessToken;

public class WxTokenHolder {
    public WxAccessToken token;

    public WxTokenHolder(WxAccessToken token) {
        this.token = token;
    }
}
