package com.renmerel.appso.util;

import android.app.Activity;

public class NetworkUtils {

    /**
     * True once the activity is destroyed; late network or ad callbacks then leave its views alone.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    /**
     * True once the activity is finishing or destroyed; it then adds no fragment and starts no
     * further screen.
     */
    public static boolean isUnavailable(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }
}
