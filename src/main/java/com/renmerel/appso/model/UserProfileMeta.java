/*
 * Vote and share counts for a user, filled by Gson from the snake_case keys in the annotations;
 * the accessors only read and store these numbers.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.SerializedName;

/**
 * Description: Meta of user profile.
 */
public class UserProfileMeta {

    /**
     * All four counts are primitive int, so a key missing from the JSON leaves 0 rather than null,
     * and a real zero can't be told apart from an absent key.
     */
    @SerializedName("voted_appwall_count")
    private int votedAppWallCount;
    @SerializedName("shared_appwall_count")
    private int sharedAppWallCount;
    @SerializedName("acquired_vote_count")
    private int acquiredVoteCount;
    @SerializedName("voted_article_count")
    private int votedArticleCount;

    public int getAcquiredVoteCount() {
        return acquiredVoteCount;
    }

    public int getSharedAppWallCount() {
        return sharedAppWallCount;
    }

    public int getVotedAppWallCount() {
        return votedAppWallCount;
    }

    public int getVotedArticleCount() {
        return votedArticleCount;
    }

    public void setAcquiredVoteCount(int acquiredVoteCount) {
        this.acquiredVoteCount = acquiredVoteCount;
    }

    public void setSharedAppWallCount(int sharedAppWallCount) {
        this.sharedAppWallCount = sharedAppWallCount;
    }

    public void setVotedAppWallCount(int votedAppWallCount) {
        this.votedAppWallCount = votedAppWallCount;
    }

    public void setVotedArticleCount(int votedArticleCount) {
        this.votedArticleCount = votedArticleCount;
    }
}
