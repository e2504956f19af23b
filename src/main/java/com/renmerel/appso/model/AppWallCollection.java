/*
 * Models one app-collection entry, a wrapped Article.App plus vote data and an optional
 * recommended AppWall post, for Gson decoding and Parcelable transfer. Most getters derive display
 * values from the nested app and fall back to a fixed placeholder string, an empty string or an
 * empty list whenever part of that chain is null or blank. As in AppWall, equality and hashing use
 * only id, and the isFooter and isEmptyView flags are local markers with no JSON key. The Parcel
 * constructor and writeToParcel share one field order.
 */
package com.renmerel.appso.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppWallCollection implements Parcelable {
    private boolean isFooter = false;
    private boolean isEmptyView = false;
    private long id;
    private Article.App app;
    @SerializedName("published_at")
    private long publishedAt;
    private boolean voted;
    @SerializedName("vote_count")
    private int voteCount;
    @SerializedName("recommended_appwall")
    private AppWall recommendedAppWall;

    public AppWallCollection() {
    }

    /**
     * Must read in the same order writeToParcel writes: two flag bytes, id, app, publishedAt,
     * voted, voteCount and then the recommended post.
     */
    protected AppWallCollection(Parcel in) {
        isFooter = in.readByte() != 0;
        isEmptyView = in.readByte() != 0;
        id = in.readLong();
        app = in.readParcelable(Article.App.class.getClassLoader());
        publishedAt = in.readLong();
        voted = in.readByte() != 0;
        voteCount = in.readInt();
        recommendedAppWall = in.readParcelable(AppWall.class.getClassLoader());
    }

    /**
     * A null argument fails the instanceof test, so no separate null check is needed before the
     * cast.
     */
    @Override
    public boolean equals(Object o) {
        //noinspection SimplifiableIfStatement
        if (!(o instanceof AppWallCollection)) {
            return false;
        }
        return ((AppWallCollection) o).id == this.id;
    }

    @Override
    public int hashCode() {
        // Same fold as Long.hashCode, which keeps it consistent with the id-only equals.
        return (int) (id ^ (id >>> 32));
    }

    public Article.App getApp() {
        return app;
    }

    /**
     * Walks app, then icon, then its URL, and keeps the placeholder if any link is null or the URL
     * is empty, so callers never receive null.
     */
    public String getAppIcon() {
        String url = "default_image_url";

        Article.App app = getApp();
        if (app != null) {
            Article.Image icon = app.getIcon();
            if (icon != null) {
                String iconImageUrl = icon.getImageUrl();
                if (!TextUtils.isEmpty(iconImageUrl)) {
                    url = iconImageUrl;
                }
            }
        }

        return url;
    }

    /**
     * Only the first download link is consulted; an empty list, a missing app or a blank appId on
     * that first link all give an empty string.
     */
    public String getAppId() {
        String id = "";

        Article.App app = getApp();
        if (app != null) {
            List<Article.DownloadLink> downloadLinks = app.getDownloadLinks();
            if (downloadLinks != null && downloadLinks.size() > 0) {
                Article.DownloadLink link = downloadLinks.get(0);

                if (!TextUtils.isEmpty(link.getAppId())) {
                    id = link.getAppId();
                }
            }
        }

        return id;
    }

    /**
     * Trims the app name to the part before the first separator, checking a hyphen, then an en
     * dash, then a colon; for example "Notes - Quick memo" becomes "Notes " with its trailing
     * space kept, and "Maps: City" becomes "Maps".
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

        // The hyphen wins whenever it occurs, so a name such as "A: B-C" is cut at the hyphen and
        // yields "A: B".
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
     * Falls back to the placeholder when there is no recommended post, no creator on it, or an
     * empty avatar, so callers never get null.
     */
    public String getAppWallCreatorAvatar() {
        return recommendedAppWall == null || recommendedAppWall.getCreator() == null ||
                TextUtils.isEmpty(recommendedAppWall.getCreator().getAvatar()) ?
                "default_image_url" : recommendedAppWall.getCreator().getAvatar();
    }

    public String getCoverImageUrl() {
        return app == null || app.getCoverImage() == null ||
                TextUtils.isEmpty(app.getCoverImage().getImageUrl()) ?
                "default_image_url" : app.getCoverImage().getImageUrl();
    }

    /**
     * Returns an empty string only when app is null; otherwise it passes the app's smart link
     * through unchanged.
     */
    public String getDownloadLinkForSharing() {
        return getApp() != null ? getApp().getSmartLink() : "";
    }

    /**
     * Starts with a fresh empty list and replaces it with the app's own list only when
     * hasAndroidDownloadLink reports true, so the fallback list is a new empty list and is never
     * shared.
     */
    public List<Article.DownloadLink> getDownloadLinks() {
        List<Article.DownloadLink> links = new ArrayList<>();
        if (getApp() != null && getApp().hasAndroidDownloadLink()) {
            links = getApp().getDownloadLinks();
        }

        return links;
    }

    public long getId() {
        return id;
    }

    public long getPublishedAt() {
        return publishedAt;
    }

    public AppWall getRecommendedAppWall() {
        return recommendedAppWall;
    }

    /**
     * Builds a new list of URLs in screenshot order; an image whose URL is null still adds a null
     * entry.
     */
    public List<String> getScreenshotUrls() {
        List<String> urls = new ArrayList<>();
        if (getApp() != null && getApp().getScreenShots() != null) {
            for (Article.Image img : getApp().getScreenShots()) {
                urls.add(img.getImageUrl());
            }
        }

        return urls;
    }

    public int getVoteCount() {
        return voteCount;
    }

    /**
     * Inherits getDownloadLinks' gate, so it is true only when the app reports an Android link and
     * its list is non-empty.
     */
    public boolean hasAndroidRelatedDownloadLink() {
        return getDownloadLinks().size() > 0;
    }

    public boolean isEmptyView() {
        return isEmptyView;
    }

    public boolean isFooter() {
        return isFooter;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setApp(Article.App app) {
        this.app = app;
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

    public void setPublishedAt(long publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setRecommendedAppWall(AppWall recommendedAppWall) {
        this.recommendedAppWall = recommendedAppWall;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go in as single bytes of 1 or 0; the Parcel constructor turns any nonzero byte back
     * into true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(isFooter ? (byte) 1 : (byte) 0);
        dest.writeByte(isEmptyView ? (byte) 1 : (byte) 0);
        dest.writeLong(id);
        dest.writeParcelable(app, flags);
        dest.writeLong(publishedAt);
        dest.writeByte(voted ? (byte) 1 : (byte) 0);
        dest.writeInt(voteCount);
        dest.writeParcelable(recommendedAppWall, flags);
    }

    public static final Creator<AppWallCollection> CREATOR = new Creator<AppWallCollection>() {
        @Override
        public AppWallCollection createFromParcel(Parcel in) {
            return new AppWallCollection(in);
        }

        @Override
        public AppWallCollection[] newArray(int size) {
            return new AppWallCollection[size];
        }
    };
}
