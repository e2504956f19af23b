// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): shares through Weibo. Weibo is not here: a share
// is accepted as sent. Weibo reports the outcome by a new intent to the sharing activity, which hands it
// to doResultIntent; an intent carrying RESULT_CODE (0 success, 1 cancel, 2 fail) is reported to the
// callback, any other intent is not a Weibo result.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String RESULT_CODE = "wb_stub_share_result";

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null) {
            return;
        }
        switch (intent.getIntExtra(RESULT_CODE, -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            case 2:
                callback.onWbShareFail();
                break;
            default:
        }
    }
}
