/*
 * Request body whose defaults, a fixed provider string and is_active false, describe a push token
 * being switched off; the setters can override both.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.SerializedName;

public class UnbindDeviceTokenRequest {

    private String provider = "leancloud_push_android_appso";
    @SerializedName("is_active")
    private boolean isActive = false;

    public String getProvider() {
        return provider;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
