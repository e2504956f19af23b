/*
 * Bottom sheet that offers reply, report or cancel for one comment. Callers chain setColumnEditId,
 * setComment and setCommentType before showing it, and onCreateView then creates the login checker
 * that onClick needs. Reply opens CommentPostActivity with the comment's id and author name plus
 * the column id and comment type as extras. Report opens ReportCommentDialog. A logged-out user is
 * sent to LoginActivity instead of either, and every button dismisses the sheet first.
 */
package com.renmerel.appso.module.comment.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renmerel.appso.R;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.module.comment.ui.activity.CommentPostActivity;
import com.renmerel.appso.module.profile.contract.ProfileContract;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;

public class ReplyOrReportCommentDialogFragment extends BottomSheetDialogFragment
    implements View.OnClickListener {

  private String commentType;
  /**
   * Must be set before reply or report is tapped while logged in, since both read its id.
   */
  private Comment comment;
  /**
   * Stays 0 if setColumnEditId is not called; it is used only as the column_edit_id extra.
   */
  private long columnEditId;
  /**
   * Created in onCreateView, so onClick depends on the view having been built.
   */
  private ProfileContract loginChecker;

  public ReplyOrReportCommentDialogFragment setColumnEditId(long columnEditId) {
    this.columnEditId = columnEditId;
    return this;
  }

  public ReplyOrReportCommentDialogFragment setComment(Comment comment) {
    this.comment = comment;
    return this;
  }

  public ReplyOrReportCommentDialogFragment setCommentType(String commentType) {
    this.commentType = commentType;
    return this;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    loginChecker = new ProfilePresenter();

    View view = inflater.inflate(R.layout.dialog_comment_reply, null);

    ButterKnife.bind(this, view);

    return view;
  }

  @OnClick({R.id.report_tv, R.id.reply_tv, R.id.cancel_tv})
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.reply_tv:
        // Dismissing first means the sheet is gone whichever activity starts next.
        this.dismiss();
        if (loginChecker.isLoggedIn()) {
          // The four extras tell the post screen what the reply answers: the comment type, the
          // column id, the comment's id and its author's nickname.
          Intent intent = new Intent(getActivity(), CommentPostActivity.class);
          intent.putExtra("comment_type", commentType);
          intent.putExtra("column_edit_id", columnEditId);
          intent.putExtra("comment_id", comment.getId());
          intent.putExtra("comment_nick_name", comment.getAuthorName());
          startActivity(intent);
        } else {
          startActivity(new Intent(getActivity(), LoginActivity.class));
        }
        break;

      case R.id.report_tv:
        this.dismiss();
        if (loginChecker.isLoggedIn()) {
          // commentType is passed as the report's reason argument, and the dialog is shown with a
          // null tag.
          ReportCommentDialog.newInstance(comment.getId(), commentType).show(getFragmentManager(), null);
        } else {
          startActivity(new Intent(getActivity(), LoginActivity.class));
        }
        break;
      case R.id.cancel_tv:
        this.dismiss();
        break;
    }
  }
}
