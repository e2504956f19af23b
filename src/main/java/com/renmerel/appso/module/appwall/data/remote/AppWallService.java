/*
 * Network source of an app's related articles. The Retrofit call runs blocking inside
 * Observable.create, so the request starts on whatever thread subscribes, once for each
 * subscription. A usable reply is emitted once and then completes, and exceptions become onError.
 */
package com.renmerel.appso.module.appwall.data.remote;

import android.content.Context;

import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.model.RelatedArticle;
import com.renmerel.appso.module.appwall.data.AppWallDataSource;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.Response;

public class AppWallService implements AppWallDataSource {

    private ApiService apiService;

    /**
     * The context argument is not read; the service comes from NetworkClient alone.
     */
    public AppWallService(Context context) {
        apiService = NetworkClient.createService(ApiService.class);
    }

    /**
     * A failed reply or a missing list completes without items.
     */
    @Override
    public Observable<List<RelatedArticle>> getRelatedArticles(long appId) {
        return Observable.create(e -> {
            try {
                // execute() blocks the subscribing thread until the reply arrives, so subscribers
                // must subscribe off the main thread.
                Response<ListResponse<RelatedArticle>> response = apiService.getRelatedArticles(appId).execute();
                if (response.isSuccessful() && response.body() != null
                        && response.body().getData() != null) {
                    e.onNext(response.body().getData());
                }
                // Reached after a non-2xx reply too, so a server error looks to subscribers like
                // an empty completion, not an error.
                e.onComplete();
            } catch (Exception ex) {
                // Network and conversion exceptions from execute() end the stream with onError.
                e.onError(ex);
            }
        });
    }
}
