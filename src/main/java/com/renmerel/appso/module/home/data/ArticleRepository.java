/*
 * Wraps the ApiService calls for the home feed and the banner strip as RxJava Observables. Each
 * method runs its Retrofit call with execute() inside Observable.create, so the request blocks
 * whatever thread the subscriber picks. It emits at most one value before completing, and a thrown
 * exception becomes onError instead.
 */
package com.renmerel.appso.module.home.data;

import io.reactivex.Observable;

import com.renmerel.appso.model.Article;
import com.renmerel.appso.model.BannerResponse;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

public class ArticleRepository {

    private ApiService articleService;

    public ArticleRepository() {
        articleService = NetworkClient.createService(ApiService.class);
    }

    public Observable<ListResponse<Article>> loadArticles(String url) {

        return Observable.create(emitter -> {

            try {
                Response<ListResponse<Article>> response = articleService.getArticles(url).execute();
                // A non-success status or a null body skips emitter.onNext and goes straight to onComplete.
                // Only a thrown exception takes the catch path.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    emitter.onNext(response.body());
                }
                emitter.onComplete();

            } catch (Exception e) {
                emitter.onError(e);
            }

        });

    }

    /**
     * Emits banner articles only when the response succeeded with a non-null body and data list;
     * any other outcome completes with no value. The count argument goes to the API, and the
     * result is also passed through ListUtil.truncateTo with 6.
     */
    public Observable<List<Article>> loadBanners(int count, String platform) {

        return Observable.create(emitter -> {

            try {
                Response<ListResponse<BannerResponse>> response = articleService.getBanners(count, platform).execute();
                if (response != null && response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    List<BannerResponse> banners = response.body().getData();

                    // Sorts the response body's own list in place, by BannerResponse's natural
                    // ordering, before the entries are mapped to articles.
                    Collections.sort(banners);

                    List<Article> articles = new ArrayList<Article>(banners.size());
                    // Banners whose getArticle() is null are skipped, so the emitted list can be
                    // shorter than the response.
                    for (BannerResponse current : banners) {
                        Article article = current.getArticle();
                        if (article != null) {
                            articles.add(article);
                        }
                    }

                    ListUtil.truncateTo(articles, 6);

                    emitter.onNext(articles);
                }
                emitter.onComplete();

            } catch (Exception e) {
                emitter.onError(e);
            }

        });

    }

}
