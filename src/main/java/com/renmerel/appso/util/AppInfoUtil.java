/*
 * Reads the app's own version and any package's icon through the PackageManager of the application
 * held by ApplicationHolder, and builds strings from the version name. A failed lookup is logged,
 * and the methods then return a null icon, an empty version name or a version code of 0.
 */
package com.renmerel.appso.util;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.log.AppLog;

public class AppInfoUtil {

    /**
     * Built on the first getUserAgent call and reused afterwards.
     */
    private static String userAgentCache;

    public static Drawable getAppIcon(String packageName) {
        PackageManager pm = ApplicationHolder.getApplication().getPackageManager();
        Drawable appIcon = null;
        try {
            // For a package that is not installed, the error is logged and null is returned.
            appIcon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logError("AppInfoUtil", "get icon error");
        }
        return appIcon;
    }

    public static String getVersionName() {
        String version = null;
        try {
            version = ApplicationHolder.getApplication().getPackageManager().getPackageInfo(
                    ApplicationHolder.getApplication().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
            AppLog.logError("AppInfoUtil", "get version name error => " + e.getMessage());
        }
        return version;
    }

    public static int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = ApplicationHolder.getApplication().getPackageManager().getPackageInfo(
                    ApplicationHolder.getApplication().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logError("AppInfoUtil", "get version code error => " + e.getMessage());
        }
        return versionCode;
    }

    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgentCache)) {
            // The built string always starts with the fixed prefix, so it is never empty and is
            // built only once. For example, version "1.2" gives "examplecorp-appso/1.2-" followed
            // by the system http.agent property.
            userAgentCache = "examplecorp-appso/" + getVersionName() + "-" + System.getProperty("http.agent");
        }
        return userAgentCache;
    }

    public static String getDeviceTokenBindKey() {
        // Each version name yields its own key, e.g. "1.2" gives "is_device_token_bind1.2".
        return "is_device_token_bind" + getVersionName();
    }

}
