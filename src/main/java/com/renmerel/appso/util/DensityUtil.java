/*
 * Converts between dp and px with the given context's display density, rounding to the nearest
 * pixel, and reads the platform's status bar height.
 */
package com.renmerel.appso.util;

import android.content.Context;
import android.content.res.Resources;

import com.renmerel.appso.application.ApplicationHolder;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds: at density 2.75, 10 dp is 27.5, plus 0.5 gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 0 when the system declares no status bar height.
     */
    public static int getStatusBarHeight() {
        Resources resources = ApplicationHolder.getApplication().getResources();
        // Looks the dimension up by name among the platform's resources; an id of 0 means there is
        // none.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
