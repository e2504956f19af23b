// Stands in for the ad SDK's missing part: the callback of an ad image load.
package com.evtatia.advertising.net.imagehelper;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface UrlImageViewCallback {

    void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
}
