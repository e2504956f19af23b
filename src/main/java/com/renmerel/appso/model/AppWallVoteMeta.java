/*
 * Read-only, with no setters or constructor, so values arrive through Gson, which maps JSON key
 * appwall_id to id.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.SerializedName;

/**
 * Vote count of one app wall.
 */
public class AppWallVoteMeta {
    @SerializedName("appwall_id")
    private long id;
    private int count;

    public long getId() {
        return id;
    }

    public int getCount() {
        return count;
    }
}
