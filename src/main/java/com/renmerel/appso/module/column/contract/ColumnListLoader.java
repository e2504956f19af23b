/*
 * Declares the operation that runs a request for a page of columns and reports the result back.
 */
package com.renmerel.appso.module.column.contract;

import android.content.Context;

import com.renmerel.appso.model.Column;
import com.renmerel.appso.model.ListResponse;

import retrofit2.Call;

public interface ColumnListLoader {
    void loadColumns(Call<ListResponse<Column>> call, Context context, boolean refresh);
}
