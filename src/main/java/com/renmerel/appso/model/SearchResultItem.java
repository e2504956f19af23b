/*
 * One row of a search result list, filled through setters and passed between screens as a
 * Parcelable. Equality and hashing use only type, id and app wall id, so list code can spot the
 * same hit again whatever its text or footer flag. A footer row is the same type with isFooter set
 * and otherwise empty fields. writeToParcel and the Parcel constructor must handle the fields in
 * the same order.
 */
package com.renmerel.appso.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One search hit. type 0 is an article, 1 an app wall (id = collection id), 2 a column.
 */
public class SearchResultItem implements Parcelable {
    /**
     * Marks a placeholder footer row; it plays no part in equals or hashCode.
     */
    private boolean isFooter = false;
    private long id;
    private long appWallId;
    private int type;
    private String title;
    private String subTitle;
    private String content;
    private String url;
    private Article article;

    public SearchResultItem() {
    }

    protected SearchResultItem(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; a new field must go at
        // the same position in both methods, or every later value is read wrongly.
        isFooter = in.readByte() != 0;
        id = in.readLong();
        appWallId = in.readLong();
        type = in.readInt();
        title = in.readString();
        subTitle = in.readString();
        content = in.readString();
        url = in.readString();
        // Article's class loader is needed to rebuild the nested Parcelable; a null article is
        // written and read back as null.
        article = in.readParcelable(Article.class.getClassLoader());
    }

    /**
     * Equality depends on type, id and app wall id, so the same hit read from two pages matches.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof SearchResultItem)) {
            return false;
        }
        SearchResultItem other = (SearchResultItem) o;
        return type == other.type && id == other.id && appWallId == other.appWallId;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal items hash alike. For example, type 1, id
        // 5 and appWallId 7 give 31 * (31 * 1 + 5) + 7 = 1123; large ids are cut down by the int
        // cast, and equal items still agree.
        return (int) (31 * (31 * type + id) + appWallId);
    }

    public long getId() {
        return id;
    }

    public long getAppWallId() {
        return appWallId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFooter() {
        return isFooter;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAppWallId(long appWallId) {
        this.appWallId = appWallId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A boolean is written as one byte, 1 or 0; the constructor turns any nonzero byte back
        // into true.
        dest.writeByte((byte) (isFooter ? 1 : 0));
        dest.writeLong(id);
        dest.writeLong(appWallId);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeParcelable(article, flags);
    }

    /**
     * Android needs this static CREATOR to rebuild items and arrays from a Parcel.
     */
    public static final Creator<SearchResultItem> CREATOR = new Creator<SearchResultItem>() {
        @Override
        public SearchResultItem createFromParcel(Parcel in) {
            return new SearchResultItem(in);
        }

        @Override
        public SearchResultItem[] newArray(int size) {
            return new SearchResultItem[size];
        }
    };
}
