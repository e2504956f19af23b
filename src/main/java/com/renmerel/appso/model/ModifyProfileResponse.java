/*
 * Gson data holder for a profile-change reply: each field is filled from the JSON key named in its
 * @SerializedName, and the getters and setters only read or store those values without any checks.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModifyProfileResponse {

    @SerializedName("avatar")
    @Expose
    private String avatar;
    /**
     * id, image_id and profile_id are Integer wrappers, so a key missing from the reply leaves
     * null, and unboxing that null into an int throws NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("image_id")
    @Expose
    private Integer imageId;
    @SerializedName("nickname")
    @Expose
    private String nickname;
    @SerializedName("profile_id")
    @Expose
    private Integer profileId;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getImageId() {
        return imageId;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Integer getProfileId() {
        return profileId;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }


}
