/*
 * Holds a shared app-wall post as Gson reads it, with the snake_case JSON keys mapped to fields by
 * @SerializedName. It can turn itself into an AppWall so the post can be shown like a collection.
 * convertAppWallToCollection copies the collection-level fields across and wraps the post's
 * creator and text as that wall's single content entry.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SharedAppWall {
    private long id;
    private String content;
    private Article.App app;
    /**
     * Id of the collection the post belongs to. convertAppWallToCollection uses this, not id, as
     * the resulting AppWall's id.
     */
    @SerializedName("appwall_collection_id")
    private long collectionId;
    @SerializedName("user_voted")
    private boolean voted;
    @SerializedName("vote_count")
    private int voteCount;
    @SerializedName("share_count")
    private int shareCount;
    @SerializedName("pub_status")
    private String pubStatus;
    private String platform;
    @SerializedName("created_at")
    private long createdAt;
    @SerializedName("published_at")
    private long publishedAt;
    @SerializedName("created_by")
    private User createdBy;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public Article.App getApp() {
        return app;
    }

    public long getCollectionId() {
        return collectionId;
    }

    public boolean isVoted() {
        return voted;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getPubStatus() {
        return pubStatus;
    }

    public String getPlatform() {
        return platform;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getPublishedAt() {
        return publishedAt;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setApp(Article.App app) {
        this.app = app;
    }

    public void setCollectionId(long collectionId) {
        this.collectionId = collectionId;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setPubStatus(String pubStatus) {
        this.pubStatus = pubStatus;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setPublishedAt(long publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Builds a new AppWall, flagged as shared, on every call. It copies collectionId, app,
     * publishedAt, voted, voteCount and pubStatus. The fields id, shareCount, platform and
     * createdAt are not carried over.
     */
    public AppWall convertAppWallToCollection() {
        AppWall collection = new AppWall();
        collection.setSharedApp(true);
        collection.setId(collectionId);
        collection.setApp(app);
        collection.setPublishedAt(publishedAt);
        collection.setVoted(voted);
        collection.setVoteCount(voteCount);
        collection.setPubStatus(pubStatus);

        // The post becomes exactly one content entry, with createdBy as its creator and content as
        // its text, so the AppWall's list always has size one.
        List<AppWall.AppWallContent> appWalls = new ArrayList<AppWall.AppWallContent>();
        AppWall.AppWallContent wallContent = new AppWall.AppWallContent();
        wallContent.setCreator(createdBy);
        wallContent.setContent(content);
        appWalls.add(wallContent);
        collection.setAppWalls(appWalls);
        return collection;
    }
}
