/*
 * Holds a version-check response: a version string, description, download link, notification type
 * and platform, all read from JSON as plain strings. Every field carries @Expose, so Gson still
 * fills them when it is built to exclude fields without that annotation. No parsing or comparison
 * of versions happens here.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckNewVersion {
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("download_link")
    private String downloadLink;
    @Expose
    @SerializedName("notification_type")
    private String notificationType;
    @Expose
    @SerializedName("platform")
    private String platform;
    @Expose
    @SerializedName("version")
    private String version;

    public String getDescription() {
        return description;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getPlatform() {
        return platform;
    }

    public String getVersion() {
        return version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
