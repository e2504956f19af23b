package com.renmerel.appso.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the image viewer. PhotoView's pinch zoom can leave ViewPager with a pointer index it no
 * longer has; that touch is dropped instead of crashing.
 */
public class ImageViewerPager extends ViewPager {

    public ImageViewerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
