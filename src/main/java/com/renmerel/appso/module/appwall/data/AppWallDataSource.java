package com.renmerel.appso.module.appwall.data;

import com.renmerel.appso.model.RelatedArticle;

import java.util.List;

import io.reactivex.Observable;

public interface AppWallDataSource {

    /**
     * The articles about one app (the collection's app id).
     */
    Observable<List<RelatedArticle>> getRelatedArticles(long appId);
}
