/*
 * Shows the number of app walls in the user's collection and counts it down as entries are
 * removed. The start value comes from the intent extra "key_collection_app_walls_count",
 * defaulting to 0. Each IdPair event posted to EventBus lowers the shown count by one on the main
 * thread. Registration happens in initView and is undone in onDestroy.
 */
package com.renmerel.appso.module.appwall.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.module.appwall.model.IdPair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 我的收藏里的App Wall列表。
 */


public class AppWallListActivity extends BaseActivity {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IdPair idPair) {
        // Pre-decrement, so the new value is the one shown. For example, 3 becomes 2 and the title
        // is formatted with 2.
        updateCountText(--appWallCount);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down, so no IdPair event reaches a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private TextView appWallCountTv;
    private int appWallCount;

    @Override
    protected void initData() {

    }

    /**
     * Keeps the field and the displayed text in step. The next decrement in onEvent then starts
     * from the value just shown.
     */
    private void updateCountText(int appWallCount) {
        this.appWallCount = appWallCount;
        appWallCountTv.setText(String.format(getResources().getString(R.string.app_wall_list_count_title),
                appWallCount));
    }

    @Override
    protected void initView() {
        // 处理所有删除操作。
        EventBus.getDefault().register(this);
        // Must run before the findViewById calls below, which return null until the layout is set.
        setContentView(R.layout.activity_app_wall_list);
        findViewById(R.id.back_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appWallCountTv = (TextView) findViewById(R.id.app_wall_count_tv);
        // Writes the initial count through updateCountText, so the title is formatted even when
        // the extra is absent and the count is 0.
        updateCountText(getIntent().getIntExtra("key_collection_app_walls_count", 0));
    }
}
