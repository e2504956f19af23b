/*
 * Callbacks a column list loader reports to; the refresh flag tells a full reload apart from an
 * appended page.
 */
package com.renmerel.appso.module.column.contract;

import com.renmerel.appso.model.Column;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.module.callback.Callback2;

public interface ColumnListView extends Callback2<ColumnListLoader> {

    void showColumns(ListResponse<Column> columns, boolean refresh);

    void onLoadFailed(int errCode, boolean refresh);

}
