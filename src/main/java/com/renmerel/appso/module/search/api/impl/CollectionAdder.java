/*
 * Consumer that appends each received item to the list it wraps after a SearchResultItem cast;
 * fetchHits uses it to collect one page of app results.
 */
package com.renmerel.appso.module.search.api.impl;

import io.reactivex.functions.Consumer;

import com.renmerel.appso.model.SearchResultItem;

import java.util.List;

final class CollectionAdder implements Consumer {

    private final List list;

    private CollectionAdder(List list) {
        this.list = list;
    }

    static Consumer create(List list) {
        return new CollectionAdder(list);
    }

    @Override
    public void accept(Object item) {
        list.add((SearchResultItem) item);
    }

}
