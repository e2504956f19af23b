/*
 * Has no fields; only its type is meaningful to whoever receives it.
 */
package com.renmerel.appso.module.comment.event;

public class CommentRefreshEvent {

    public CommentRefreshEvent() {
    }
}
