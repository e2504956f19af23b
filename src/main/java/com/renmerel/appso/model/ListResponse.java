package com.renmerel.appso.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Generic list envelope for paged JSON responses: the items arrive under the key objects and are
 * stored in data, beside a meta block. Due to type erasure, Gson fills T correctly only when the
 * caller supplies the full parameterized type.
 */
public class ListResponse<T> {
    private MetaModel meta;

    @SerializedName("objects")
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public MetaModel getMeta() {
        return meta;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setMeta(MetaModel meta) {
        this.meta = meta;
    }
}
