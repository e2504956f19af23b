package com.renmerel.appso.util;

import android.app.Activity;

import com.sina.weibo.sdk.share.b_2;

public class WeiboShareFactory {

    /**
     * The handler is returned only after a() has been called on it.
     */
    public static b_2 createShareHandler(Activity act) {
        b_2 shareHandler = new b_2(act);
        shareHandler.a();
        return shareHandler;
    }

}
