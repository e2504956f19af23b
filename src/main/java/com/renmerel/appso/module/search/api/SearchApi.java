/*
 * Search queries, each returning an Observable stream of SearchResultItem; SearchPresenter below
 * is the implementation used by search.
 */
package com.renmerel.appso.module.search.api;

import io.reactivex.Observable;

import com.renmerel.appso.model.SearchResultItem;

import java.util.Map;

public interface SearchApi {
    Observable<SearchResultItem> search(String keyword);

    Observable<SearchResultItem> searchArticles(String keyword, int page);

    Observable<SearchResultItem> searchWithParams(Map<String, Object> paramMap);

    Observable<SearchResultItem> searchColumns(String keyword, int page);
}
