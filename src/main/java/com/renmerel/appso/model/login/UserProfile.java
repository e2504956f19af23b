/*
 * Gson model of a user profile: keys named in @SerializedName fill renamed fields, the rest map by
 * field name, and accessors return stored values except getNickname, which passes the raw nickname
 * through HtmlUtil.repairUtf8 on each call. toString uses Guava's MoreObjects helper to list every
 * field, printing the raw nickname rather than the repaired one.
 */
package com.renmerel.appso.model.login;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;
import com.renmerel.appso.util.HtmlUtil;

public class UserProfile {

    /**
     * The JSON key "avatar" fills avatarLlink; that spelling is used by the getter, the setter and
     * the toString label, so renaming the field means changing all three.
     */
    @SerializedName("avatar")
    private String avatarLlink;
    @SerializedName("avatar_source")
    private String avatarSource;
    private String company;
    @SerializedName("email")
    private String email;
    /**
     * Both flags are primitive boolean, so keys absent from the JSON read as false.
     */
    @SerializedName(value = "has_weibo")
    private boolean hasWeibo;
    @SerializedName(value = "has_weixin")
    private boolean hasWeixin;
    /**
     * id is a Long wrapper and stays null when its key is absent, while userId is a primitive long
     * filled from "profile_id" that defaults to 0; the two come from different keys.
     */
    @SerializedName("id")
    private Long id;
    private String nickname;
    private String position;
    @SerializedName(value = "real_name")
    private String realName;
    @SerializedName(value = "resource_uri")
    private String resourceUri;
    private String signature;
    @SerializedName(value = "telephone_number")
    private String phoneNumber;
    /**
     * timezone has no annotation, so Gson reads the "timezone" key, and being a primitive int it
     * stays 0 when that key is missing.
     */
    private int timezone;
    @SerializedName(value = "profile_id")
    private long userId;
    private String username;
    private boolean verified;
    @SerializedName(value = "weibo_uid")
    private String weiboUid;

    public String getAvatarLlink() {
        return avatarLlink;
    }

    public String getAvatarSource() {
        return avatarSource;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public Long getId() {
        return id;
    }

    public String getNickname() {
        // The repair runs on every call and its result is never stored back, so the field keeps
        // the original text, and setNickname followed by getNickname may return a different
        // string.
        String nickname = HtmlUtil.repairUtf8(this.nickname);
        return nickname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPosition() {
        return position;
    }

    public String getRealName() {
        return realName;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public String getSignature() {
        return signature;
    }

    public int getTimezone() {
        return timezone;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getWeiboUid() {
        return weiboUid;
    }

    public boolean isHasWeibo() {
        return hasWeibo;
    }

    public boolean isHasWeixin() {
        return hasWeixin;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setAvatarLlink(String avatarLlink) {
        this.avatarLlink = avatarLlink;
    }

    public void setAvatarSource(String avatarSource) {
        this.avatarSource = avatarSource;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHasWeibo(boolean hasWeibo) {
        this.hasWeibo = hasWeibo;
    }

    public void setHasWeixin(boolean hasWeixin) {
        this.hasWeixin = hasWeixin;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setWeiboUid(String weiboUid) {
        this.weiboUid = weiboUid;
    }

    @Override
    public String toString() {
        // toStringHelper prints ClassName{name=value, ...} in the order the fields are added,
        // including nulls, so id comes last even though it is declared early.
        return MoreObjects.toStringHelper(this)
                .add("avatarLlink", avatarLlink)
                .add("avatarSource", avatarSource)
                .add("company", company)
                .add("email", email)
                .add("hasWeibo", hasWeibo)
                .add("hasWeixin", hasWeixin)
                .add("nickname", nickname)
                .add("position", position)
                .add("realName", realName)
                .add("resourceUri", resourceUri)
                .add("signature", signature)
                .add("phoneNumber", phoneNumber)
                .add("timezone", timezone)
                .add("userId", userId)
                .add("username", username)
                .add("verified", verified)
                .add("weiboUid", weiboUid)
                .add("id", id)
                .toString();
    }
}
