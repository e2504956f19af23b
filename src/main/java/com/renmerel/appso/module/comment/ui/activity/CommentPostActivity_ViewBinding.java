/*
 * Wires CommentPostActivity's views to its fields and its click handler, after the toolbar base
 * binding has run through super. The constructor looks up the comment EditText, the submit
 * TextView and the image RecyclerView. Clicks on the submit view and on the toolbar back area both
 * go to the activity's single onClick. unbind reverses this and may run only once; afterwards the
 * activity's view fields are null.
 */
package com.renmerel.appso.module.comment.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseToolbarActivity_ViewBinding;

public class CommentPostActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
  private CommentPostActivity target;

  private View submitView;

  private View backView;

  public CommentPostActivity_ViewBinding(final CommentPostActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws, naming the field in its message, if the id is absent from source, so the
    // layout must contain all three views.
    target.mCommentET = Utils.findRequiredViewAsType(source, R.id.comment_edit_et, "field 'mCommentET'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.comment_submit_tv, "field 'mSubmitTv' and method 'onClick'");
    target.mSubmitTv = Utils.castView(view, R.id.comment_submit_tv, "field 'mSubmitTv'", TextView.class);
    // The raw view is kept so that unbind can detach its listener.
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mImgRv = Utils.findRequiredViewAsType(source, R.id.img_rv, "field 'mImgRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_back_rl, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    CommentPostActivity target = this.target;
    // target is nulled before anything else is cleared, so a second unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCommentET = null;
    target.mSubmitTv = null;
    target.mImgRv = null;

    submitView.setOnClickListener(null);
    submitView = null;
    backView.setOnClickListener(null);
    backView = null;

    // Runs last, after this class has released the references it added.
    super.unbind();
  }
}
