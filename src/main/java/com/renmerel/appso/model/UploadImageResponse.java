/*
 * Gson model for an image upload reply holding a status string, the new image id and its link;
 * toString lists all three fields.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadImageResponse {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("image_id")
    @Expose
    private Integer imageId;
    @SerializedName("image_link")
    @Expose
    private String imageLink;

    public Integer getImageId() {
        return imageId;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getStatus() {
        return status;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and the id is not, e.g.
        // UploadImageResponse{status='ok', imageId=7, imageLink='null'} when no link came back.
        return "UploadImageResponse{" +
                "status='" + status + '\'' +
                ", imageId=" + imageId +
                ", imageLink='" + imageLink + '\'' +
                '}';
    }
}
