/*
 * Returns the display width in pixels from the application's current display metrics.
 */
package com.renmerel.appso.util;

import android.util.DisplayMetrics;

import com.renmerel.appso.application.ApplicationHolder;

public class ScreenUtils {
    public static int getScreenWidth() {
        DisplayMetrics dm = ApplicationHolder.getApplication().getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        return w_screen;
    }
}
