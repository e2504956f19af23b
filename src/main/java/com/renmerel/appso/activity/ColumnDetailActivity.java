/*
 * Shows a column page with a toolbar whose title is set to the column string resource; back and
 * toolbar clicks go to listener classes constructed with this activity.
 */
package com.renmerel.appso.activity;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.renmerel.appso.R;

/**
 * description: 展示栏目详情的页面
 */
public class ColumnDetailActivity extends AppSoActivity {

    /**
     * Starts at 0 and is not set by this class.
     */
    long columnId = 0;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_column_detail);

        findViewById(R.id.back_ll).setOnClickListener(new ColumnBackClickListener(this));
        ((Toolbar) findViewById(R.id.toolbar)).setOnClickListener(new ColumnToolbarClickListener(this));
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.column);
    }
}
