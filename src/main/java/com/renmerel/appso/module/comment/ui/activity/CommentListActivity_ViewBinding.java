/*
 * Binds CommentListActivity's three annotated TextView fields to their views by id and clears them
 * again on unbind.
 */
package com.renmerel.appso.module.comment.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class CommentListActivity_ViewBinding implements Unbinder {
    private CommentListActivity target;

    public CommentListActivity_ViewBinding(CommentListActivity commentListActivity, View view) {
        this.target = commentListActivity;
        // Each lookup is required, so a layout missing one of these ids fails here instead of
        // leaving a null field.
        commentListActivity.commentCountTV = Utils.findRequiredViewAsType(view, R.id.comment_count_tv, "field 'commentCountTV'", TextView.class);
        commentListActivity.cancelReplyTV = Utils.findRequiredViewAsType(view, R.id.cancel_reply_tv, "field 'cancelReplyTV'", TextView.class);
        commentListActivity.viewDetailTV = Utils.findRequiredViewAsType(view, R.id.goto_detail_page_tv, "field 'viewDetailTV'", TextView.class);
    }

    @Override
    public void unbind() {
        CommentListActivity commentListActivity = this.target;
        if (commentListActivity == null) {
            // A second unbind throws, because the first one already set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        commentListActivity.commentCountTV = null;
        commentListActivity.cancelReplyTV = null;
        commentListActivity.viewDetailTV = null;
    }
}
