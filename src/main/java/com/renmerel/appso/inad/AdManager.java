/*
 * Singleton entry point for the ad SDK. Opening and home screen ads go straight to the SDK. List
 * ads fan out one request per configured position. Each position is answered through an
 * AdRequestObservable that reports to a shared AdResultCollector, and the collector hands the
 * sorted articles back on the main thread. The single article-page ad is handled inline.
 * Observables and the collector reach back through getInstance for the executor, the main-thread
 * handler and the article API.
 */
package com.renmerel.appso.inad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.constant.UrlPatterns;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.Assert;
import com.evtatia.advertising.AdsManager;
import com.evtatia.advertising.NativeAdInfo;
import com.evtatia.advertising.OnAdEventListener;
import com.evtatia.advertising.OnNativeAdEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdManager {

    private static AdManager instance;

    /**
     * Posts to the main looper; AdResultCollector uses it through runOnMainThread to deliver
     * results.
     */
    private Handler handler;

    /**
     * Cached pool used for the list fan-out and for the observables' blocking article fetches, so
     * those network calls run off the main thread.
     */
    private ExecutorService executor;

    /**
     * Package-private so AdRequestObservable can fetch articles synchronously with it.
     */
    ApiService articleApi;

    private AdManager() {
        this.handler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newCachedThreadPool();

        this.articleApi = NetworkClient.createService(ApiService.class);
    }

    public final static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }


    public void showOpeningScreen(Activity activity, ViewGroup containerView, OnAdEventListener listener) {
        showOpeningAd(activity, "YOUR_OPENING_POSITION_ID", containerView, listener);
    }

    public void showHomeScreen(Activity activity, ViewGroup containerView, OnAdEventListener listener) {
        showOpeningAd(activity, "YOUR_HOME_POSITION_ID", containerView, listener);
    }


    /**
     * Logs through android.util.Log directly, after wrapping the exception in AdException with its
     * fixed message.
     */
    private static void logError(Exception e) {
        e = new AdException(e);
        Log.e("appso.inad", e.getMessage(), e);
    }

    /**
     * Asks the SDK for one ad at this position, and the observable passed as listener turns the
     * SDK answer into one update of the collector. If this call throws, the error is only logged
     * and the collector never gets an update for this position, so the collector keeps waiting and
     * the list callback does not run.
     */
    void loadPrimaryAd(final AdPosition position, AdResultCollector collector) {
        try {
            new NativeAdInfo().getNativeAdInfo(ApplicationHolder.getApplication(),
                    750, 710, 4, position.positionId, "YOUR_INAD_APP_ID",
                    position.showId, "", new AdRequestObservable(position, collector));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Runs on the executor. The collector is sized to the number of channel positions, so the
     * callback fires once every position has reported, whether it succeeded or failed. For
     * example, with three positions and one failed ad, the callback receives two articles.
     */
    public void loadPrimaryArticles(ArticleListCallback callback) {
        Assert.assertNonNull(callback);

        executor.submit(() -> {
            final AdResultCollector collector = new AdResultCollector(UrlPatterns.channelItems.length, callback);

            for (AdPosition position : UrlPatterns.channelItems) {
                loadPrimaryAd(position, collector);
            }
        });
    }

    public void loadArticleAd(ArticleCallback callback) {
        Assert.assertNonNull(callback);

        try {
            new NativeAdInfo().getNativeAdInfo(ApplicationHolder.getApplication(),
                    670, 260, 4, "YOUR_ARTICLE_POSITION_ID",
                    "YOUR_INAD_APP_ID", "", "", new OnNativeAdEventListener() {
                        @Override
                        public void nativeAdShowFailed() {
                            AppLog.debug("appso.inad", String.format("nativeAdShowFailed, positionId : %s, " +
                                    "showId : %s", "YOUR_ARTICLE_POSITION_ID", ""));
                        }


                        @Override
                        public void nativeAdShowSucess(NativeAdInfo.NativeAd nativeAd) {
                            AppLog.debug("appso.inad", "nativeAdShowSucess, positionId:%s, showId:%s, %s",
                                    "YOUR_ARTICLE_POSITION_ID", "", AdInfoFormatter.describeAd(nativeAd));

                            // An ad without an image is dropped here and the callback is not
                            // called. The failure callback above only logs, so it also leaves the
                            // callback uncalled.
                            if (nativeAd == null || TextUtils.isEmpty(nativeAd.getImageLink())) {
                                return;
                            }

                            final AdEntity item = new AdEntity(nativeAd);
                            // 根据广告点击链接中的文章id获取对应的article
                            final long aid = item.getArticleId();
                            // -1 means the click link is not an article link or its id does not
                            // parse, so the ad alone is wrapped as an article.
                            if (aid == -1) {
                                callback.onArticle(new Article(item));
                                return;
                            }

                            // Fetches the linked article asynchronously. On success the article
                            // carries the ad entity. On an error response or a network failure the
                            // caller gets an ad-only article instead, so each fetch ends in
                            // exactly one callback.
                            articleApi.getArticle(aid).enqueue(new Callback<Article>() {
                                @Override
                                public void onResponse(Call<Article> call, Response<Article> response) {
                                    Article article;
                                    if (response.isSuccessful() && response.body() != null) {
                                        AppLog.debug("appso.inad", "nativeAdShowSucess, articleId : %s, positionId : %s, showId : %s",
                                                aid, "YOUR_ARTICLE_POSITION_ID", "");

                                        response.body().setAdEntity(item);
                                        article = response.body();
                                    } else {
                                        AppLog.logError("appso.inad", "receiveArticleAd, receive article fail, " +
                                                "code : %s, %s", response.code(), AdInfoFormatter.describeAd(nativeAd));

                                        article = new Article(item);
                                    }

                                    callback.onArticle(article);
                                }

                                @Override
                                public void onFailure(Call<Article> call, Throwable t) {
                                    callback.onArticle(new Article(item));
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Same as loadPrimaryAd, but with the numeric arguments used by loadArticleAd.
     */
    void loadSecondaryAd(final AdPosition position, AdResultCollector collector) {
        try {
            new NativeAdInfo().getNativeAdInfo(ApplicationHolder.getApplication(),
                    670, 260, 4, position.positionId, "YOUR_INAD_APP_ID",
                    position.showId, "", new AdRequestObservable(position, collector));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Same fan-out as loadPrimaryArticles, over the menu positions.
     */
    public void loadSecondaryArticles(ArticleListCallback callback) {
        Assert.assertNonNull(callback);

        executor.submit(() -> {
            final AdResultCollector collector = new AdResultCollector(UrlPatterns.menuItems.length, callback);

            for (AdPosition position : UrlPatterns.menuItems) {
                loadSecondaryAd(position, collector);
            }
        });
    }

    void runInBackground(Runnable runnable) {
        executor.submit(runnable);
    }

    void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }


    /**
     * Checks all four arguments for null before passing them to the SDK.
     */
    private void showOpeningAd(Activity activity, String positionId, ViewGroup containerView, OnAdEventListener listener) {
        Assert.assertNonNull(activity);
        Assert.assertNonNull(containerView);
        Assert.assertNonNull(listener);
        Assert.assertNonNull(positionId);

        AdsManager.showOpeningScreenAds(activity, containerView, false, positionId, "YOUR_INAD_APP_ID", "", "", listener);
    }
}
