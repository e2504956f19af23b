/*
 * Holds an Exception in a public, non-final field for an error event.
 */
package com.renmerel.appso.module.comment.event;

public class CommentErrorEvent {

    public Exception error;

    public CommentErrorEvent(Exception exception) {
        this.error = exception;
    }
}
