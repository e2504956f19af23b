/*
 * Configures Glide at startup with a disk cache directory named glide, capped at 100 * 1024 * 1024
 * = 104,857,600 bytes. The cache goes in external cache storage when that is available and in
 * internal cache storage otherwise. It also sets Glide's log level.
 */
package com.renmerel.appso.glide;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.GlideBuilder;

public class CacheGlideModule extends AppGlideModule {


    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //sdcard是否mount，默认开启cache
        builder.setDiskCache(context.getExternalCacheDir() != null
                ? new ExternalCacheDiskCacheFactory(context, "glide", 100 * 1024 * 1024)
                : new InternalCacheDiskCacheFactory(context, "glide", 100 * 1024 * 1024));
        builder.setLogLevel(5);
    }

}
