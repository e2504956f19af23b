/*
 * Routes clicks on the four report-category views and on the cancel view in ReportCommentDialog's
 * layout to its single onClick, which picks the category from the clicked view's id. Each view is
 * kept in its own field so that unbind can clear its listener. Construction throws if any of the
 * five ids is missing, and unbind can run only once.
 */
package com.renmerel.appso.module.comment.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class ReportCommentDialog_ViewBinding implements Unbinder {
  private ReportCommentDialog target;

  private View adView;

  private View illegalityView;

  private View pornView;

  private View politicsView;

  private View cancelView;

  public ReportCommentDialog_ViewBinding(final ReportCommentDialog target, View source) {
    this.target = target;

    View view;
    // All five listeners forward the clicked view unchanged, and onClick uses its id to choose the
    // report type.
    view = Utils.findRequiredView(source, R.id.ad_tv, "method 'onClick'");
    adView = view;
    // Debouncing stops a double tap from sending two reports before the first click dismisses the
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.illegality_tv, "method 'onClick'");
    illegalityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.porn_tv, "method 'onClick'");
    pornView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.politics_tv, "method 'onClick'");
    politicsView = view;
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
    // target is nulled first, so calling unbind twice throws here instead of touching views that
    // are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners lets the views drop their reference to the dialog.
    adView.setOnClickListener(null);
    adView = null;
    illegalityView.setOnClickListener(null);
    illegalityView = null;
    pornView.setOnClickListener(null);
    pornView = null;
    politicsView.setOnClickListener(null);
    politicsView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
