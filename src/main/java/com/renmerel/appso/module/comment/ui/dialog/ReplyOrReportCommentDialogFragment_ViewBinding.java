/*
 * Connects the reply, report and cancel views in ReplyOrReportCommentDialogFragment's layout to
 * its onClick. Each view gets its own debouncing listener and is kept in a field so that unbind
 * can detach it. A missing id throws during construction.
 */
package com.renmerel.appso.module.comment.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class ReplyOrReportCommentDialogFragment_ViewBinding implements Unbinder {
  private ReplyOrReportCommentDialogFragment target;

  private View replyView;

  private View reportView;

  private View cancelView;

  public ReplyOrReportCommentDialogFragment_ViewBinding(
      final ReplyOrReportCommentDialogFragment target, View source) {
    this.target = target;

    View view;
    // The description names onClick, so a missing view reports which handler needed it.
    view = Utils.findRequiredView(source, R.id.reply_tv, "method 'onClick'");
    replyView = view;
    // Debouncing keeps a fast double tap from starting two activities or opening two report
    // dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.report_tv, "method 'onClick'");
    reportView = view;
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
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    replyView.setOnClickListener(null);
    replyView = null;
    reportView.setOnClickListener(null);
    reportView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
