/*
 * Displays a formatted count of app walls, seeded from the launching intent's
 * key_collection_app_walls_count extra and lowered by one in onEvent for each AppWallDeletedEvent
 * it receives on the main thread.
 */
package com.renmerel.appso.activity;

import android.view.View;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.event.AppWallDeletedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppWallListActivity extends BaseActivity {

    private TextView countView;

    /**
     * Last count shown; onEvent subtracts from it, so it should change only through showCount to
     * keep this field and the title text in step.
     */
    private int count;

    private void showCount(int count) {
        this.count = count;
        countView.setText(
                String.format(
                        getResources().getString(
                                R.string.app_wall_list_count_title
                        ), count
                )
        );
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().a(this);
        super.initViews();
        setContentView(R.layout.activity_app_wall_list);
        findViewById(R.id.back_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );

        countView = (TextView) findViewById(R.id.app_wall_count_tv);
        // A missing extra yields 0, so the title then starts at zero.
        showCount(getIntent().getIntExtra("key_collection_app_walls_count", 0));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().b(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppWallDeletedEvent event) {
        showCount(count - 1);
    }
}
