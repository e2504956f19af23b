package com.renmerel.appso.glide;

import android.content.Context;

import com.b.a.c.b.b.f;
import com.b.a.c.b.b.g;
import com.b.a.e.a_2;
import com.b.a.f_2;

public class CacheGlideModule extends a_2 {


    @Override
    public void a(Context context, f_2 builder) {
        //sdcard是否mount，默认开启cache
        builder.a(context.getExternalCacheDir() != null
                ? new f(context, "glide", 100 * 1024 * 1024)
                : new g(context, "glide", 100 * 1024 * 1024));
        builder.a(5);
    }

}
