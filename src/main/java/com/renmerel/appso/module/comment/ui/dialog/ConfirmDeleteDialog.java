/*
 * Centred dialog that confirms deleting one comment. Both buttons close it, but only the delete
 * button posts the stored comment on the default EventBus, wrapped in a CommentAddedEvent. No
 * deletion happens in this class. The caller supplies the comment through setComment before show.
 */
package com.renmerel.appso.module.comment.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.renmerel.appso.R;
import com.renmerel.appso.dialog.BaseDialog;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.module.comment.event.CommentAddedEvent;

import org.greenrobot.eventbus.EventBus;

public class ConfirmDeleteDialog extends BaseDialog implements View.OnClickListener{

    private Comment comment;
    private final String tag = ConfirmDeleteDialog.class.getSimpleName();

    public ConfirmDeleteDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_confirm_delete;
    }

    /**
     * Chainable, so callers can write new ConfirmDeleteDialog(context).setComment(comment).show().
     */
    public ConfirmDeleteDialog setComment(Comment comment) {
        this.comment = comment;
        return this;
    }

    @Override
    @OnClick({R.id.cancel_ll, R.id.delete_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                // Cancel needs no action of its own and goes straight to the shared dismiss below.
                break;

            case R.id.delete_ll:
                // Hand the comment to the event subscribers, which perform the deletion
                EventBus.getDefault().post(new CommentAddedEvent(comment));
                break;
        }

        // Reached for both ids, so every handled click closes the dialog.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
