/*
 * A WebView that reports its vertical scroll position to a ScrollPositionListener as a percentage.
 * invalidate keeps contentHeight in step with the scroll range. onScrollChanged divides the top
 * offset by that height minus the screen and status bar heights.
 */
package com.renmerel.appso.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.renmerel.appso.application.AppSoApplication;
import com.renmerel.appso.util.ScreenUtils;

public class ObservableWebView extends WebView {

    private ScrollPositionListener scrollChangeListener;
    private int contentHeight;
    private int screenHeight;
    private int statusBarHeight;

    public ObservableWebView(Context context) {
        super(context);
        init();
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Starts at 1 until the first invalidate replaces it with the real scroll range.
        contentHeight = 1;
        screenHeight = AppSoApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
        statusBarHeight = ScreenUtils.getStatusBarHeight();
    }

    public ScrollPositionListener getOnScrollChangeListener() {
        return scrollChangeListener;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        contentHeight = computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            // Float division, then truncation to int, with no clamping to 0..100. For example,
            // with contentHeight 5000, screenHeight 1920 and statusBarHeight 80 the divisor is
            // 3000, so t = 1500 gives 50.
            int percentage = (int) (100.0f * t / (contentHeight - screenHeight - statusBarHeight));
            scrollChangeListener.onScrollPositionChanged(percentage);
        }
    }

    public void setOnScrollChangeListener(ScrollPositionListener listener) {
        this.scrollChangeListener = listener;
    }
}
