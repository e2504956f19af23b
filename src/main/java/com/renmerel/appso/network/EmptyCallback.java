/*
 * Retrofit callback whose two methods do nothing, so an enqueued call's reply and any failure are
 * dropped without a toast or event.
 */
package com.renmerel.appso.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * For calls whose reply nobody reads.
 */
public class EmptyCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }
}
