/*
 * Wires the share_weibo, share_weixin, share_moment and share_more views of a ShareDialogFragment
 * layout to the fragment's onClick, which switches on the clicked view's id. Each view gets its
 * own DebouncingOnClickListener, which drops rapid repeat clicks. findRequiredView throws when an
 * id is missing from the source view. unbind clears all four listeners and view fields and sets
 * target to null.
 */
package com.renmerel.appso.module.setting.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class ShareDialogFragment_ViewBinding implements Unbinder {
  private ShareDialogFragment target;

  private View weiboView;

  private View weixinView;

  private View momentView;

  private View moreView;

  /**
   * Views are looked up and wired in a fixed order; if a later lookup throws, the views wired
   * earlier keep their listeners.
   */
  public ShareDialogFragment_ViewBinding(final ShareDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.share_weibo, "method 'onClick'");
    weiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_weixin, "method 'onClick'");
    weixinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_moment, "method 'onClick'");
    momentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_more, "method 'onClick'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws because target is already null. ShareDialogFragment only checks that
    // the unbinder is non-null, so it must call unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    weiboView.setOnClickListener(null);
    weiboView = null;
    weixinView.setOnClickListener(null);
    weixinView = null;
    momentView.setOnClickListener(null);
    momentView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
