// Stands in for the ad SDK's missing part: looking up the host app's view ids by name.
package com.evtatia.advertising.until;

import android.content.Context;

public class ParcelUtil {

    private final Context context;

    private ParcelUtil(Context context) {
        this.context = context;
    }

    public static ParcelUtil newInstance(Context context) {
        return new ParcelUtil(context);
    }

    /**
     * 0 when the host app has no view id of that name.
     */
    public int getItemId(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
