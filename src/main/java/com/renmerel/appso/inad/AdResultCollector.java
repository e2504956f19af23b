/*
 * Gathers one update per ad position. When the last update arrives, it sorts the non-null articles
 * by position index and posts the list to the callback on the main thread.
 */
package com.renmerel.appso.inad;

import com.renmerel.appso.model.Article;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

class AdResultCollector implements Observer {

    private int remaining;

    private ArticleListCallback callback;

    private List<Article> articles;

    AdResultCollector(int positionCount, ArticleListCallback callback) {
        this.callback = callback;
        this.remaining = positionCount;
        this.articles = new ArrayList<>(this.remaining);
    }

    /**
     * Synchronized because observables notify from different executor threads. Updates after the
     * count reaches zero are ignored, and a collector created with a count of zero never fires.
     */
    @Override
    public synchronized void update(Observable o, Object arg) {
        if (remaining > 0) {
            --remaining;

            if (arg != null) {
                articles.add((Article) arg);
            }

            if (0 == remaining) {
                Collections.sort(articles, (article1, article2) -> {
                    return article1.getAdEntity().position.index - article2.getAdEntity().position.index;
                });

                AdManager.getInstance().runOnMainThread(() -> callback.onArticles(articles));
            }
        }
    }
}
