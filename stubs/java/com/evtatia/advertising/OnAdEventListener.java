// Stands in for the ad SDK's missing part: the listener of opening/full-screen ads.
package com.evtatia.advertising;

public interface OnAdEventListener {

    void onShowSuccess();

    void onShowFailed();

    void onAdClick(String url);

    void onAdClosed();
}
