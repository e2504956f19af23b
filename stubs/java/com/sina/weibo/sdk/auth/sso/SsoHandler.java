// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): Weibo sign-in. Weibo is not here: authorize
// answers through the app's WbAuthListener on the main thread, as Weibo's sign-in page does, with a
// token for the Weibo user uid (tests may set another one); the backend replacement turns the user id
// into a user. Activity results forwarded to authorizeCallBack carry no Weibo answer here.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    /** The Weibo user every sign-in answers with. */
    public static String uid = "wb-user-1";

    private static final long EXPIRES_IN_MS = 30L * 24 * 60 * 60 * 1000;

    public SsoHandler(Activity activity) {
    }

    public void authorize(final WbAuthListener listener) {
        final String user = uid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(
                new Oauth2AccessToken(user, "wb-token-" + user, System.currentTimeMillis() + EXPIRES_IN_MS)));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
