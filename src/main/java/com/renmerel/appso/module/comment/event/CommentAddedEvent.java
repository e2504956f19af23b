/*
 * Wraps one added Comment in a final field to pass it as an event.
 */
package com.renmerel.appso.module.comment.event;

import com.renmerel.appso.model.Comment;

public class CommentAddedEvent {
    public final Comment comment;

    public CommentAddedEvent(Comment comment) {
        this.comment = comment;
    }
}
