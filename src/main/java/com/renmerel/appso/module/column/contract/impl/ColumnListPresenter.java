/*
 * Runs a column list request and forwards its outcome to the view. Construction hands the
 * presenter to the view through onResult. Each response goes back to showColumns, or its error
 * code to onLoadFailed, with the caller's refresh flag unchanged.
 */
package com.renmerel.appso.module.column.contract.impl;

import android.content.Context;

import com.renmerel.appso.model.Column;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.module.column.contract.ColumnListLoader;
import com.renmerel.appso.module.column.contract.ColumnListView;
import com.renmerel.appso.network.AppsoCallback;

import retrofit2.Call;

public class ColumnListPresenter implements ColumnListLoader {

    private ColumnListView view;

    public ColumnListPresenter(ColumnListView view) {
        this.view = view;
        // The view receives its loader during construction, so a view can build this presenter and
        // keep no other reference to it.
        this.view.onResult(this);

    }

    @Override public void loadColumns(Call<ListResponse<Column>> call, Context context, boolean refresh) {
        // The call is enqueued asynchronously. The AppsoCallback superclass hooks are called
        // before the view is told about the result.
        call.enqueue(new AppsoCallback<ListResponse<Column>>(context) {
            @Override public void onError(int errCode) {
                super.onError(errCode);
                view.onLoadFailed(errCode, refresh);
            }

            @Override public void onSuccess(ListResponse<Column> columnListResponse) {
                super.onSuccess(columnListResponse);
                view.showColumns(columnListResponse, refresh);
            }
        });
    }
}
