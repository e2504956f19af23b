/*
 * Connects the logout_tv and cancel_tv views of a ConfirmLogoutDialogFragment layout to the
 * fragment's onClick, and undoes this in unbind. findRequiredView throws if either id is absent
 * from the source view. The DebouncingOnClickListener wrappers drop rapid repeat clicks before
 * they reach the fragment.
 */
package com.renmerel.appso.module.setting.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class ConfirmLogoutDialogFragment_ViewBinding implements Unbinder {
  private ConfirmLogoutDialogFragment target;

  private View logoutView;

  private View cancelView;

  public ConfirmLogoutDialogFragment_ViewBinding(final ConfirmLogoutDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.logout_tv, "method 'onClick'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_tv, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind may run only once; a second call finds target null and throws. Clearing the listeners
    // stops the views from referencing the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    logoutView.setOnClickListener(null);
    logoutView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
