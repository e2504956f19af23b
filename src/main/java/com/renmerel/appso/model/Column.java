/*
 * Models one column entry from JSON, with a title, content and cover image, plus a local isFooter
 * flag that has no JSON key and defaults to false. getCoverImageUrl turns a missing image or an
 * empty URL into a placeholder string.
 */
package com.renmerel.appso.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Column {
    private boolean isFooter = false;
    private long id;
    private String title;
    private String content;
    @SerializedName("cover_image")
    private Article.Image coverImage;

    public String getContent() {
        return content;
    }

    public Article.Image getCoverImage() {
        return coverImage;
    }

    /**
     * Returns the placeholder when there is no cover image or its URL is null or empty, so callers
     * never receive null.
     */
    public String getCoverImageUrl() {
        return getCoverImage() == null ||
                TextUtils.isEmpty(getCoverImage().getImageUrl()) ?
                "default_image_url" : getCoverImage().getImageUrl();
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFooter() {
        return isFooter;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverImage(Article.Image coverImage) {
        this.coverImage = coverImage;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
