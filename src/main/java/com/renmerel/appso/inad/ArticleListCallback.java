/*
 * Receives the index-sorted articles that AdResultCollector posts on the main thread.
 */
package com.renmerel.appso.inad;

import com.renmerel.appso.model.Article;

import java.util.List;

public interface ArticleListCallback {

    /**
     * 当文章列表广告加载完成时被调用。
     * @param articles 包含推广对象的文章列表。
     */
    void onArticles(List<Article> articles);
}
