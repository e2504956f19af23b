package com.renmerel.appso.util;

import android.view.View;

public class TagSelectionHelper {

    /**
     * Every tag view gets the same listener, which tells them apart by the clicked view.
     */
    public static void bindTagClicks(View.OnClickListener listener, View... tags) {
        for (View tag : tags) {
            tag.setOnClickListener(listener);
        }
    }
}
