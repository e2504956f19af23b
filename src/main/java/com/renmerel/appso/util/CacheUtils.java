package com.renmerel.appso.util;

import com.bumptech.glide.Glide;
import com.renmerel.appso.application.ApplicationHolder;

import java.io.File;

public class CacheUtils {

    /**
     * The external cache directory; throws when external storage is not available.
     */
    public static String getCacheDir() {
        return ApplicationHolder.getApplication().getExternalCacheDir().getAbsolutePath();
    }

    /**
     * Glide's disk cache of downloaded images.
     */
    public static File getImageCacheDir() {
        return Glide.getPhotoCacheDir(ApplicationHolder.getApplication());
    }

    /**
     * Bytes of a file, or of everything under a directory; 0 for null or a missing file.
     */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += getSize(child);
        }
        return size;
    }

    /**
     * Deletes everything under the directory and keeps the directory.
     */
    public static void clearDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File child : dir.listFiles()) {
            clearDir(child);
            child.delete();
        }
    }
}
