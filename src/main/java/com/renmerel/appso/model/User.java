/*
 * A user's id, nickname and avatar, kept in a Parcelable so they can travel in an Intent or
 * Bundle. writeToParcel and the Parcel constructor must handle the three fields in the same order.
 */
package com.renmerel.appso.model;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
    private long id;
    private String nickname;
    private String avatar;

    public User() {
    }

    protected User(Parcel in) {
        // Read order must match writeToParcel: id, then nickname, then avatar.
        id = in.readLong();
        nickname = in.readString();
        avatar = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(nickname);
        dest.writeString(avatar);
    }

    /**
     * Android needs this static CREATOR to rebuild users and arrays from a Parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
