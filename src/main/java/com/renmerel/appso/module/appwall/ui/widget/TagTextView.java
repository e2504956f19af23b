/*
 * A text view styled as a tag chip: every constructor applies the same text colour, unselected
 * background, 13sp text size and padding, and setTagSelected later swaps the background and text
 * colour between the two states. The unselected text colour is read from resources once at
 * construction and kept, so deselecting restores it without another lookup.
 */
package com.renmerel.appso.module.appwall.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.renmerel.appso.R;
import com.renmerel.appso.util.DensityUtils;

public class TagTextView extends AppCompatTextView {

    /**
     * Resolved in applyDefaultStyle, so it is 0 until a constructor has run; setTagSelected(false)
     * relies on it.
     */
    private int normalTextColor;

    private int unselectedBackgroundRes = R.drawable.bg_tag_tv_unselected;
    private int selectedTextColor = Color.WHITE;
    private int selectedBackgroundRes = R.drawable.bg_tag_tv_selected;

    public TagTextView(Context context) {
        super(context);
        applyDefaultStyle(context);
    }

    public TagTextView(Context context,
                       AttributeSet attrs) {
        super(context,
                attrs);
        applyDefaultStyle(context);
    }

    public TagTextView(Context context,
                       AttributeSet attrs,
                       int defStyleAttr) {
        super(context,
                attrs,
                defStyleAttr);
        applyDefaultStyle(context);
    }

    /**
     * Runs after the superclass constructor, so it replaces any text colour, background, size or
     * padding given in XML attributes or a style.
     */
    private void applyDefaultStyle(Context context) {
        normalTextColor = ContextCompat.getColor(context,
                R.color.textColorSecondary);
        setTextColor(normalTextColor);
        setBackgroundResource(unselectedBackgroundRes);
        setTextSize(TypedValue.COMPLEX_UNIT_SP,
                13f);
        // Padding is 13dp left and right and 8dp top and bottom, converted to pixels for this
        // context's density.
        setPadding(DensityUtils.dpToPx(context,
                13f),
                DensityUtils.dpToPx(context,
                        8f),
                DensityUtils.dpToPx(context,
                        13f),
                DensityUtils.dpToPx(context,
                        8f));
    }

    /**
     * Only the background and text colour change; size and padding stay as set in
     * applyDefaultStyle.
     */
    public void setTagSelected(boolean isSelected) {
        setBackgroundResource(isSelected ? selectedBackgroundRes : unselectedBackgroundRes);
        setTextColor(isSelected ? selectedTextColor : normalTextColor);
    }


}
