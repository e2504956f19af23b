/*
 * Connects the delete and cancel views in ConfirmDeleteCommentDialogFragment's layout to its
 * onClick. Both listeners forward the clicked view, so the fragment tells them apart by id. unbind
 * detaches both listeners and drops the references, and a second call throws.
 */
package com.renmerel.appso.module.comment.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class ConfirmDeleteCommentDialogFragment_ViewBinding implements Unbinder {
  private ConfirmDeleteCommentDialogFragment target;

  private View deleteView;

  private View cancelView;

  public ConfirmDeleteCommentDialogFragment_ViewBinding(final ConfirmDeleteCommentDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws if delete_tv is missing from source, naming onClick in the message.
    view = Utils.findRequiredView(source, R.id.delete_tv, "method 'onClick'");
    deleteView = view;
    // The debouncing wrapper drops clicks that arrive before the previous one has been processed,
    // so a double tap cannot open two confirm dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_tv, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    deleteView.setOnClickListener(null);
    deleteView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
