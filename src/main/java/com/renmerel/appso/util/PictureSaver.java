/*
 * Downloads an image URL with Picasso and writes it as a JPEG into the public Pictures/AppSo
 * folder, then asks the media scanner to index it and toasts the outcome. One shared instance,
 * created on the first getInstance through the holder class, keeps each in-flight PictureTarget in
 * pendingTargets. This keeps the target reachable until Picasso calls back, since Picasso holds
 * targets only weakly. The file name is the value StringUtil.md5 returns for the URL, plus .jpg.
 */
package com.renmerel.appso.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

public class PictureSaver {

    private final Set<PictureTarget> pendingTargets = new HashSet<PictureTarget>();

    private PictureSaver() {
    }

    public static PictureSaver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final PictureSaver INSTANCE = new PictureSaver();
    }

    /**
     * Inner, non-static class, so its callbacks can reach the outer pendingTargets set and
     * saveBitmap.
     */
    private class PictureTarget implements com.squareup.picasso.Target {

        private String fileName;

        public PictureTarget(String fileName) {
            this.fileName = fileName;
        }

        /**
         * The Bitmap overload saves the file; the two Drawable overloads save nothing.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
            // Removing the target first drops the strong reference, whatever the outcome of the
            // save.
            pendingTargets.remove(this);
            saveBitmap(fileName, bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            pendingTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    }

    /**
     * Any exception while opening, compressing or flushing is logged by its message and reported
     * with the failure toast. The scan and the success toast run only after the file was written
     * and closed.
     */
    private void saveBitmap(String filename, Bitmap bitmap) {
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(root, "AppSo");
        if (!dir.exists()) {
            dir.mkdir();
        }

        String nameWithSuffix = filename + ".jpg";
        File imageFile = new File(dir, nameWithSuffix);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            scanMediaFile(imageFile.toString());
            showSaveSuccess();
        } catch (Exception e) {
            AppLog.logError("SavePictureUtil", e.getMessage());
            showSaveFailure();
        } finally {
            // Closes the stream when an exception skipped the close inside try. After a successful
            // save, this second close has no effect.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The toasts use the application context, so they can still be shown after the requesting
     * screen is gone.
     */
    private void showSaveSuccess() {
        Toast.makeText(ApplicationHolder.getApplication(), R.string.pic_save_success, Toast.LENGTH_SHORT).show();
    }

    private void showSaveFailure() {
        Toast.makeText(ApplicationHolder.getApplication(), R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
    }

    public void loadImageToGallery(Context context, String url) {
        String fileName = StringUtil.md5(url);
        PictureTarget target = new PictureTarget(fileName);
        pendingTargets.add(target);
        com.squareup.picasso.Picasso.with(context)
                .load(url)
                .into(target);
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI so gallery apps can list the new
     * image.
     */
    public void scanMediaFile(String file) {
        Uri data = Uri.fromFile(new File(file));
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
        ApplicationHolder.getApplication().sendBroadcast(intent);
    }
}
