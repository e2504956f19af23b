/*
 * Gson model for a paged list reply: meta holds paging numbers and objects holds profile entries,
 * each mapped from the JSON keys in the annotations. The nested class named Object shadows
 * java.lang.Object inside this file, which is why Meta spells out java.lang.Object for its untyped
 * next and previous fields.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateProfileResponse {

    @SerializedName("meta")
    @Expose
    private Meta meta;
    /**
     * List<Object> here means the nested profile class, not java.lang.Object; Gson builds each
     * element from the JSON array, and the list stays null if the reply has no "objects" key.
     */
    @SerializedName("objects")
    @Expose
    private List<Object> objects = null;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public List<Object> getObjects() {
        return objects;
    }

    public void setObjects(List<Object> objects) {
        this.objects = objects;
    }

    /**
     * Meta and Object are inner, non-static classes, so creating one directly needs an enclosing
     * instance, as in response.new Meta().
     */
    public class Meta {

        @SerializedName("limit")
        @Expose
        private Integer limit;
        /**
         * next and previous are typed java.lang.Object, so Gson stores whatever JSON value appears
         * there, such as null or a string, with no fixed type.
         */
        @SerializedName("next")
        @Expose
        private java.lang.Object next;
        @SerializedName("offset")
        @Expose
        private Integer offset;
        @SerializedName("previous")
        @Expose
        private java.lang.Object previous;
        @SerializedName("total_count")
        @Expose
        private Integer totalCount;

        public Integer getLimit() {
            return limit;
        }

        public void setLimit(Integer limit) {
            this.limit = limit;
        }

        public java.lang.Object getNext() {
            return next;
        }

        public void setNext(java.lang.Object next) {
            this.next = next;
        }

        public Integer getOffset() {
            return offset;
        }

        public void setOffset(Integer offset) {
            this.offset = offset;
        }

        public java.lang.Object getPrevious() {
            return previous;
        }

        public void setPrevious(java.lang.Object previous) {
            this.previous = previous;
        }

        public Integer getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(Integer totalCount) {
            this.totalCount = totalCount;
        }

    }

    public class Object {

        @SerializedName("avatar")
        @Expose
        private String avatar;
        @SerializedName("id")
        @Expose
        private Integer id;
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

}
