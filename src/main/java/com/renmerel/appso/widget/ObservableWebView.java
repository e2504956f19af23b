/*
 * A WebView that reports its vertical scroll position as a percentage to an optional listener.
 * setUp stores the screen and status bar heights once at construction, and every invalidate caches
 * the current content range. onScrollChanged divides the top offset by the range minus both
 * heights to get the percentage.
 */
package com.renmerel.appso.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.util.DensityUtil;

/**
 * A Customized observable WebView
 */

public class ObservableWebView extends WebView {

  private int scrollRange;
  private int screenHeight;
  private int statusBarHeight;

  public ObservableWebView(Context context) {
    super(context);
    setUp();
  }

  public ObservableWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setUp();
  }

  public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setUp();
  }

  private void setUp() {
    // Starts at 1 until the first invalidate replaces it with the real content range.
    scrollRange = 1;
    screenHeight = ApplicationHolder.getApplication().getResources()
      .getDisplayMetrics().heightPixels;
    statusBarHeight = DensityUtil.getStatusBarHeight();
  }

  private OnScrollChangeListener onScrollChangeListener;

  public OnScrollChangeListener getOnScrollChangeListener() {
    return onScrollChangeListener;
  }

  @Override
  public void invalidate() {
    super.invalidate();
    // Recomputed after each redraw request, so the percentage base follows the content height.
    scrollRange = computeVerticalScrollRange();
  }

  public void setOnScrollChangeListener(
    OnScrollChangeListener onScrollChangeListener) {
    this.onScrollChangeListener = onScrollChangeListener;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (onScrollChangeListener != null) {
      int scrollY = t;
      int maxVertical = scrollRange - screenHeight - statusBarHeight;
      // Example: a range of 3000, a screen of 1920 and a status bar of 80 give maxVertical 1000,
      // so a top offset of 250 reports 25.
      int currentScroll = (int) (scrollY * 100f / maxVertical);
      onScrollChangeListener.onScrollProgress(currentScroll);
    }
  }

  public interface OnScrollChangeListener {
    void onScrollProgress(int progress);
  }

}
