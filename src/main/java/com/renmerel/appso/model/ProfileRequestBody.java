/*
 * Holds the nickname and image id to send for a profile change; the key names come from the
 * annotations, so the field image_id is written as "image_id".
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.SerializedName;

/**
 * Description: Profile request body.
 */
public class ProfileRequestBody {

    @SerializedName("nickname")
    private String nickname;
    @SerializedName("image_id")
    private int image_id;

    public ProfileRequestBody(String nickname, int image_id) {
        this.nickname = nickname;
        this.image_id = image_id;
    }

    public int getImageId() {
        return image_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setImageId(int imageId) {
        this.image_id = imageId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        // Joins both values, e.g. "nickname == ann, image_id == 3"; a null nickname prints as
        // "null".
        return "nickname == " + nickname + ", image_id == " + image_id;
    }
}
