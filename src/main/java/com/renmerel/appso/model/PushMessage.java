package com.renmerel.appso.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A push payload: an object to open (obj_type article, appwall or column with its id and content),
 * or, with an event_type, a notification of the user (push_message, link).
 */
public class PushMessage {
    private long id;
    private String content;
    private String link;
    @SerializedName("obj_type")
    private String objType;
    @SerializedName("event_type")
    private String eventType;
    @SerializedName("push_message")
    private String pushMessage;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getObjType() {
        return objType;
    }

    public String getPushMessage() {
        return pushMessage;
    }

    public boolean isNotification() {
        return !TextUtils.isEmpty(eventType);
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setPushMessage(String pushMessage) {
        this.pushMessage = pushMessage;
    }

}
