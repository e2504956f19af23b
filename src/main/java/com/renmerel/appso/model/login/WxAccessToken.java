/*
 * Gson-mapped token reply that holds the access token, the user's open id and the token's
 * lifetime.
 */
package com.renmerel.appso.model.login;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat's OAuth access token of the signed-in WeChat user.
 */
public class WxAccessToken {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("openid")
    private String openId;
    /**
     * Holds the expires_in value unconverted; nothing in this class turns it into a point in time.
     */
    @SerializedName("expires_in")
    private long expires;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public long getExpires() {
        return expires;
    }
}
