/*
 * Consumer that appends each item to the wrapped list after a SearchResultItem cast;
 * searchWithParams uses it to gather app hits that passed its duplicate filter.
 */
package com.renmerel.appso.module.search.api.impl;

import io.reactivex.functions.Consumer;

import com.renmerel.appso.model.SearchResultItem;

import java.util.List;

final class ResultListAdder implements Consumer {

    private final List list;

    private ResultListAdder(List list) {
        this.list = list;
    }

    static Consumer create(List list) {
        return new ResultListAdder(list);
    }

    @Override
    public void accept(Object item) {
        list.add((SearchResultItem) item);
    }

}
