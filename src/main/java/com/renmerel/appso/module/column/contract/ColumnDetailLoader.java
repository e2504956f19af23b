/*
 * Declares the operation that runs a column detail request and reports the result back to a view.
 */
package com.renmerel.appso.module.column.contract;

import android.content.Context;

import com.renmerel.appso.model.ColumnDetail;

import retrofit2.Call;

public interface ColumnDetailLoader {
    void loadDetail(Call<ColumnDetail> call, Context context, boolean refresh);
}
