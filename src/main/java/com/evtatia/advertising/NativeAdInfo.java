/*
 * Requests one native ad over the network and turns the JSON reply into a NativeAd that is handed
 * to a listener. getNativeAdInfo builds an HttpCallback and passes it, with the request
 * parameters, to NetTask.getAdvertising. When the reply arrives, parseAdInfo decodes it with Gson
 * and keeps it only if its code field is 1. On success the callback copies the ad fields into a
 * new NativeAd and calls nativeAdShowSucess; otherwise it calls nativeAdShowFailed. A NativeAd
 * then reports impressions and clicks through NetTask.sendMsg.
 */
package com.evtatia.advertising;

import android.content.Context;

import com.google.gson.Gson;
import com.evtatia.advertising.entity.NativeAdsInfo;
import com.evtatia.advertising.net.AsynDataLoader;
import com.evtatia.advertising.net.NetTask;
import com.evtatia.advertising.until.InLog;

import java.util.List;

public class NativeAdInfo {

    /**
     * Inner (non-static) class, so each instance keeps a reference to the enclosing NativeAdInfo;
     * its fields are filled only by the callback in getNativeAdInfo.
     */
    public class NativeAd {
        /**标题*/
        private String title;
        /**文字内容*/
        private String text;
        /**图片链接*/
        private String imageLink;
        /**ICON Link*/
        private String iconLink;
        /**文案*/
        private String buttonTitle;
        /**点击URL*/
        private String clickLink;
        /**监播链接 list*/
        private List<String> monLinks;
        private Object object;

        public void sendMonlink(){
            // Hands the whole monitor link list to NetTask.sendMsg in one call.
            NetTask.sendMsg(monLinks);
        }

        public void sendClickLink(){
            NetTask.sendMsg(clickLink);
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getImageLink() {
            return imageLink;
        }

        public String getIconLink() {
            return iconLink;
        }

        public String getButtonTitle() {
            return buttonTitle;
        }

        public String getClickLink() {
            return clickLink;
        }

        public Object getObject() {
            return object;
        }

    }

    /**
     * Returns null both when decoding throws and when the decoded code is anything other than 1;
     * the catch also covers a body that decodes to null, since reading code then throws.
     */
    private static NativeAdsInfo parseAdInfo(String jsonData) {
        try {
            NativeAdsInfo adInfo = null;
            Gson gson = new Gson();
            adInfo = gson.fromJson(jsonData, NativeAdsInfo.class);
            if (adInfo.code == 1) {
                return adInfo;
            }
        } catch (Throwable t) {
            InLog.e("Advertising", "native ad json to model error");
        }

        return null;
    }

    public void getNativeAdInfo(Context context, int width, int height, int adType, String unit, String appId, String showId, String target, final OnNativeAdEventListener listener) {

        AsynDataLoader.HttpCallback cb = new AsynDataLoader.HttpCallback() {
            @Override
            public void request(int code, String jsonData) {
                // The HTTP code parameter is not checked; only the parsed body decides between
                // success and failure.
                NativeAdsInfo adInfo = parseAdInfo(jsonData);
                if(adInfo != null) {

                    NativeAd nativeAd = new NativeAd();
                    nativeAd.title = adInfo.ad.title;
                    nativeAd.text = adInfo.ad.txt;
                    nativeAd.buttonTitle = adInfo.ad.button;
                    nativeAd.clickLink = adInfo.ad.link;
                    nativeAd.imageLink = adInfo.ad.img;
                    nativeAd.monLinks = adInfo.ad.mon_links;

                    // Icon link and object are never taken from the reply, so getIconLink and
                    // getObject return null for every ad built here.
                    nativeAd.iconLink = null;
                    nativeAd.object = null;

                    listener.nativeAdShowSucess(nativeAd);
                } else {
                    listener.nativeAdShowFailed();
                }
            }
        };
        // The callback above runs when NetTask delivers the reply; every request parameter is
        // passed through unchanged.
        NetTask.getAdvertising(context, width, height, adType, unit, appId, showId, target, cb);
    }
}
