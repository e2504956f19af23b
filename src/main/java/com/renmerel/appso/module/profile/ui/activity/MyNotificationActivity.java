/*
 * Notification screen: it reports a screen view, plus an extra analytics event when opened from
 * the top bar, and clears recorded notifications on every resume. Two toolbar taps less than 300
 * ms apart post a StringValue carrying MyNotificationFragment's class name.
 */
package com.renmerel.appso.module.profile.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseToolbarActivity;
import com.renmerel.appso.event.StringValue;
import com.renmerel.appso.module.profile.ui.fragment.MyNotificationFragment;
import com.renmerel.appso.util.NotificationHelper;

import org.greenrobot.eventbus.EventBus;

public class MyNotificationActivity extends BaseToolbarActivity {
  /**
   * Time of the last toolbar tap in milliseconds; starting at 0 means the first tap can never
   * count as a double tap.
   */
  private long lastClickTime = 0L;

  @Override protected int getLayoutId() {
    return R.layout.activity_my_notification;
  }

  @Override protected void initData() {
  }

  @Override protected void initView() {
    super.initView();
    RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.toolbar_rl);
    titleRl.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // a double tap on the toolbar notifies the notification list
        if (System.currentTimeMillis() - lastClickTime < 300) {
          EventBus.getDefault().post(new StringValue(MyNotificationFragment.class.getName()));
        }
        lastClickTime = System.currentTimeMillis();
      }
    });

    sessionManager.setScreenName("Notification_page");
    sessionManager.sendScreenView();
    // The extra defaults to 0 when absent, and only the value 1 sends the top-bar event.
    int enterFromTopBar = getIntent().getIntExtra("enter_notification_from_top_bar", 0);
    if (enterFromTopBar == 1) {
      sessionManager.sendEvent("topbar", "Notification_click");
    }
  }

  @Override protected int getTitleRes() {
    return R.string.notification_title;
  }

  @Override protected void onResume() {
    super.onResume();
    // Runs on every resume, including a return from another screen.
    NotificationHelper.getInstance().cancelRecorded();
  }
}
