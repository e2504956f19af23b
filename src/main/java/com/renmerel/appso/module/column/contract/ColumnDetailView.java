/*
 * Callbacks that a detail loader reports to; each one carries the refresh flag that was passed to
 * the request.
 */
package com.renmerel.appso.module.column.contract;

import com.renmerel.appso.model.ColumnDetail;
import com.renmerel.appso.module.callback.Callback2;

public interface ColumnDetailView extends Callback2<ColumnDetailLoader> {
    void onLoadFailed(int errCode, boolean refresh);
    void showDetail(ColumnDetail columnDetail, boolean refresh);

}
