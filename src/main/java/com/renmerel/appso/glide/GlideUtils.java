/*
 * Shared request settings for file loads. applyCacheStrategy adds optional center-inside,
 * fit-center and center-crop transformations, skips the memory cache and caches source data on
 * disk. preloadFile applies these settings, on a fresh options object, to the given builder.
 */
package com.renmerel.appso.glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;

import java.io.File;

public class GlideUtils {

    /**
     * <p>
     * 设置加载图片时的缓存选项。
     * </p>
     */
    public static final void applyCacheStrategy(RequestOptions options) {
        options.optionalCenterInside().optionalFitCenter().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA).optionalCenterCrop();
    }

    /**
     * 为文件请求应用上述缓存选项。
     */
    public static final void preloadFile(RequestBuilder<File> builder) {
        RequestOptions options = new RequestOptions();
        applyCacheStrategy(options);
        builder.apply(options);
    }
}
