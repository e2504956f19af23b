/*
 * Gson model for a grant code reply: the "code" key fills grantCode and "expires_in" fills expire,
 * stored as given with no time conversion.
 */
package com.renmerel.appso.model.login;

import com.google.gson.annotations.SerializedName;

public class GrantCode {

    @SerializedName("code")
    private String grantCode;
    @SerializedName("expires_in")
    private long expire;

    public long getExpire() {
        return expire;
    }

    public String getGrantCode() {
        return grantCode;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setGrantCode(String grantCode) {
        this.grantCode = grantCode;
    }
}
