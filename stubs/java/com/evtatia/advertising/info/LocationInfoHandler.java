// Stands in for the ad SDK's missing part: the location lookup. This stand-in reads no location
// and answers at once with empty coordinates.
package com.evtatia.advertising.info;

import android.content.Context;

public class LocationInfoHandler {

    public interface GetLocationCallBack {
        void location(String lan, String lat);
    }

    public static LocationInfoHandler newInstance(Context context) {
        return new LocationInfoHandler();
    }

    public void getLocation(GetLocationCallBack callBack) {
        callBack.location("", "");
    }
}
