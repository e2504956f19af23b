/*
 * Stores lists as JSON in an LRU disk cache, one entry per key, with each key hashed by
 * StringUtil.md5 before use. Every read and write opens the cache, does one operation and closes
 * it again, so no handle is kept between calls. Any exception is logged at debug level and
 * swallowed: readCache then returns null, and writeCache does nothing. The singleton is created
 * lazily through the holder-class idiom.
 */
package com.renmerel.appso.util;

import com.jakewharton.disklrucache.DiskLruCache;
import com.google.gson.Gson;
import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.log.AppLog;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class DiskCache {

    private final String cacheTag = "DiskLruCache";

    /**
     * cache directory name
     */
    private final String cacheDirName = "lru";

    private Gson gson = new Gson();

    private DiskCache() {
        // do nothing
    }

    private static class InstanceHolder {
        private static final DiskCache INSTANCE = new DiskCache();
    }

    public static DiskCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Opened anew on every read and write, in "lru" under the external cache dir. The version
     * code, 1 and 20 * 1024 * 1024 = 20,971,520 go to DiskLruCache.open.
     */
    private DiskLruCache openCache() throws IOException {
        // DiskLruCache clears the directory when the stored app version differs, so entries from
        // another version code are lost on open.
        return DiskLruCache.open(
                new File(ApplicationHolder.getApplication().getExternalCacheDir().getPath() + File.separator + cacheDirName),
                AppInfoUtil.getVersionCode(),
                1,
                20 * 1024 * 1024);
    }

    public <T> List<T> readCache(String key, Type listItemType) {
        DiskLruCache diskLruCache = null;
        DiskLruCache.Snapshot cache = null;
        try {
            diskLruCache = openCache();
            // A key with no entry makes get return null, so the getString call below throws, and
            // the catch turns that into a null result.
            cache = diskLruCache.get(StringUtil.md5(key));
            // listItemType is used as the type of the whole JSON value, which writeCache always
            // writes as an array, so it must describe the list and not a single item.
            return gson.fromJson(cache.getString(0), listItemType);
        } catch (Exception e) {
            AppLog.debug(cacheTag, "读缓存失败:" + e.getMessage());
            return null;
        } finally {
            // The snapshot is closed before the cache that produced it.
            closeQuietly(cache);
            closeQuietly(diskLruCache);
        }
    }

    public void writeCache(String key, List<?> list) {
        DiskLruCache diskLruCache = null;
        try {
            diskLruCache = openCache();
            // If edit returns null, the set call throws and the write is only logged.
            DiskLruCache.Editor cache = diskLruCache.edit(StringUtil.md5(key));
            cache.set(0, gson.toJson(list));
            // The value becomes visible to get only after commit.
            cache.commit();
        } catch (Exception e) {
            AppLog.debug(cacheTag, "写缓存失败:" + e.getMessage());
        } finally {
            closeQuietly(diskLruCache);
        }
    }

    /**
     * Accepts null, so the finally blocks can pass resources that were never opened.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            AppLog.debug(cacheTag, "关闭缓存失败:" + e.getMessage());
        }
    }

}
