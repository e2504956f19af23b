/*
 * One entry in an app-search result list, implementing Serializable, with flags for footer,
 * empty-view, native and null-keyword rows; getImageUrl falls back to a fixed placeholder when no
 * URL is set.
 */
package com.renmerel.appso.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SearchAppResultItem implements Serializable {

    private String packageName;
    private String title;
    private String url;
    private boolean isFooter = false;
    private boolean isEmptyView = false;
    private boolean isNative = false;
    private boolean isQueryKeywordNull = false;

    /**
     * transient keeps the Drawable out of Java serialization, so a deserialized item has a null
     * icon until setIconDrawable is called again; Gson also skips transient fields by default.
     */
    @Expose private transient Drawable iconDrawable;

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either case returns the fixed
     * placeholder; any other value returns the stored url.
     */
    public String getImageUrl() {
        return TextUtils.isEmpty(getUrl()) ? "default_image_url" : url;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEmptyView() {
        return isEmptyView;
    }

    public boolean isFooter() {
        return isFooter;
    }

    public boolean isNative() {
        return isNative;
    }

    public boolean isQueryKeywordNull() {
        return isQueryKeywordNull;
    }

    public void setEmptyView(boolean emptyView) {
        isEmptyView = emptyView;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public void setNative(boolean aNative) {
        isNative = aNative;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setQueryKeywordNull(boolean queryKeywordNull) {
        isQueryKeywordNull = queryKeywordNull;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
