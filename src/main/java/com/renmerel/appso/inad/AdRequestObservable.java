/*
 * Bridges one SDK ad request to one observer, normally an AdResultCollector. Both SDK callbacks
 * move their work onto AdManager's executor and end in one notification. That notification is null
 * on failure; otherwise it is an article built from the ad, or the fetched article carrying the ad
 * entity when the click link names an article. Observers are then removed, so a repeated SDK
 * callback reaches nobody and the collector counts each position once.
 */
package com.renmerel.appso.inad;

import com.renmerel.appso.constant.UrlPatterns;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.util.ArrayUtil;
import com.evtatia.advertising.NativeAdInfo;
import com.evtatia.advertising.OnNativeAdEventListener;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import retrofit2.Response;

class AdRequestObservable extends Observable implements OnNativeAdEventListener {

    private AdEntity entity;


    AdRequestObservable(AdPosition position, Observer observer) {
        this.entity = new AdEntity(position);
        this.addObserver(observer);
    }

    // 通知观察者后移除全部观察者
    private void notifyAndReset(Object data) {
        // java.util.Observable notifies only after setChanged, so skipping that call would leave
        // the collector waiting for this position forever.
        setChanged();
        notifyObservers(data);
        deleteObservers();
    }

    @Override
    public void nativeAdShowFailed() {
        AdManager.getInstance().runInBackground(() -> {
            AppLog.debug("appso.inad", String.format("AdRequestObservable.nativeAdShowFailed, " +
                    "positionId : %s, showId : %s", entity.position.positionId, entity.position.showId));

            notifyAndReset(null);
        });
    }

    @Override
    public void nativeAdShowSucess(NativeAdInfo.NativeAd nativeAd) {
        AdManager.getInstance().runInBackground(() -> {
            AppLog.debug("appso.inad", String.format("AdRequestObservable.nativeAdShowSucess, " +
                            "positionId : %s, showId : %s, %s",
                    this.entity.position.positionId,
                    this.entity.position.showId,
                    AdInfoFormatter.describeAd(nativeAd)));

            Article article = null;
            if (nativeAd != null) {

                this.entity.bindAd(nativeAd);

                final long aid = this.entity.getArticleId();
                // 根据广告点击链接中的文章id获取对应的article
                if (aid != -1) {
                    try {
                        // A blocking call, made on the executor thread rather than the main
                        // thread. An I/O error is swallowed, and the code then falls through to
                        // the ad-only article below.
                        Response<Article> response = AdManager.getInstance().articleApi.getArticle(aid).execute();
                        if (response.isSuccessful() && response.body() != null) {
                            AppLog.debug("appso.inad", "receive article %s success, positionId : %s, showId : %s",
                                    aid, this.entity.position.positionId, this.entity.position.showId);

                            article = response.body();
                        } else {
                            AppLog.logError("appso.inad", "AdRequestObservable, receive article fail, code : %s, %s",
                                    response.code(), AdInfoFormatter.describeAd(nativeAd));
                        }
                    } catch (IOException ignore) {
                    }

                    if (article != null) {
                        article.setAdEntity(this.entity);
                    }
                }

                if (article == null) {
                    // 用entity填充
                    article = new Article(this.entity);
                }

                // For channel positions the digest is computed here; its value is not used in this
                // method.
                if (ArrayUtil.containsElement(UrlPatterns.channelItems, this.entity.position)) {
                    article.getDigest();
                }
            }

            // A null ad leaves article null, and the collector counts that update without adding
            // an entry.
            notifyAndReset(article);
        });
    }
}
