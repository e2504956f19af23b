/*
 * Wraps one Retrofit search call made by NetworkClient.createService, so each search carries the
 * saved token and goes to the configured server; one lazily made shared instance holds the
 * service.
 */
package com.renmerel.appso.network;

import com.renmerel.appso.model.WandoujiaAppSearchResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Searches apps of the app market by keyword, 20 a page from the given offset.
 */
public class WandoujiaApi {

    interface SearchService {
        /**
         * Retrofit URL-encodes the keyword into the path; start is the index of the first result
         * and max the page size.
         */
        @GET("wandoujia/v1/search/{keyword}")
        Call<WandoujiaAppSearchResponse> searchApps(@Path("keyword") String keyword, @Query("start") int start,
                                                    @Query("max") int max);
    }

    private static WandoujiaApi instance;

    private SearchService service;

    private WandoujiaApi() {
        service = NetworkClient.createService(SearchService.class);
    }

    public static synchronized WandoujiaApi getInstance() {
        if (instance == null) {
            instance = new WandoujiaApi();
        }
        return instance;
    }

    public Call<WandoujiaAppSearchResponse> searchApps(String keyword, int offset) {
        // Offset counts results, not pages: offset 40 asks for results 40 to 59.
        return service.searchApps(keyword, offset, 20);
    }
}
