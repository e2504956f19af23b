// Stands in for the ad SDK's missing part: the ad server calls. The server address comes from the
// system property "appso.server" (the app's own setting).
package com.evtatia.advertising.net;

import android.content.Context;

import com.evtatia.advertising.until.CheckUtil;
import com.evtatia.advertising.until.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class NetTask {

    private static String getServer() {
        return System.getProperty("appso.server", "http://127.0.0.1:8088");
    }

    /**
     * GET {server}/ads with the SDK's request parameters; unit is the ad position id.
     */
    public static void getAdvertising(Context context, int width, int height, int adtype, String unit, String appId,
                                      String showId, String target, AsynDataLoader.HttpCallback callback) {
        Map<String, String> params = Utils.getPostInfo(context, width, height, adtype, unit, appId, showId, target);
        StringBuilder url = new StringBuilder(getServer()).append("/ads");
        char separator = '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            separator = '&';
        }
        AsynDataLoader.load(url.toString(), callback);
    }

    public static void sendMsg(List<String> links) {
        if (links == null) {
            return;
        }
        for (String link : links) {
            sendMsg(link);
        }
    }

    /**
     * Pings a monitor link with a GET; the answer is not read.
     */
    public static void sendMsg(String link) {
        if (CheckUtil.isEmpty(link)) {
            return;
        }
        AsynDataLoader.load(link, null);
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
