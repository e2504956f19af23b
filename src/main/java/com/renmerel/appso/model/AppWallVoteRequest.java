/*
 * Request body for a vote on one app-wall post, which Gson serializes as a single appwall_id
 * field.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.SerializedName;

public class AppWallVoteRequest {
    @SerializedName("appwall_id")
    private long appWallId;

    public AppWallVoteRequest(long appWallId) {
        this.appWallId = appWallId;
    }

    public long getAppWallId() {
        return appWallId;
    }

    public void setAppWallId(long appWallId) {
        this.appWallId = appWallId;
    }
}
