/*
 * Receives the single article that AdManager.loadArticleAd builds for an article-page ad.
 */
package com.renmerel.appso.inad;

import com.renmerel.appso.model.Article;

public interface ArticleCallback {

    void onArticle(Article article);
}
