// Stands in for the ad SDK's missing part: the way from AdsManager into this package's ad views.
package com.evtatia.advertising.view;

import android.app.Activity;
import android.view.ViewGroup;

import com.evtatia.advertising.OnAdEventListener;
import com.evtatia.advertising.entity.AdvertisingRes;

public class AdViews {

    public static void showImageAd(Activity activity, ViewGroup container, boolean showJumpButton, boolean showCloseButton,
                                   AdvertisingRes.AD ad, OnAdEventListener listener) {
        ImageAdView.getInstance().show(activity, container, showJumpButton, showCloseButton, ad, listener);
    }
}
