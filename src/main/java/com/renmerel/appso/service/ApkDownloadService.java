/*
 * Downloads an APK in the background and hands it to the installer. onHandleIntent reads the URL
 * and app name extras and calls downloadApk, which builds a cache path from the MD5 of the URL and
 * starts a FileDownloader task. The task's listener drives a progress notification and, on
 * completion, calls ApkInstaller.installApk. notificationManager is set in onHandleIntent before
 * the task starts and is shared with the listener callbacks, which also share a notification id
 * and a builder created per download.
 */
package com.renmerel.appso.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.renmerel.appso.R;
import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.util.ApkInstaller;
import com.renmerel.appso.util.NotificationHelper;
import com.renmerel.appso.util.CacheUtils;
import com.renmerel.appso.util.IdGenerator;
import com.renmerel.appso.util.StringUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class ApkDownloadService extends IntentService {

    private final String tag = "ApkDownloadService";
    /**
     * Set on each onHandleIntent call; the listener callbacks use it to update the notification.
     */
    private NotificationManager notificationManager;

    public ApkDownloadService() {
        super("ApkDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager) ApplicationHolder
                .getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String downloadUrl = intent.getStringExtra("download_url");
        String appName = intent.getStringExtra("key_app_name");
        // downloadApk returns as soon as task.start() has queued the download. The listener
        // callbacks run later on, after onHandleIntent has returned.
        downloadApk(downloadUrl, appName);
    }

    private void downloadApk(String url, String appName) {
        String fileStorePath;

        // Any failure while building the path, such as the cache directory lookup throwing, is
        // logged and the download is skipped.
        try {
            String cacheDir = CacheUtils.getCacheDir();
            // The same URL always maps to the same file, cacheDir/md5(url).apk, which lets
            // FileDownloader reuse an earlier complete download.
            fileStorePath = cacheDir + File.separator + StringUtil.md5(url) + ".apk";
            AppLog.debug(tag, fileStorePath);
        } catch (Exception e) {
            AppLog.logError(tag, e.getMessage(), e);
            return;
        }

        // A fresh id for each download keeps concurrent downloads in separate notifications.
        final int notificationId = IdGenerator.nextId();

        // This is a final copy for the anonymous listener, because fileStorePath is assigned
        // inside the try block and is not effectively final.
        final String filePath = fileStorePath;

        BaseDownloadTask task = FileDownloader.getImpl()
                .create(url)
                .setPath(fileStorePath)
                .setListener(new FileDownloadListener() {

                    // Created in pending; progress and error use it without a null check, so they
                    // rely on pending having run first.
                    private NotificationCompat.Builder notificationBuilder;

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        AppLog.debug(tag, "pending");
                        notificationBuilder = new NotificationCompat.Builder(com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext(), NotificationHelper.CHANNEL_ID);
                        notificationBuilder
                                .setDefaults(4)
                                .setOngoing(true)
                                .setPriority(1)
                                .setTicker(getResources().getString(R.string.start_download))
                                .setContentTitle(String.format(getResources().getString(R.string.is_downloading), appName))
                                .setSmallIcon(R.drawable.status_bar_icon_download);
                        // Posted through NotificationHelper under the same id that later updates
                        // use with notificationManager, so those updates replace this
                        // notification.
                        NotificationHelper.getInstance().notify(notificationId, notificationBuilder.build(), false);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        AppLog.debug(tag, "progress");
                        // The maximum is totalBytes and the current value is soFarBytes, shown as
                        // a determinate bar: 512 of 2048 bytes shows a quarter-filled bar.
                        notificationBuilder.setProgress(totalBytes, soFarBytes, false);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        AppLog.debug(tag, "pause");
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        AppLog.debug(tag, "warn");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        AppLog.debug(tag, "error=>" + e.getMessage());
                        // Posts the failure ticker, then cancels the notification under the same
                        // id, which removes it.
                        notificationBuilder.setTicker(getResources().getString(R.string.download_fail));
                        notificationManager.notify(notificationId, notificationBuilder.build());
                        notificationManager.cancel(notificationId);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        AppLog.debug(tag, "complete");
                        // When FileDownloader reused an existing file, the notification steps are
                        // skipped, but installation still runs.
                        if (!task.isReusedOldFile()) {
                            notificationBuilder.setTicker(getResources().getString(R.string.download_complete));
                            notificationManager.notify(notificationId, notificationBuilder.build());
                            notificationManager.cancel(notificationId);
                        }
                        ApkInstaller.installApk(filePath, ApkDownloadService.this);
                    }
                });
        task.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug(tag, "destroy download service");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        AppLog.debug(tag, "start download service");
    }
}
