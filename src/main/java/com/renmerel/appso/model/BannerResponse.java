/*
 * Holds one banner entry from JSON, an article with its platform, position and update time, and
 * defines an ascending order on position. Because each field carries @Expose, Gson still reads
 * them when it is built to exclude fields without that annotation.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerResponse implements Comparable<BannerResponse> {
    @Expose
    @SerializedName("article")
    private Article article;
    @Expose
    @SerializedName("platform")
    private String platform;
    @Expose
    @SerializedName("position")
    private Integer position;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Sorts by position ascending, with a null position placed before any number, and a null
     * argument ordered before this one; positions 3 and 7 give 3 - 7 = -4, so 3 comes first.
     */
    @Override
    public int compareTo(BannerResponse another) {
        if (another == null) {
            return 1;
        }

        if (position == null) {
            return another.position == null ? 0 : -1;
        }

        return another.position == null ? 1 : position - another.position;
    }

    public Article getArticle() {
        return article;
    }

    public String getPlatform() {
        return platform;
    }

    public Integer getPosition() {
        return position;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
