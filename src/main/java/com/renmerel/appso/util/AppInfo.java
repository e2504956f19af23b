/*
 * Looks up a package's display label and launch intent through the application's PackageManager.
 * The no-argument forms use the app's own package name.
 */
package com.renmerel.appso.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.log.AppLog;

public class AppInfo {

    public static String getAppName() {
        return getAppLabel(ApplicationHolder.getApplication().getPackageName());
    }

    /**
     * Returns null in three cases: an empty package name, a package the PackageManager cannot find
     * (logged as a warning under appso.common), or an empty label.
     */
    public static String getAppLabel(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = ApplicationHolder.getApplication().getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                CharSequence cs = pm.getApplicationLabel(info);
                if (cs != null && cs.length() > 0) {
                    return cs.toString();
                }
            } catch (PackageManager.NameNotFoundException ex) {
                AppLog.warn("appso.common", ex);
            }
        }
        return null;
    }


    public static Intent getLaunchIntent() {
        return getLaunchIntent(ApplicationHolder.getApplication().getPackageName());
    }

    /**
     * Returns null for an empty package name. Otherwise it returns the PackageManager's launch
     * intent, which is itself null when the package has no launcher entry.
     */
    public static Intent getLaunchIntent(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = ApplicationHolder.getApplication().getPackageManager();
            return pm.getLaunchIntentForPackage(packageName);
        }
        return null;
    }
}
