/*
 * Hooks the cancel_ll and delete_ll views of ConfirmDeleteDialog to its onClick through debouncing
 * listeners. Each view is kept so that unbind can remove its listener. After unbind the binding
 * holds no references, and a second call throws.
 */
package com.renmerel.appso.module.comment.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class ConfirmDeleteDialog_ViewBinding implements Unbinder {
  private ConfirmDeleteDialog target;

  private View cancelView;

  private View deleteView;

  public ConfirmDeleteDialog_ViewBinding(final ConfirmDeleteDialog target, View source) {
    this.target = target;

    View view;
    // The lookup throws if cancel_ll is absent, so the dialog layout must include both ids.
    view = Utils.findRequiredView(source, R.id.cancel_ll, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_ll, "method 'onClick'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared before the views, so a repeated unbind is caught by this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
