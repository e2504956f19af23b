package com.renmerel.appso.model.login;

import com.google.gson.annotations.SerializedName;

/**
 * The app server's access token, sent as "Bearer &lt;token&gt;".
 */
public class AppAccessToken {
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
