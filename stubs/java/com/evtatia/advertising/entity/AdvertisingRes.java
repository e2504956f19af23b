// Stands in for the ad SDK's missing part: the ad server's answer for image ads, and its request.
package com.evtatia.advertising.entity;

import android.content.Context;

import com.evtatia.advertising.inter.AdvertisingListener;
import com.evtatia.advertising.net.AsynDataLoader;
import com.evtatia.advertising.net.NetTask;
import com.evtatia.advertising.until.InLog;
import com.google.gson.Gson;

import java.util.List;

public class AdvertisingRes {

    public int code;

    public AD ad;

    public static class AD {
        public String title;
        public String txt;
        public String desc;
        public String img;
        public String link;
        public int tp;
        public List<String> mon_links;
        public List<String> mon_click_links;
    }

    /**
     * Calls back on the main thread with the answer, or with null when the server has no ad (code other than 1).
     */
    public static void getAdvertising(Context context, int width, int height, int adtype, String unit, String showId,
                                      String target, String appId, final AdvertisingListener listener) {
        NetTask.getAdvertising(context, width, height, adtype, unit, appId, showId, target, new AsynDataLoader.HttpCallback() {
            @Override
            public void request(int code, String jsonData) {
                AdvertisingRes res = null;
                try {
                    res = new Gson().fromJson(jsonData, AdvertisingRes.class);
                } catch (Throwable t) {
                    InLog.e("Advertising", "ad json to model error");
                }
                listener.advertisingCallBack(res != null && res.code == 1 ? res : null);
            }
        });
    }
}
