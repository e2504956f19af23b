package com.renmerel.appso.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True once the activity is destroyed; late network or ad callbacks then leave its views alone.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    /**
     * True when the device has no connected network.
     */
    public static boolean isUnavailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
