package com.renmerel.appso.util;

import android.app.Activity;
import android.content.Context;

import com.renmerel.appso.R;
import com.zhihu.matisse.internal.entity.Item;

import java.text.NumberFormat;

public class ImagePicker {

    public static void openImagePicker(int numMax, int REQUEST_CODE_PICK_IMAGE, Activity activity) {
        com.zhihu.matisse.a_2.a(activity)
                .a(com.zhihu.matisse.b_2.a(com.zhihu.matisse.b_2.PNG, com.zhihu.matisse.b_2.JPEG))
                .b(numMax)
                .a(true)
                .a(new com.zhihu.matisse.a.a.a_2())
                .a(R.style.Matisse_AppSo)
                .a(new com.zhihu.matisse.b.a_2() {
                    @Override
                    public com.zhihu.matisse.internal.entity.c_2 a(Context context, Item item) {
                        // reject images larger than 5 MB
                        if (item.d > 5 * 1024 * 1024) {
                            NumberFormat numberFormat = NumberFormat.getNumberInstance();
                            numberFormat.setMaximumFractionDigits(2);
                            // The message always shows the constant 5, formatted in the default
                            // locale. Changing the byte limit above means changing this number
                            // too.
                            String sizeString = numberFormat.format(5L);
                            com.zhihu.matisse.internal.entity.c_2 incapable = new com.zhihu.matisse.internal.entity.c_2(0,
                                    context.getString(R.string.comment_max_image_size, sizeString));
                            return incapable;
                        }
                        return null;
                    }
                })
                .c(REQUEST_CODE_PICK_IMAGE);
    }
}
