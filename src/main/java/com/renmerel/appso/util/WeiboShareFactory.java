package com.renmerel.appso.util;

import android.app.Activity;

import com.sina.weibo.sdk.share.WbShareHandler;

public class WeiboShareFactory {

    /**
     * The handler is returned only after registerApp() has been called on it.
     */
    public static WbShareHandler createShareHandler(Activity act) {
        WbShareHandler shareHandler = new WbShareHandler(act);
        shareHandler.registerApp();
        return shareHandler;
    }

}
