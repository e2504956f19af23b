/*
 * Fills MyAppWallActivity's tab layout, pager and title fields from a source view and sends
 * back-button clicks to onClick through a debouncing listener. unbind clears them once and throws
 * on a repeat call.
 */
package com.renmerel.appso.module.profile.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class MyAppWallActivity_ViewBinding implements Unbinder {
  private MyAppWallActivity target;

  private View backView;

  public MyAppWallActivity_ViewBinding(final MyAppWallActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing or is not of the given class.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.toolbar_title_tv, "field 'mTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_back_rl, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MyAppWallActivity target = this.target;
    // Null means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mTitleTv = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
