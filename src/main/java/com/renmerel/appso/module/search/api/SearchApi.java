package com.renmerel.appso.module.search.api;

import a.a.d_2;

import com.renmerel.appso.model.SearchResultItem;

import java.util.Map;

public interface SearchApi {
    d_2<SearchResultItem> search(String keyword);

    d_2<SearchResultItem> searchArticles(String keyword, int page);

    /**
     * The implementation writes the next page number back into paramMap, so the map must be
     * mutable.
     */
    d_2<SearchResultItem> searchWithParams(Map<String, Object> paramMap);

    d_2<SearchResultItem> searchColumns(String keyword, int page);
}
