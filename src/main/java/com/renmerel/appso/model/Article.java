/*
 * Feed article model read from JSON through Gson's SerializedName keys and passed between screens
 * as a Parcelable, with nested Image, DownloadLink, App and Miniapp types built the same way. Each
 * writeToParcel writes fields in exactly the order its Parcel constructor reads them, so any added
 * field must go into both at the same spot. The same class also represents ad rows, built from an
 * AdEntity, and list placeholder rows flagged as footer or empty view, so list code checks isAd,
 * isFooter and isEmptyView before treating a row as a real article.
 */
package com.renmerel.appso.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renmerel.appso.inad.AdEntity;

import java.util.List;

/**
 * An article of the feed, or an ad shown in its place (adEntity set, not parcelled nor cached).
 */
public class Article implements Parcelable {

    /**
     * Holds one image URL, read from JSON key image; articles use it for covers, apps for icons,
     * covers and screenshots.
     */
    public static class Image implements Parcelable {
        @SerializedName("image")
        private String imageUrl;

        public Image(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        /**
         * Reads back the single string writeToParcel writes.
         */
        protected Image(Parcel in) {
            imageUrl = in.readString();
        }

        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(imageUrl);
        }

        /**
         * Used by readParcelable and createTypedArrayList to rebuild Image instances from a
         * parcel.
         */
        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                return new Image(in);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }

    /**
     * One download link of an app with the platform it targets; JSON key app_id fills appId.
     */
    public static class DownloadLink implements Parcelable {
        @SerializedName("app_id")
        private String appId;
        private String link;
        private String platform;

        /**
         * Reads appId, link and platform in the order writeToParcel writes them; changing the
         * order on one side alone would put each value in the wrong field.
         */
        protected DownloadLink(Parcel in) {
            appId = in.readString();
            link = in.readString();
            platform = in.readString();
        }

        public String getAppId() {
            return appId;
        }

        public String getLink() {
            return link;
        }

        public String getPlatform() {
            return platform;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appId);
            dest.writeString(link);
            dest.writeString(platform);
        }

