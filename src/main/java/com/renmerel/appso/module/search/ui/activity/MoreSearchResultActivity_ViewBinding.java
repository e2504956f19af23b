/*
 * Connects MoreSearchResultActivity to its inflated views. The constructor stores the required
 * collapsing_toolbar view in mToolbar and sends clicks on back_iv through a debouncing listener to
 * target.onClick. unbind clears both and may run only once.
 */
package com.renmerel.appso.module.search.ui.activity;

import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class MoreSearchResultActivity_ViewBinding implements Unbinder {
  private MoreSearchResultActivity target;

  private View backView;

  public MoreSearchResultActivity_ViewBinding(final MoreSearchResultActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'mToolbar'", CollapsingToolbarLayout.class);
    view = Utils.findRequiredView(source, R.id.back_iv, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    MoreSearchResultActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
