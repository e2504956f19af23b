/*
 * Connects an AppWallView to network requests. The constructor hands the presenter to the view
 * through onResult, and load enqueues the given Retrofit call. The AppsoCallback subclass runs the
 * base handling first, then passes the result or error code on to the view, echoing the
 * isFirstLoading flag.
 */
package com.renmerel.appso.module.appwall.contract.impl;

import android.content.Context;

import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.module.appwall.contract.AppWallLoader;
import com.renmerel.appso.module.appwall.contract.AppWallView;
import com.renmerel.appso.network.AppsoCallback;

import retrofit2.Call;

public class AppWallPresenter implements AppWallLoader {
  private AppWallView view;

  public AppWallPresenter(AppWallView view) {
    this.view = view;
    // The view field is assigned before this call, so the view gets a presenter that is ready to
    // deliver results.
    view.onResult(this);
  }

  @Override
  public void load(Call<ListResponse<AppWallCollection>> call, Context context,
      final boolean isFirstLoading) {
    // enqueue runs the request asynchronously; isFirstLoading is final so the anonymous callback
    // can capture it.
    call.enqueue(new AppsoCallback<ListResponse<AppWallCollection>>(context){
      @Override
      public void onError(int errorCode) {
        super.onError(errorCode);
        view.showError(errorCode, isFirstLoading);
      }

      @Override
      public void onSuccess(ListResponse<AppWallCollection> listResponse) {
        super.onSuccess(listResponse);
        view.showCollections(listResponse, isFirstLoading);
      }
    });
  }
}
