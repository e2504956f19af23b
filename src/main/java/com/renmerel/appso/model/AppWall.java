/*
 * Models one app-wall post for JSON decoding through Gson and for passing between Android
 * components as a Parcelable. Identity rests on id alone: equals and hashCode both ignore every
 * other field, so a post that was refetched with new vote counts still matches its older copy in
 * hash-based collections. Two local flags, isFooter and isLoadIndicator, have no JSON key and are
 * set only through setters here. Both of them, together with the server fields, go into the Parcel
 * in a fixed order that the Parcel constructor must mirror.
 */
package com.renmerel.appso.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AppWall implements Parcelable {
    /**
     * Defaults to false, so decoded posts are ordinary items unless a caller marks one as the
     * footer.
     */
    private boolean isFooter = false;
    private boolean isLoadIndicator = false;
    private long id;
    private boolean voted;
    @SerializedName("vote_count")
    private int voteCount;
    private String content;
    @SerializedName("created_at")
    private long publishedAt;
    @SerializedName("created_by")
    private User creator;
    @SerializedName("pub_status")
    private String pubStatus;

    public AppWall() {
    }

    /**
     * Reads booleans as bytes and treats any nonzero byte as true, mirroring the 1 or 0 bytes that
     * writeToParcel writes, and it must keep the same field order.
     */
    protected AppWall(Parcel in) {
        isFooter = in.readByte() != 0;
        isLoadIndicator = in.readByte() != 0;
        id = in.readLong();
        voted = in.readByte() != 0;
        voteCount = in.readInt();
        content = in.readString();
        publishedAt = in.readLong();
        creator = in.readParcelable(User.class.getClassLoader());
        pubStatus = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null
                || !(o instanceof AppWall)) {
            return false;
        }
        // Compares by id only, so two objects with different content but the same id count as
        // equal; the instanceof test also returns false for subclasses outside AppWall.
        return id == ((AppWall) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, keeping it consistent
        // with equals; for example id 5 gives 5, and id 4294967297 gives 1 ^ 4294967297 =
        // 4294967296, which truncates to 0.
        return (int) (id ^ (id >>> 32));
    }

    public String getContent() {
        return content;
    }

    public User getCreator() {
        return creator;
    }

    public long getId() {
        return id;
    }

    public String getPubStatus() {
        return pubStatus;
    }

    public long getPublishedAt() {
        return publishedAt;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public boolean isFooter() {
        return isFooter;
    }

    public boolean isLoadIndicator() {
        return isLoadIndicator;
    }

    public boolean isRecommended() {
        // TextUtils.equals is null-safe, so a post with no pubStatus simply counts as not
        // recommended instead of throwing.
        return TextUtils.equals("REC", pubStatus);
    }

    public boolean isVoted() {
        return voted;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLoadIndicator(boolean loadIndicator) {
        isLoadIndicator = loadIndicator;
    }

    public void setPubStatus(String pubStatus) {
        this.pubStatus = pubStatus;
    }

    public void setPublishedAt(long publishedAt) {
        this.publishedAt = publishedAt;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isFooter ? 1 : 0));
        dest.writeByte((byte) (isLoadIndicator ? 1 : 0));
        dest.writeLong(id);
        dest.writeByte((byte) (voted ? 1 : 0));
        dest.writeInt(voteCount);
        dest.writeString(content);
        dest.writeLong(publishedAt);
        dest.writeParcelable(creator, flags);
        dest.writeString(pubStatus);
    }

    public static final Creator<AppWall> CREATOR = new Creator<AppWall>() {
        @Override
        public AppWall createFromParcel(Parcel in) {
            return new AppWall(in);
        }

        @Override
        public AppWall[] newArray(int size) {
            return new AppWall[size];
        }
    };
}
