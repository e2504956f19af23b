package com.renmerel.appso.util;

import android.graphics.Bitmap;

public class BitmapLoader {
    public static Bitmap loadBitmap(String url, final int size) {
        // Draws url as a size-by-size QR code, rendered as PNG.
        Bitmap bitmap = net.glxn.qrgen.android.QRCode.from(url)
                .withSize(size, size)
                .to(net.glxn.qrgen.core.image.ImageType.PNG)
                .bitmap();
        return bitmap;
    }
}
