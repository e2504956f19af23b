/*
 * Request body for posting a comment, serialized by Gson with snake_case keys and also passed
 * between Android components as a Parcelable. The source field defaults to "android" in its
 * initializer, so every constructor starts with it, and the Parcel constructor then replaces it
 * with the written value. Author name and email are set only through setters. The Parcel
 * constructor reads the six fields in the same order writeToParcel writes them.
 */
package com.renmerel.appso.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CommentRequestBody implements Parcelable {
    @SerializedName("parent_id")
    private long parentId;
    private String content;
    @SerializedName("author_source")
    private String source = "android";
    private int[] images;
    @SerializedName("author_name")
    private String authorName;
    @SerializedName("author_email")
    private String authorEmail;

    public CommentRequestBody() {
    }

    /**
     * Delegates with images set to null, so the array is serialized as missing unless the Gson
     * setup writes nulls.
     */
    public CommentRequestBody(long parentId, String content) {
        this(parentId, content, null);
    }

    /**
     * Keeps a reference to the given array without copying it, so later changes the caller makes
     * to the array show up in this request.
     */
    public CommentRequestBody(long parentId, String content, int[] images) {
        this.parentId = parentId;
        this.content = content;
        this.images = images;
    }

    protected CommentRequestBody(Parcel in) {
        parentId = in.readLong();
        content = in.readString();
        source = in.readString();
        // createIntArray pairs with writeIntArray, which stores a length before the values; a null
        // array written there is read back as null.
        images = in.createIntArray();
        authorName = in.readString();
        authorEmail = in.readString();
    }

    /**
     * Android finds this field by reflection through the exact name CREATOR to rebuild instances
     * from a Parcel.
     */
    public static final Creator<CommentRequestBody> CREATOR = new Creator<CommentRequestBody>() {
        @Override
        public CommentRequestBody createFromParcel(Parcel in) {
            return new CommentRequestBody(in);
        }

        @Override
        public CommentRequestBody[] newArray(int size) {
            return new CommentRequestBody[size];
        }
    };

    public String getAuthorEmail() {
        return authorEmail;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getContent() {
        return content;
    }

    public int[] getImages() {
        return images;
    }

    public long getParentId() {
        return parentId;
    }

    public String getSource() {
        return source;
    }

    public void setAuthorEmail(String authorEmail) {
        this.authorEmail = authorEmail;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(int[] images) {
        this.images = images;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(parentId);
        dest.writeString(content);
        dest.writeString(source);
        dest.writeIntArray(images);
        dest.writeString(authorName);
        dest.writeString(authorEmail);
    }
}
