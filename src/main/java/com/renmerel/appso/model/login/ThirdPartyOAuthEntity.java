/*
 * Pairs an identity-provider name with the token details that provider returned; idp maps by its
 * field name and the AuthInfo maps under "auth_response" with access_token, expires_in and user_id
 * keys.
 */
package com.renmerel.appso.model.login;

import com.google.gson.annotations.SerializedName;

public class ThirdPartyOAuthEntity {

    /**
     * AuthInfo is static, so it can be built on its own with its constructor and then passed to
     * the outer constructor.
     */
    public static class AuthInfo {
        @SerializedName("access_token")
        private String accessToken;
        @SerializedName("expires_in")
        private long expire;
        @SerializedName("user_id")
        private String userId;

        /**
         * Argument order is userId, accessToken, expire, which differs from field declaration
         * order; swapping the two strings still compiles but stores them in the wrong fields.
         */
        public AuthInfo(String userId, String accessToken, long expire) {
            this.userId = userId;
            this.accessToken = accessToken;
            this.expire = expire;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public long getExpire() {
            return expire;
        }

        public String getUserId() {
            return userId;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setExpire(long expire) {
            this.expire = expire;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    @SerializedName("auth_response")
    private AuthInfo response;
    private String idp;

    public ThirdPartyOAuthEntity(String idp, AuthInfo response) {
        this.idp = idp;
        this.response = response;
    }

    public String getIdp() {
        return idp;
    }

    public AuthInfo getResponse() {
        return response;
    }

    public void setIdp(String idp) {
        this.idp = idp;
    }

    public void setResponse(AuthInfo response) {
        this.response = response;
    }
}
