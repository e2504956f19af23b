package com.renmerel.appso.event;

import com.renmerel.appso.model.Comment;

/**
 * A comment was deleted. position is the number of comments removed with it (its replies
 * included).
 */
public class CommentEvent {
    public int position;
    public Comment comment;

    public CommentEvent(int position, Comment comment) {
        this.position = position;
        this.comment = comment;
    }
}
