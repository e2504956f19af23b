package com.renmerel.appso.core;

import android.app.Application;

import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.util.StringUtil;

import java.util.zip.ZipFile;

public class AppInitializer {

    /**
     * The channel PackerNg writes into the zip comment of the APK; null when the APK carries none
     * or cannot be read.
     */
    public static String getChannel(Application application) {
        try (ZipFile apk = new ZipFile(application.getApplicationInfo().sourceDir)) {
            return StringUtil.trimToNull(apk.getComment());
        } catch (Exception e) {
            AppLog.warn("appso.statistics", e);
            return null;
        }
    }
}
