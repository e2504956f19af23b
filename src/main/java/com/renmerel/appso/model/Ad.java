/*
 * Holds one ad entry read from JSON through Gson, where the annotations map the server's
 * snake_case keys onto the Java fields, and can be passed between Android components as a
 * Parcelable. Parcel writing and reading form a pair: writeToParcel emits weight, then eight
 * strings, then the nested Article, and the Parcel constructor consumes them in exactly that
 * order.
 */
package com.renmerel.appso.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Has no equals or hashCode, so two instances with the same fields are still unequal and
 * collections compare them by identity.
 */
public class Ad implements Parcelable {
    private int weight;
    private String title;
    @SerializedName("weixin_id")
    private String wxId;
    @SerializedName("image_link")
    private String imageLink;
    private String intro;
    private String digest;
    private String link;
    private String type;
    @SerializedName("post_id")
    private String postId;
    private Article article;

    /**
     * Gson and callers build instances with this no-arg constructor, then fill them through
     * reflection or setters; every field stays null or zero until then.
     */
    public Ad() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them, so adding, removing or reordering a
     * field in one method without the other shifts every later value onto the wrong field.
     */
    protected Ad(Parcel in) {
        weight = in.readInt();
        title = in.readString();
        wxId = in.readString();
        imageLink = in.readString();
        intro = in.readString();
        digest = in.readString();
        link = in.readString();
        type = in.readString();
        postId = in.readString();
        // Needs Article's class loader to rebuild the nested object; a null article written by
        // writeParcelable comes back as null.
        article = in.readParcelable(Article.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Article getArticle() {
        return article;
    }

    public String getDigest() {
        return digest;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getIntro() {
        return intro;
    }

    public String getLink() {
        return link;
    }

    public String getPostId() {
        return postId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getWeight() {
        return weight;
    }

    public String getWxId() {
        return wxId;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setWxId(String wxId) {
        this.wxId = wxId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(weight);
        dest.writeString(title);
        dest.writeString(wxId);
        dest.writeString(imageLink);
        dest.writeString(intro);
        dest.writeString(digest);
        dest.writeString(link);
        dest.writeString(type);
        dest.writeString(postId);
        dest.writeParcelable(article, flags);
    }

    /**
     * Android finds this field by reflection through its exact name, CREATOR, when it unparcels an
     * Ad, so the name and its public static final modifiers must stay.
     */
    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };
}
