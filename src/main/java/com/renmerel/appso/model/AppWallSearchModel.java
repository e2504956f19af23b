/*
 * Maps one app-wall search hit from JSON, keyed by an objectID string, into a post's text, author
 * and nested app. It derives display values from that app, falling back to a placeholder icon URL,
 * an empty name or a zero collection id when parts are missing.
 */
package com.renmerel.appso.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AppWallSearchModel {
    private String content;
    @SerializedName("objectID")
    private String objectId;
    @SerializedName("created_by")
    private User createdBy;
    private Article.App app;

    public Article.App getApp() {
        return app;
    }

    public String getAppIcon() {
        String url = "default_image_url";

        Article.App app = getApp();
        if (app != null) {
            Article.Image icon = app.getIcon();
            if (icon != null) {
                String imageUrl = icon.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    url = imageUrl;
                }
            }
        }

        return url;
    }

    /**
     * Same trimming as AppWallCollection.getAppName: the text before the first hyphen, en dash or
     * colon, checked in that order, so "Notes - Quick" yields "Notes ".
     */
    public String getAppName() {
        String name = "";

        Article.App app = getApp();
        if (app != null) {
            String backMethod = app.getName();
            if (!TextUtils.isEmpty(backMethod)) {
                name = backMethod;
            }
        }

        if (name.contains("-")) {
            return name.split("-")[0];
        }
        else if (name.contains("–")) {
            return name.split("–")[0];
        }
        else if (name.contains(":")) {
            return name.split(":")[0];
        }
        return name;
    }

    /**
     * Integer.parseInt throws NumberFormatException when objectId is null, non-numeric or outside
     * the int range; a valid value is widened to long on return.
     */
    public long getAppWallId() {
        return Integer.parseInt(objectId);
    }

    public long getCollectionId() {
        return app != null ? app.getCollectionId() : 0;
    }

    public String getContent() {
        return content;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setApp(Article.App app) {
        this.app = app;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
