/*
 * Sets up process-wide services in onCreate: the application holder, two activity trackers, the
 * log writer that reports errors, and the file downloader with a custom connection creator.
 */
package com.renmerel.appso.application;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.module.tracking.ErrorReporterImpl;
import com.renmerel.appso.service.DownloadConnectionCreator;
import com.renmerel.appso.util.ActivityTracker;

public class AppSoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // AppPreferences and ErrorReporterImpl read the application from the holder.
        ApplicationHolder.setApplication(this);
        ActivityTracker.init(this);
        // A second ActivityTracker, from the tracking package, distinct from the util one above.
        com.renmerel.appso.module.tracking.ActivityTracker.init(this);
        AppLog.setLogWriter(new ErrorReporterImpl());
        FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(new DownloadConnectionCreator());
    }
}
