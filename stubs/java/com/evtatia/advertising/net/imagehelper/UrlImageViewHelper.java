// Stands in for the ad SDK's missing part: loading ad images over HTTP into image views (no cache).
package com.evtatia.advertising.net.imagehelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.evtatia.advertising.net.AsynDataLoader;
import com.evtatia.advertising.until.InLog;

public class UrlImageViewHelper {

    public static void setUrlDrawable(ImageView imageView, String url) {
        setUrlDrawable(imageView, url, null);
    }

    /**
     * Loads off the main thread; on the main thread sets the bitmap (when there is one) and calls
     * back, with a null bitmap when the load failed.
     */
    public static void setUrlDrawable(final ImageView imageView, final String url, final UrlImageViewCallback callback) {
        AsynDataLoader.runInBackground(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                AsynDataLoader.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        if (callback != null) {
                            callback.onLoaded(imageView, bitmap, url, false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads on the calling thread and scales to width x height.
     */
    public static Bitmap loadBitmapFromStreamForPreloadAds(Context context, String url, int width, int height) {
        Bitmap bitmap = loadBitmap(url);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static Bitmap loadBitmap(String url) {
        try {
            byte[] data = AsynDataLoader.readAll(AsynDataLoader.openStream(url));
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Throwable e) {
            InLog.e("Advertising", "load image " + url, e);
            return null;
        }
    }
}
