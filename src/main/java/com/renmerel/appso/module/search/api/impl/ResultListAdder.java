package com.renmerel.appso.module.search.api.impl;

import a.a.d.f;

import com.renmerel.appso.model.SearchResultItem;

import java.util.List;

/**
 * Appends to the result list of searchWithParams. The loop's size check and contains filter read
 * the same list.
 */
final class ResultListAdder implements f {

    private final List list;

    private ResultListAdder(List list) {
        this.list = list;
    }

    static f create(List list) {
        return new ResultListAdder(list);
    }

    @Override
    public void a(Object item) {
        list.add((SearchResultItem) item);
    }

}
