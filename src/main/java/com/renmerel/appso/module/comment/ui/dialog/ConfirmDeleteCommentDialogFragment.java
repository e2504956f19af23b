/*
 * Bottom sheet that asks whether to delete a comment. Delete closes it and opens a
 * ConfirmDeleteDialog carrying the same comment, and cancel only closes it.
 */
package com.renmerel.appso.module.comment.ui.dialog;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renmerel.appso.R;
import com.renmerel.appso.model.Comment;

public class ConfirmDeleteCommentDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Set through setComment before show and only passed on to the next dialog; it stays null if
     * setComment is never called.
     */
    private Comment comment;

    /**
     * Returns this so the call can be chained with show.
     */
    public ConfirmDeleteCommentDialogFragment setComment(Comment comment) {
        this.comment = comment;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_comment_delete, null);

        // Binding routes clicks on delete_tv and cancel_tv to onClick.
        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick({R.id.delete_tv, R.id.cancel_tv})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_tv:
                this.dismiss();
                new ConfirmDeleteDialog(getActivity()).setComment(comment).show();
                break;
            case R.id.cancel_tv:
                this.dismiss();
                break;
        }
    }
}
