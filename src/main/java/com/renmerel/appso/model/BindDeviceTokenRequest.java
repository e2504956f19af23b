/*
 * Request body that binds a push device token to the server, filling every field but the token
 * with fixed values in the constructor.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.SerializedName;
import com.renmerel.appso.util.AppInfoUtil;

public class BindDeviceTokenRequest {
    @SerializedName("device_token")
    private String deviceToken;
    private String provider;
    private String app;
    private String version;

    /**
     * The version is read from AppInfoUtil once, when the request is built, not when it is
     * serialized; provider and app are fixed strings that the setters can still overwrite.
     */
    public BindDeviceTokenRequest(String deviceToken) {
        this.deviceToken = deviceToken;
        this.provider = "leancloud_push_android_appso";
        this.app = "appso_android";
        this.version = AppInfoUtil.getVersionName();
    }

    public String getApp() {
        return app;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getProvider() {
        return provider;
    }

    public String getVersion() {
        return version;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
