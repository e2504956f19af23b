/*
 * Keyword search that runs blocking, through one lazily created instance that holds the search
 * Retrofit service. query sends the keyword, page and type, reads the whole reply body and parses
 * it as JSON. Any HTTP, I/O or JSON failure reaches the caller as AlgoliaException, so callers
 * handle one exception type. The call blocks, so it must not run on the main thread.
 */
package com.renmerel.appso.network;

import com.algolia.search.saas.AlgoliaException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Keyword search of the server's search index, blocking. type 0 searches articles, 1 app walls,
 * 2 columns. The answer holds the matches under "hits", pages counted from 0.
 */
public class BmobAppQuery {

    interface SearchService {
        @GET("api/v5/appso/search/")
        Call<ResponseBody> search(@Query("query") String keyword, @Query("page") int page,
                                  @Query("type") int type);
    }

    private static BmobAppQuery instance;

    private SearchService service;

    private BmobAppQuery() {
        service = NetworkClient.createService(SearchService.class);
    }

    /**
     * synchronized so threads racing on the first call still share one instance.
     */
    public static synchronized BmobAppQuery getInstance() {
        if (instance == null) {
            instance = new BmobAppQuery();
        }
        return instance;
    }

    public JSONObject query(String keyword, int page, int type) throws AlgoliaException {
        try {
            Response<ResponseBody> response = service.search(keyword, page, type).execute();
            // A non-2xx reply or a missing body becomes an AlgoliaException carrying the HTTP
            // code.
            if (!response.isSuccessful() || response.body() == null) {
                throw new AlgoliaException("search failed, http code " + response.code(), response.code());
            }
            // string() reads the whole body at once; a body that is not a JSON object throws
            // JSONException, which the catch below wraps.
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            // Only IOException and JSONException are wrapped here; the AlgoliaException thrown
            // above is not of those types and passes through unchanged.
            throw new AlgoliaException(e.getMessage(), e);
        }
    }
}
