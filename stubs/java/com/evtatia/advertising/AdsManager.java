// Stands in for the ad SDK's missing part: the opening-screen ad entry point. Asks the ad server
// for the position's ad and shows it full screen in the container (skip button counting down).
package com.evtatia.advertising;

import android.app.Activity;
import android.view.ViewGroup;

import com.evtatia.advertising.entity.AdvertisingRes;
import com.evtatia.advertising.inter.AdvertisingListener;
import com.evtatia.advertising.until.BuildUtil;
import com.evtatia.advertising.view.AdViews;

public class AdsManager {

    public static void showOpeningScreenAds(final Activity activity, final ViewGroup container, final boolean showCloseButton,
                                            String positionId, String appId, String showId, String target,
                                            final OnAdEventListener listener) {
        AdvertisingRes.getAdvertising(activity.getApplicationContext(), BuildUtil.getScreenWidth(activity),
                BuildUtil.getScreenHeight(activity), 4,
                positionId, showId, target, appId, new AdvertisingListener() {
                    @Override
                    public void advertisingCallBack(AdvertisingRes advertisingRes) {
                        if (advertisingRes == null || advertisingRes.ad == null) {
                            listener.onShowFailed();
                            return;
                        }
                        AdViews.showImageAd(activity, container, true, showCloseButton, advertisingRes.ad, listener);
                    }
                });
    }
}
