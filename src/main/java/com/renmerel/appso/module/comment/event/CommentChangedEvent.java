/*
 * Wraps one changed Comment in a final field to pass it as an event.
 */
package com.renmerel.appso.module.comment.event;

import com.renmerel.appso.model.Comment;

public class CommentChangedEvent {
    public final Comment comment;

    public CommentChangedEvent(Comment comment) {
        this.comment = comment;
    }
}
