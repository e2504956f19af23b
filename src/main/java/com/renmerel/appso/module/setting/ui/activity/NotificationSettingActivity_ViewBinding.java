/*
 * Binds NotificationSettingActivity's three switches and routes clicks on their three rows to the
 * activity's onClick. The constructor looks up each required view and keeps the row views so
 * unbind can remove their listeners. unbind clears everything exactly once before delegating to
 * the base binding.
 */
package com.renmerel.appso.module.setting.ui.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseToolbarActivity_ViewBinding;

public class NotificationSettingActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {

  private NotificationSettingActivity target;

  /**
   * Row views are held only so unbind can detach their click listeners.
   */
  private View appWallVotedRow;

  private View appWallCommentRow;

  private View commentRepliedRow;

  public NotificationSettingActivity_ViewBinding(final NotificationSettingActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // A missing view, or one of another type, fails immediately, with the quoted field name in the
    // message.
    target.appWallVoted = Utils.findRequiredViewAsType(source, R.id.appwall_voted, "field 'appWallVoted'", SwitchCompat.class);
    target.appWallComment = Utils.findRequiredViewAsType(source, R.id.appwall_comment, "field 'appWallComment'", SwitchCompat.class);
    target.commentReplied = Utils.findRequiredViewAsType(source, R.id.comment_replied, "field 'commentReplied'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.appwall_voted_rl, "method 'onClick'");
    appWallVotedRow = view;
    // The debouncing listener drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.appwall_comment_rl, "method 'onClick'");
    appWallCommentRow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_replied_rl, "method 'onClick'");
    commentRepliedRow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    NotificationSettingActivity target = this.target;
    // A second unbind call fails instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appWallVoted = null;
    target.appWallComment = null;
    target.commentReplied = null;

    appWallVotedRow.setOnClickListener(null);
    appWallVotedRow = null;
    appWallCommentRow.setOnClickListener(null);
    appWallCommentRow = null;
    commentRepliedRow.setOnClickListener(null);
    commentRepliedRow = null;

    // The base binding is released last, after this class's own fields.
    super.unbind();
  }
}
