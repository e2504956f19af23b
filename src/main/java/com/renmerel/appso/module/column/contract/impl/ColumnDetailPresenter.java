/*
 * Runs a column detail request and forwards its outcome to the view. The constructor hands the
 * presenter to the view through onResult. Each enqueued callback sends either an error code or the
 * parsed detail back with the caller's refresh flag.
 */
package com.renmerel.appso.module.column.contract.impl;

import android.content.Context;

import com.renmerel.appso.model.ColumnDetail;
import com.renmerel.appso.module.column.contract.ColumnDetailLoader;
import com.renmerel.appso.module.column.contract.ColumnDetailView;
import com.renmerel.appso.network.AppsoCallback;

import retrofit2.Call;

public class ColumnDetailPresenter implements ColumnDetailLoader {

    private ColumnDetailView view;

    public ColumnDetailPresenter(ColumnDetailView view) {
        this.view = view;
        // The view gets its loader here, so the view's onResult must be ready to store it while
        // this constructor is still running.
        this.view.onResult(this);
    }

    @Override public void loadDetail(Call<ColumnDetail> call, Context context, boolean refresh) {
        // The request runs asynchronously, so loadDetail returns before either view callback
        // fires. The superclass hook runs before the view is told.
        call.enqueue(new AppsoCallback<ColumnDetail>(context) {
            @Override public void onError(int errCode) {
                super.onError(errCode);
                view.onLoadFailed(errCode, refresh);
            }

            @Override public void onSuccess(ColumnDetail columnDetail) {
                super.onSuccess(columnDetail);
                view.showDetail(columnDetail, refresh);
            }
        });
    }
}
