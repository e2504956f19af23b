/*
 * A NestedScrollView that claims every nested scroll from its children for itself. It accepts any
 * nested scroll start, scrolls itself by the full pre-scroll distance and reports all of it as
 * consumed, so the child is left nothing to scroll. Flings are reported as handled without moving
 * anything, and the post-scroll, accept and stop callbacks do nothing.
 */
package com.renmerel.appso.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A NestedScrollView just for AppSo app.
 */

public class AppSoNestedScrollView extends NestedScrollView {

  public AppSoNestedScrollView(Context context) {
    super(context);
  }

  public AppSoNestedScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AppSoNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Overridden empty, so distance the child did not use is neither scrolled here nor passed up.
   */
  @Override
  public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                             int dyUnconsumed) {
    // do nothing
  }

  @Override
  public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
    // Even when scrollBy cannot move any further at an edge, the whole distance is still claimed
    // below, so the child does not scroll.
    scrollBy(dx, dy);
    consumed[0] = dx;
    consumed[1] = dy;
  }

  @Override
  public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
    // Returning true from both fling callbacks tells the child the fling was taken, while this
    // view performs none.
    return true;
  }

  @Override
  public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
    return true;
  }

  @Override
  public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
    return true;
  }

  @Override
  public void onNestedScrollAccepted(View child, View target, int axes) {
    // do nothing
  }

  @Override
  public void onStopNestedScroll(View child) {
    // do nothing
  }
}
