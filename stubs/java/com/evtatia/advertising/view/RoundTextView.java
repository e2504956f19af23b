// Stands in for the ad SDK's missing part: the round dark label of the skip button.
package com.evtatia.advertising.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.evtatia.advertising.until.Utils;

public class RoundTextView extends TextView {

    public RoundTextView(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(Utils.dip2px(context, 24));
        setBackgroundDrawable(background);
    }
}
