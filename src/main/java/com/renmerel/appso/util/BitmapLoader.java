package com.renmerel.appso.util;

import android.graphics.Bitmap;

public class BitmapLoader {
    public static Bitmap loadBitmap(String url, final int size) {
        // Produces a size-by-size bitmap through a PNG encoding of the image at url.
        Bitmap bitmap = thirdparty.imaging.encoder.android.ImageEncoder.from(url)
                .withSize(size, size)
                .to(thirdparty.imaging.encoder.core.image.ImageFormat.PNG)
                .bitmap();
        return bitmap;
    }
}
