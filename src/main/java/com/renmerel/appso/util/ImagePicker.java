/*
 * Opens the Matisse gallery picker for up to numMax PNG or JPEG images, with numbered selection
 * and Picasso thumbnails. The picked items come back to the activity's result callback under the
 * given request code.
 */
package com.renmerel.appso.util;

import android.app.Activity;
import android.content.Context;

import com.renmerel.appso.R;
import com.zhihu.matisse.internal.entity.Item;

import java.text.NumberFormat;

public class ImagePicker {

    public static void openImagePicker(int numMax, int REQUEST_CODE_PICK_IMAGE, Activity activity) {
        com.zhihu.matisse.Matisse.from(activity)
                .choose(com.zhihu.matisse.MimeType.of(com.zhihu.matisse.MimeType.PNG, com.zhihu.matisse.MimeType.JPEG))
                .maxSelectable(numMax)
                .countable(true)
                .imageEngine(new com.zhihu.matisse.engine.impl.PicassoEngine())
                .theme(R.style.Matisse_AppSo)
                .addFilter(new com.zhihu.matisse.filter.Filter() {
                    @Override
                    public com.zhihu.matisse.internal.entity.IncapableCause filter(Context context, Item item) {
                        // reject images larger than 5 MB
                        if (item.size > 5 * 1024 * 1024) {
                            NumberFormat numberFormat = NumberFormat.getNumberInstance();
                            numberFormat.setMaximumFractionDigits(2);
                            // Formats the fixed limit 5, not the item's actual size, in the device
                            // locale for the size placeholder of the message.
                            String sizeString = numberFormat.format(5L);
                            com.zhihu.matisse.internal.entity.IncapableCause incapable = new com.zhihu.matisse.internal.entity.IncapableCause(0,
                                    context.getString(R.string.comment_max_image_size, sizeString));
                            return incapable;
                        }
                        return null;
                    }
                })
                .forResult(REQUEST_CODE_PICK_IMAGE);
    }
}
