// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): the sign-in outcome, implemented by the app.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void onFailure(WbConnectErrorMessage errorMessage);

    void cancel();
}
