// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): the share outcome, implemented by the app.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
