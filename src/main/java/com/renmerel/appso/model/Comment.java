/*
 * Comment model read from JSON through Gson and passed as a Parcelable; replyTo and children nest
 * further Comments, so parcelling writes and reads the whole subtree recursively. Transient fields
 * hold list display state (placeholder rows, child rows, folding, image collapse, text expansion,
 * measured line count); Gson skips them and the parcel omits them, so they return to their initial
 * values after a round trip. commentFromNotification is not transient and is parcelled.
 */
package com.renmerel.appso.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A comment of an article or a collection. root is the id of its top comment (0 for a top comment),
 * parent the id of the comment it answers (0 for none).
 */
public class Comment implements Parcelable {

    /**
     * An image attached to a comment; showMoreBtn is transient display state, so it is neither
     * read from JSON nor parcelled.
     */
    public static class Image implements Parcelable {
        public String image;
        public transient boolean showMoreBtn;

        protected Image(Parcel in) {
            image = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(image);
        }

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

    private long id;
    @SerializedName("author_id")
    private long authorId;
    @SerializedName("author_name")
    private String authorName;
    private String avatar;
    private String content;
    @SerializedName("created_at")
    private long createdAt;
    private long parent;
    private long root;
    @SerializedName("reply_to")
    private Comment replyTo;
    private List<Comment> children;
    @SerializedName("images")
    private List<Image> commentImages;

    /**
     * Initial values matter: childrenFolded starts true, and lineCount starts at -1 and stays
     * there until setLineCount is called.
     */
    private transient boolean isFooter = false;
    private transient boolean isEmptyView = false;
    private transient boolean isChild = false;
    private transient boolean childrenFolded = true;
    private transient boolean collapseImage = false;
    private transient boolean contentExpand = false;
    private transient int lineCount = -1;
    /**
     * Set true only by the package-private constructor below; the Parcel constructor restores it,
     * unlike the transient flags.
     */
    private boolean commentFromNotification = false;

    public Comment() {
    }

    /**
     * The comment a notification tells about, shown first in the comment list.
     */
    Comment(long id, String authorName, String avatar, String content, long createdAt) {
        this.id = id;
        this.authorName = authorName;
        this.avatar = avatar;
        this.content = content;
        this.createdAt = createdAt;
        this.commentFromNotification = true;
    }

    protected Comment(Parcel in) {
        id = in.readLong();
        authorId = in.readLong();
        authorName = in.readString();
        avatar = in.readString();
        content = in.readString();
        createdAt = in.readLong();
        parent = in.readLong();
        root = in.readLong();
        // A null replyTo comes back as null; the class loader lets readParcelable find Comment.
        replyTo = in.readParcelable(Comment.class.getClassLoader());
        // Rebuilds the children with this class's own CREATOR, recursing into each child's replyTo
        // and children in turn.
        children = in.createTypedArrayList(CREATOR);
        commentImages = in.createTypedArrayList(Image.CREATOR);
        commentFromNotification = in.readByte() != 0;
    }

    /**
     * Equality depends on id alone, so a comment loaded again from the server matches the cached
     * one.
     */
    @Override
    public boolean equals(Object o) {
        // Comments sharing an id count as one: indexOf, remove and contains on a list of comments
        // match the first comment with that id, and any two comments with unset id 0 are equal.
        return o instanceof Comment && ((Comment) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, keeping it consistent
        // with equals; example: id 4294967296 has high word 1 and low word 0, so the hash is 1.
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public long getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Falls back to "default_image_url" when the avatar is null or empty.
     */
    public String getAvatarUrl() {
        // Example: null or "" gives "default_image_url"; any other avatar string is returned as
        // is.
        return TextUtils.isEmpty(avatar) ? "default_image_url" : avatar;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getParent() {
        return parent;
    }

    public long getRoot() {
        return root;
    }

    public Comment getReplyTo() {
        return replyTo;
    }

    /**
     * May be null for a comment whose JSON had no children, and a parcel round trip keeps it null.
     */
    public List<Comment> getChildren() {
        return children;
    }

    public List<Image> getCommentImages() {
        return commentImages;
    }

    public boolean isFooter() {
        return isFooter;
    }

    public boolean isEmptyView() {
        return isEmptyView;
    }

    public boolean isChild() {
        return isChild;
    }

    public boolean isChildrenFolded() {
        return childrenFolded;
    }

    public boolean isCollapseImage() {
        return collapseImage;
    }

    public boolean isContentExpand() {
        return contentExpand;
    }

    public int getLineCount() {
        return lineCount;
    }

    public boolean isCommentFromNotification() {
        return commentFromNotification;
    }

    public void setChildren(List<Comment> children) {
        this.children = children;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    public void setEmptyView(boolean emptyView) {
        isEmptyView = emptyView;
    }

    public void setChild(boolean child) {
        isChild = child;
    }

    public void setChildrenFolded(boolean childrenFolded) {
        this.childrenFolded = childrenFolded;
    }

    public void setCollapseImage(boolean collapseImage) {
        this.collapseImage = collapseImage;
    }

    public void setContentExpand(boolean contentExpand) {
        this.contentExpand = contentExpand;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(authorId);
        dest.writeString(authorName);
        dest.writeString(avatar);
        dest.writeString(content);
        dest.writeLong(createdAt);
        dest.writeLong(parent);
        dest.writeLong(root);
        dest.writeParcelable(replyTo, flags);
        dest.writeTypedList(children);
        dest.writeTypedList(commentImages);
        // Written last to match the Parcel constructor, which reads it last as a nonzero byte.
        dest.writeByte((byte) (commentFromNotification ? 1 : 0));
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
