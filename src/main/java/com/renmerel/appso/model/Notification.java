/*
 * Gson-mapped notification from the server's notification lists, with two local flags that let a
 * list row stand for a footer or an empty view instead of a real notification. The nested context
 * carries the text parts, and makeComment builds a Comment from the author fields and the
 * context's comment text. The footer, empty-view and read flags have setters, so a list can add
 * placeholder rows and mark items read without another request.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.SerializedName;

/**
 * A notification of the user: a comment, a vote or a review result of an app wall, or a pushed
 * message (push_link).
 */
public class Notification {

    /**
     * Text parts of a notification; any of them is null when the reply leaves it out.
     */
    public static class NotificationContext {
        private String content;
        private String comment;
        @SerializedName("push_message")
        private String pushMessage;

        public String getContent() {
            return content;
        }

        public String getComment() {
            return comment;
        }

        public String getPushMessage() {
            return pushMessage;
        }
    }

    /**
     * Local list-row markers with no SerializedName; they stay false unless setFooter or
     * setEmptyView changes them.
     */
    private boolean isFooter = false;
    private boolean isEmptyView = false;
    @SerializedName("event_type")
    private String eventType;
    private NotificationContext context;
    /**
     * Primitive ids, so an id missing from the reply reads as 0, not null.
     */
    @SerializedName("appwall_collection_id")
    private long appwallCollectionId;
    @SerializedName("appwall_id")
    private long appwallId;
    @SerializedName("article_id")
    private long articleId;
    @SerializedName("comment_id")
    private long commentId;
    @SerializedName("avatar_url")
    private String avatarUrl;
    private String nickname;
    @SerializedName("created_at")
    private long createdAt;
    @SerializedName("push_link")
    private String pushLink;
    /**
     * Read state from the reply; setRead changes only this object, not the server.
     */
    private boolean read;

    public String getEventType() {
        return eventType;
    }

    public NotificationContext getContext() {
        return context;
    }

    public long getAppwallCollectionId() {
        return appwallCollectionId;
    }

    public long getAppwallId() {
        return appwallId;
    }

    public long getArticleId() {
        return articleId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getPushLink() {
        return pushLink;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isFooter() {
        return isFooter;
    }

    public boolean isEmptyView() {
        return isEmptyView;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    public void setEmptyView(boolean emptyView) {
        isEmptyView = emptyView;
    }

    /**
     * The comment this notification tells about, by its author (nickname, avatar) and text.
     */
    public Comment makeComment() {
        // The context can be missing from the reply, so a null context gives a comment with null
        // text instead of a NullPointerException.
        return new Comment(commentId, nickname, avatarUrl,
                context != null ? context.getComment() : null, createdAt);
    }
}
