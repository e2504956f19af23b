/*
 * Looks up the login screen's views inside a source view, stores them in LoginActivity's fields,
 * and sends clicks on the WeChat, Weibo and close views to LoginActivity.onClick through
 * debouncing listeners. unbind undoes this once, clearing the fields and the listeners, and throws
 * if called again.
 */
package com.renmerel.appso.module.profile.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then treats a null value as "already cleared".
   */
  private LoginActivity target;

  /**
   * The clicked views are kept here so unbind can detach their listeners; the close view has no
   * field in the activity, so this is its only reference.
   */
  private View weixinView;

  private View weiboView;

  private View closeView;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing; the description string names the field and method in that
    // error.
    view = Utils.findRequiredView(source, R.id.weixin_ll, "field 'mWechatBtn' and method 'onClick'");
    target.mWechatBtn = view;
    weixinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.weibo_ll, "field 'mWeiboBtn' and method 'onClick'");
    target.mWeiboBtn = view;
    weiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.welcomeTv = Utils.findRequiredViewAsType(source, R.id.welcome_tv, "field 'welcomeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close_fl, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWechatBtn = null;
    target.mWeiboBtn = null;
    target.welcomeTv = null;

    weixinView.setOnClickListener(null);
    weixinView = null;
    weiboView.setOnClickListener(null);
    weiboView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
