/*
 * Request body that Gson serializes when a new app-wall post is created, carrying the post text
 * plus the vendor and package name of the app it concerns, with packageName sent under the key
 * package_name.
 */
package com.renmerel.appso.model;

import com.google.gson.annotations.SerializedName;

public class AppWallCreationRequest {
    private String content;
    private String vendor;
    @SerializedName("package_name")
    private String packageName;

    /**
     * Stores the arguments as given, without validation, so null or empty values are serialized as
     * they are.
     */
    public AppWallCreationRequest(String content, String vendor, String packageName) {
        this.content = content;
        this.vendor = vendor;
        this.packageName = packageName;
    }

    public String getContent() {
        return content;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVendor() {
        return vendor;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
