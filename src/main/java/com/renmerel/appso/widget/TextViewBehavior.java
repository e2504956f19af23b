/*
 * A CoordinatorLayout behavior that hides its TextView when the AppBarLayout it depends on moves
 * more than 30 pixels up, and shows it again once it is less than 20 pixels up.
 */
package com.renmerel.appso.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView show behavior for CoordinatorLayout
 */

public class TextViewBehavior extends CoordinatorLayout.Behavior<TextView> {

  /**
   * Starts false, so the first update with y above -20 sets the view visible.
   */
  private boolean visible = false;

  public TextViewBehavior() {
    super();
  }

  public TextViewBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, TextView child, View dependency) {
    return dependency instanceof AppBarLayout;
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, TextView child,
                                        View dependency) {
    // The gap between -30 and -20 keeps the state unchanged there, so y of -25 does not toggle the
    // view back and forth.
    if (dependency.getY() < -30 && visible) {
      child.setVisibility(View.GONE);
      visible = false;
    }
    if (dependency.getY() > -20 && !visible) {
      child.setVisibility(View.VISIBLE);
      visible = true;
    }
    return true;
  }
}
