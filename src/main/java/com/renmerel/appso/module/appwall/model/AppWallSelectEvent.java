package com.renmerel.appso.module.appwall.model;

/**
 * An app wall of the user was submitted: id is its collection, content its new text.
 */
public class AppWallSelectEvent {
    public long id;
    public long appWallId;
    public String content;

    public AppWallSelectEvent(long id, long appWallId, String content) {
        this.id = id;
        this.appWallId = appWallId;
        this.content = content;
    }
}
