/*
 * Saves an image from a URL into a public Pictures subfolder and makes it visible to the media
 * library. onHandleIntent reads the "download_url" extra, and downloadPicture starts a
 * FileDownloader task. The task's listener shows start, failure and success toasts and, on
 * completion, broadcasts a media scanner request for the saved file.
 */
package com.renmerel.appso.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.util.StringUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class PictureDownloadService extends IntentService {

    private final String tag = "PictureDownloadService";

    public PictureDownloadService() {
        super("PictureDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String downloadUrl = intent.getStringExtra("download_url");
        downloadPicture(downloadUrl);
    }

    private void downloadPicture(String url) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File appsoPath = new File(path, "AppSo");
        // Only the AppSo folder itself is created, not its parents, so the public Pictures
        // directory must already exist.
        if (!appsoPath.exists()) {
            appsoPath.mkdir();
        }
        // The name depends only on the URL: downloading the same URL twice targets the same
        // md5(url).jpg file rather than creating a second copy.
        String fileName = StringUtil.md5(url) + ".jpg";
        // Final so that the completed callback can read it to build the scan Uri.
        final File imageFile = new File(appsoPath, fileName);
        BaseDownloadTask task = FileDownloader.getImpl()
                .create(url)
                .setPath(imageFile.getPath())
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        AppLog.debug(tag, "pending");
                        // Shown when the task enters the pending state, before any bytes arrive;
                        // progress, paused and warn only log.
                        Toast.makeText(PictureDownloadService.this, R.string.easter_egg_save_start, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        AppLog.debug(tag, "progress");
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
                        Toast.makeText(PictureDownloadService.this, R.string.easter_egg_save_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Toast.makeText(PictureDownloadService.this, R.string.easter_egg_save_success, Toast.LENGTH_LONG).show();
                        Uri localUri = Uri.fromFile(imageFile);
                        // The scan-file broadcast asks the media scanner to index this one file,
                        // so galleries list it without a full rescan.
                        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
                        ApplicationHolder.getApplication().sendBroadcast(localIntent);
                    }


                });
        task.start();
    }
}
