package com.renmerel.appso.model;

import com.google.gson.annotations.SerializedName;

/**
 * Paging data of a list reply. next is the path of the next page, null on the last one.
 */
public class MetaModel {
    private String next;
    @SerializedName("total_count")
    private int totalCount;

    public String getNext() {
        return next;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