        public static final Creator<DownloadLink> CREATOR = new Creator<DownloadLink>() {
            @Override
            public DownloadLink createFromParcel(Parcel in) {
                return new DownloadLink(in);
            }

            @Override
            public DownloadLink[] newArray(int size) {
                return new DownloadLink[size];
            }
        };
    }

    /**
     * An Android app related to an article, with its images, download links and smart link; JSON
     * key collection_id fills collectionId.
     */
    public static class App implements Parcelable {
        private long id;
        private String name;
        @SerializedName("collection_id")
        private long collectionId;
        private Image icon;
        @SerializedName("cover_image")
        private Image coverImage;
        @SerializedName("screenshots")
        private List<Image> screenShots;
        @SerializedName("download_links")
        private List<DownloadLink> downloadLinks;
        @SerializedName("smart_link")
        private String smartLink;

        protected App(Parcel in) {
            id = in.readLong();
            name = in.readString();
            collectionId = in.readLong();
            // A null icon survives a round trip: writeParcelable writes a null marker and
            // readParcelable returns null for it.
            icon = in.readParcelable(Image.class.getClassLoader());
            coverImage = in.readParcelable(Image.class.getClassLoader());
            // writeTypedList writes -1 for a null list and createTypedArrayList turns that back
            // into null, so a missing list stays null rather than becoming empty.
            screenShots = in.createTypedArrayList(Image.CREATOR);
            downloadLinks = in.createTypedArrayList(DownloadLink.CREATOR);
            smartLink = in.readString();
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getCollectionId() {
            return collectionId;
        }

        public Image getIcon() {
            return icon;
        }

        public Image getCoverImage() {
            return coverImage;
        }

        public List<Image> getScreenShots() {
            return screenShots;
        }

        public List<DownloadLink> getDownloadLinks() {
            return downloadLinks;
        }

        public String getSmartLink() {
            return smartLink;
        }

        /**
         * True when a link's platform starts with "android" (android_renmerel, android_wandoujia,
         * android_google).
         */
        public boolean hasAndroidDownloadLink() {
            // A null downloadLinks list and null platforms are skipped rather than thrown on;
            // example: platforms [ios, null, android_google] skip the first two and return true on
            // the third, while [ios] falls through to false.
            if (downloadLinks != null) {
                for (DownloadLink link : downloadLinks) {
                    if (link.getPlatform() != null && link.getPlatform().startsWith("android")) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeLong(collectionId);
            dest.writeParcelable(icon, flags);
            dest.writeParcelable(coverImage, flags);
            dest.writeTypedList(screenShots);
            dest.writeTypedList(downloadLinks);
            dest.writeString(smartLink);
        }

        public static final Creator<App> CREATOR = new Creator<App>() {
            @Override
            public App createFromParcel(Parcel in) {
                return new App(in);
            }

            @Override
            public App[] newArray(int size) {
                return new App[size];
            }
        };
    }

    /**
     * A related mini program: JSON keys name, icon and url fill the prefixed fields, which all
     * hold plain strings, the icon included.
     */
    public static class Miniapp implements Parcelable {
        @SerializedName("name")
        private String miniappName;
        @SerializedName("icon")
        private String miniappIcon;
        @SerializedName("url")
        private String miniappUrl;

        /**
         * Same field order as writeToParcel: name, icon, url.
         */
        protected Miniapp(Parcel in) {
            miniappName = in.readString();
            miniappIcon = in.readString();
            miniappUrl = in.readString();
        }

        public String getMiniappName() {
            return miniappName;
        }

        public String getMiniappIcon() {
            return miniappIcon;
        }

        public String getMiniappUrl() {
            return miniappUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(miniappName);
            dest.writeString(miniappIcon);
            dest.writeString(miniappUrl);
        }

        public static final Creator<Miniapp> CREATOR = new Creator<Miniapp>() {
            @Override
            public Miniapp createFromParcel(Parcel in) {
                return new Miniapp(in);
            }

            @Override
            public Miniapp[] newArray(int size) {
                return new Miniapp[size];
            }
        };
    }

    /**
     * Mark the footer and empty-view placeholder rows of a list; unlike adEntity they are
     * parcelled.
     */
    private boolean isFooter = false;
    private boolean isEmptyView = false;
    private long id;
    /**
     * JSON key objectID, a string distinct from the numeric id.
     */
    @SerializedName("objectID")
    private String objectId;
    private String title;
    @SerializedName("author_name")
    private String authorName;
    @SerializedName("cover_image")
    private Image coverImage;
    @SerializedName("published_at")
    private long publishedAt;
    private String digest;
    private String content;
    @SerializedName("share_link")
    private String shareLink;
    @SerializedName("article_bottom_ad_title")
    private String articleBottomAdTitle;
    @SerializedName("vote_count")
    private int voteCount;
    private boolean voted;
    @SerializedName("related_android_apps")
    private List<App> relatedAndroidApps;
    @SerializedName("related_miniapps")
    private List<Miniapp> relatedMiniApps;
    /**
     * transient keeps Gson from reading or writing it, and writeToParcel skips it as well, so an
     * ad row rebuilt from a parcel has a null adEntity and isAd turns false.
     */
    private transient AdEntity adEntity;

    public Article() {
    }

    /**
     * An ad row: the ad's title, text and image, and the article id of its link (-1 for none).
     */
    public Article(AdEntity adEntity) {
        // adEntity must be non-null since it is dereferenced at once; fields it does not set, such
        // as vote count, author and related apps, keep their defaults.
        this.adEntity = adEntity;
        this.id = adEntity.getArticleId();
        this.title = adEntity.getTitle();
        this.digest = adEntity.getText();
        // coverImage is always non-null for an ad row, so getCoverImageUrl falls back only when
        // the ad's image link is null or empty.
        this.coverImage = new Image(adEntity.getImageLink());
    }

    /**
     * Reads fields in the order writeToParcel writes them; booleans come back from bytes, any
     * nonzero byte meaning true, and adEntity is not restored.
     */
    protected Article(Parcel in) {
        isFooter = in.readByte() != 0;
        isEmptyView = in.readByte() != 0;
        id = in.readLong();
        objectId = in.readString();
        title = in.readString();
        authorName = in.readString();
        coverImage = in.readParcelable(Image.class.getClassLoader());
        publishedAt = in.readLong();
        digest = in.readString();
        content = in.readString();
        shareLink = in.readString();
        articleBottomAdTitle = in.readString();
        voteCount = in.readInt();
        voted = in.readByte() != 0;
        relatedAndroidApps = in.createTypedArrayList(App.CREATOR);
        relatedMiniApps = in.createTypedArrayList(Miniapp.CREATOR);
    }

    public long getId() {
        return id;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthorName() {
        return authorName;
    }

    /**
     * Falls back to "default_image_url" when the cover image or its URL is null or empty.
     */
    public String getCoverImageUrl() {
        // Example: a cover whose URL is "" and a missing cover both give "default_image_url",
        // while any non-empty URL is returned unchanged.
        return coverImage == null || TextUtils.isEmpty(coverImage.getImageUrl()) ?
                "default_image_url" : coverImage.getImageUrl();
    }

    public long getPublishedAt() {
        return publishedAt;
    }

    public String getDigest() {
        return digest;
    }

    public String getContent() {
        return content;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getArticleBottomAdTitle() {
        return articleBottomAdTitle;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public boolean isVoted() {
        return voted;
    }

    /**
     * Only adEntity decides this, so setAdEntity(null) turns an ad row back into a plain article
     * that keeps the ad's title, digest and image.
     */
    public boolean isAd() {
        return adEntity != null;
    }

    public AdEntity getAdEntity() {
        return adEntity;
    }

    public boolean isFooter() {
        return isFooter;
    }

    public boolean isEmptyView() {
        return isEmptyView;
    }

    public boolean hasRelatedAndroidApps() {
        // False both for a null list and for an empty one.
        return relatedAndroidApps != null && relatedAndroidApps.size() > 0;
    }

    public List<App> getRelatedAndroidApps() {
        return relatedAndroidApps;
    }

    public boolean hasRelatedMiniApps() {
        return relatedMiniApps != null && relatedMiniApps.size() > 0;
    }

    public List<Miniapp> getRelatedMiniApps() {
        return relatedMiniApps;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    /**
     * Can turn any article into an ad row without changing its title, digest or cover.
     */
    public void setAdEntity(AdEntity adEntity) {
        this.adEntity = adEntity;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    public void setEmptyView(boolean emptyView) {
        isEmptyView = emptyView;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go in as bytes 1 or 0 and are read back with != 0.
        dest.writeByte((byte) (isFooter ? 1 : 0));
        dest.writeByte((byte) (isEmptyView ? 1 : 0));
        dest.writeLong(id);
        dest.writeString(objectId);
        dest.writeString(title);
        dest.writeString(authorName);
        // flags are passed on so the nested Image is written under the same parcel flags.
        dest.writeParcelable(coverImage, flags);
        dest.writeLong(publishedAt);
        dest.writeString(digest);
        dest.writeString(content);
        dest.writeString(shareLink);
        dest.writeString(articleBottomAdTitle);
        dest.writeInt(voteCount);
        dest.writeByte((byte) (voted ? 1 : 0));
        // Typed lists pair with createTypedArrayList(App.CREATOR) and
        // createTypedArrayList(Miniapp.CREATOR) in the Parcel constructor; a null list is written
        // as -1 and read back as null.
        dest.writeTypedList(relatedAndroidApps);
        dest.writeTypedList(relatedMiniApps);
    }

    /**
     * Rebuilds an Article from a parcel through the Parcel constructor; ad rows come back without
     * their adEntity.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
