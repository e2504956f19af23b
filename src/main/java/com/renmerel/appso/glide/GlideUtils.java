package com.renmerel.appso.glide;

import com.b.a.c.b.h;
import com.b.a.g.d_2;
import com.b.a.k;

import java.io.File;

public class GlideUtils {

    /**
     * <p>
     * 设置加载图片时的缓存选项。
     * </p>
     */
    public static final void applyCacheStrategy(d_2 options) {
        options.d().c().a(true).b(h.c).b();
    }

    /**
     * 为文件请求应用上述缓存选项。
     */
    public static final void preloadFile(k<File> builder) {
        // Builds a new options object on every call, so no two file builders share one.
        d_2 options = new d_2();
        applyCacheStrategy(options);
        builder.a(options);
    }
}
