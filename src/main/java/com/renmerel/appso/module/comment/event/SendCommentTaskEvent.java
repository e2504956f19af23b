/*
 * Wraps a SendCommentTask in a public, non-final field to pass it as an event.
 */
package com.renmerel.appso.module.comment.event;

import com.renmerel.appso.module.comment.model.SendCommentTask;

public class SendCommentTaskEvent {
    public SendCommentTask task;

    public SendCommentTaskEvent(SendCommentTask task) {
        this.task = task;
    }
}
