/*
 * Holds one server record saying whether the current user has voted on the collection whose id
 * arrives under collection_id.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.SerializedName;

public class CollectionVotedMeta {
    @SerializedName("collection_id")
    private long id;
    private boolean voted;

    public long getId() {
        return id;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }
}
