/*
 * Row model for a list of related articles: Gson fills creator, id, cover image and publish time
 * from the server JSON, while isFooter and isEmptyView mark placeholder rows that carry no article
 * data.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.SerializedName;

public class RelatedArticle {

    @SerializedName("created_by")
    private User creator;
    @SerializedName("id")
    private long id;
    @SerializedName("cover_image")
    private Article.Image image;
    /**
     * published_at is kept as the raw long the server sends, with no unit conversion done here.
     */
    @SerializedName("published_at")
    private long pubTimestamp;

    private String title;
    /**
     * Both flags start false, so parsed items are ordinary rows unless the JSON holds keys with
     * these field names or a setter changes them.
     */
    private boolean isFooter = false;
    private boolean isEmptyView = false;

    public User getCreator() {
        return creator;
    }

    public long getId() {
        return id;
    }

    public Article.Image getImage() {
        return image;
    }

    public long getPubTimestamp() {
        return pubTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEmptyView() {
        return isEmptyView;
    }

    public boolean isFooter() {
        return isFooter;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public void setEmptyView(boolean emptyView) {
        isEmptyView = emptyView;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(Article.Image image) {
        this.image = image;
    }

    public void setPubTimestamp(long pubTimestamp) {
        this.pubTimestamp = pubTimestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
