/*
 * Hosts the app's main tabbed screen: a ViewPager filled by MainPagerAdapter and kept in step with
 * a TabLayout built from the MainTab values. During creation, initData prepares the API service
 * and ProfilePresenter, schedules one startup flow (login handoff, home guide or version check)
 * and starts notification polling. initView then wires the pager and tabs and loads unread
 * notifications. The version check stores latestVersion, which the StartDownloadEvent handler
 * later reads for the download link. The polling service starts on create and restart and stops on
 * stop and destroy, so it runs only while the screen is visible.
 */
package com.renmerel.appso.activity;

import io.reactivex.functions.Consumer;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmerel.appso.R;
import com.renmerel.appso.adapter.MainPagerAdapter;
import com.renmerel.appso.constant.MainTab;
import com.renmerel.appso.event.AppEvent;
import com.renmerel.appso.event.StartDownloadEvent;
import com.renmerel.appso.model.CheckNewVersion;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.model.Notification;
import com.renmerel.appso.module.guide.ui.AppWallLikeGuideDialog;
import com.renmerel.appso.module.guide.ui.GuideEditProfileDialogFragment;
import com.renmerel.appso.module.guide.ui.GuideHomeDialogFragment;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.search.ui.activity.SearchAppWallActivity;
import com.renmerel.appso.module.setting.ui.dialog.CheckNewVersionDialogFragment;
import com.renmerel.appso.module.setting.ui.dialog.StrongUpdateDialogFragment;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.AppsoCallback;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.service.ApkDownloadService;
import com.renmerel.appso.service.BindDeviceTokenService;
import com.renmerel.appso.service.PullingNotificationService;
import com.renmerel.appso.util.ActivityTracker;
import com.renmerel.appso.util.AppInfoUtil;
import com.renmerel.appso.util.AppPreferences;
import com.renmerel.appso.util.NotificationHelper;
import com.renmerel.appso.util.SubmitAppHelper;
import com.renmerel.appso.widget.tab.TabPageChangeListener;
import com.renmerel.appso.widget.tab.ViewPagerTabListener;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.btn_publish)
    RelativeLayout btnPublish;
    /**
     * Created in initData by NetworkClient and used for the unread-notification request.
     */
    private ApiService apiService;
    /**
     * Tells whether the app-wall-like guide is still due. It is read from preferences and set to
     * false once the guide shows on page 1.
     */
    private boolean isFirstTimeEnter;
    /**
     * Supplies the guide flags, the login state and the version-check request.
     */
    private ProfilePresenter guideRepository;
    /**
     * Set by the startup version check; it stays null until a check returns at least one entry.
     */
    private CheckNewVersion latestVersion;
    /**
     * Time of the last back press that showed the exit toast; the start value of 0 makes the first
     * press always show it.
     */
    private long lastBackPressedTime = 0;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    /**
     * Picks one startup flow. Each flow is delayed and first checks that this activity is still
     * the top resumed one. A WECHAT or WEIBO login extra forwards to LoginActivity after 200 ms;
     * otherwise a first home visit shows the home guide after 1 s; otherwise the version check
     * runs after 5 s. The early returns keep the flows exclusive.
     */
    private void showStartupDialogs() {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            String loginPlatform = extra.getString("INTENT_ARG_LOGIN");
            if ("WECHAT".equals(loginPlatform) || "WEIBO".equals(loginPlatform)) {
                getWindow().getDecorView().postDelayed(() -> {
                    if (ActivityTracker.getInstance().isTopResumed(this)) {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("INTENT_ARG_LOGIN", loginPlatform);
                        startActivity(intent);
                    }
                }, 200);
                return;
            }
        }
        if (guideRepository.isFirstTimeEnterHome()) {
            getWindow().getDecorView().postDelayed(() -> {
                if (ActivityTracker.getInstance().isTopResumed(this)) {
                    GuideHomeDialogFragment guideHomeDialogFragment = new GuideHomeDialogFragment();
                    guideHomeDialogFragment.show(MainActivity.this.getSupportFragmentManager(), "guide");
                    // The flag is marked only after the dialog shows, so if the activity was not
                    // on top, the guide is tried again on the next launch.
                    guideRepository.markHomeEntered();
                }
            }, 1000);
            return;
        } else {
            getWindow().getDecorView().postDelayed(() -> {
                // The request runs on the io scheduler and its result is handled on the main
                // thread, because the handler shows dialogs.
                guideRepository.checkNewVersion("android", AppInfoUtil.getVersionName())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((Consumer<ListResponse<CheckNewVersion>>) check -> {
                    // Only the first entry is used; a null or empty list shows nothing.
                    if (check.getData() != null && check.getData().size() >= 1) {
                        latestVersion = check.getData().get(0);
                        // The dialog is shown if either the version or the description is
                        // non-empty and this activity is still on top when the response arrives.
                        if ((!TextUtils.isEmpty(latestVersion.getVersion())
                                || !TextUtils.isEmpty(latestVersion.getDescription()))
                            && ActivityTracker.getInstance().isTopResumed(this)) {
                            // The type "general" gets the ordinary update dialog, and any other
                            // type gets StrongUpdateDialogFragment. Both get the same version and
                            // description arguments and the tag "update".
                            if (latestVersion.getNotificationType().equals("general")) {
                                CheckNewVersionDialogFragment dialog = new CheckNewVersionDialogFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("key_app_new_version_code", latestVersion.getVersion());
                                bundle.putString("key_app_new_version_description", latestVersion.getDescription());
                                dialog.setArguments(bundle);
                                dialog.show(MainActivity.this.getSupportFragmentManager(), "update");
                            } else {
                                StrongUpdateDialogFragment strongDialog = new StrongUpdateDialogFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("key_app_new_version_code", latestVersion.getVersion());
                                bundle.putString("key_app_new_version_description", latestVersion.getDescription());
                                strongDialog.setArguments(bundle);
                                strongDialog.show(MainActivity.this.getSupportFragmentManager(), "update");
                            }
                        }
                    }
                }, error -> { });
            }, 5000);
        }
    }

    /**
     * Saves a flag that is true when the server returns at least one notification: a list of 2
     * stores true, and an empty list stores false.
     */
    private void loadUnreadNotifications() {
        apiService.getNotifications().enqueue(new AppsoCallback<ListResponse<Notification>>(this, false) {
            @Override
            public void onSuccess(ListResponse<Notification> response) {
                super.onSuccess(response);
                AppPreferences.getInstance().put("has_unread_notification", response.getData().size() > 0);
            }
        });
    }

    /**
     * This method and stopNotificationService check the same preference, so neither touches the
     * service while Greenify is off.
     */
    private void startNotificationService() {
        if (AppPreferences.getInstance().isGreenifyEnabled()) {
            startService(new Intent(this, PullingNotificationService.class));
        }
    }

    private void stopNotificationService() {
        if (AppPreferences.getInstance().isGreenifyEnabled()) {
            stopService(new Intent(this, PullingNotificationService.class));
        }
    }

    @Override
    protected void initData() {
        apiService = NetworkClient.createService(ApiService.class);
        // Defaults to true when the key is absent, so a fresh install gets the guide.
        isFirstTimeEnter = AppPreferences.getInstance().get("is_first_time_enter_app_wall_like", true);
        guideRepository = new ProfilePresenter();
        // Runs before the layout is set; each flow is posted to the decor view with a delay, so
        // its dialogs appear after the screen is built.
        showStartupDialogs();
        startNotificationService();
    }

    @Override
    protected void initView() {
        // Turns off the swipe-back gesture set up in BaseActivity, so the main screen cannot be
        // swiped away.
        com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        startService(new Intent(this, BindDeviceTokenService.class));
        // Registration happens here rather than through isEventBusEnabled; a sticky AppEvent
        // posted earlier is delivered during this call.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new TabPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 1 and 3 are pager indexes. The guide flag is saved as false, so this
                // guide shows once per install.
                if (isFirstTimeEnter && position == 1) {
                    AppWallLikeGuideDialog dialog = new AppWallLikeGuideDialog();
                    dialog.show(MainActivity.this.getSupportFragmentManager(), "guide");
                    isFirstTimeEnter = false;
                    AppPreferences.getInstance().put("is_first_time_enter_app_wall_like", isFirstTimeEnter);
                }
                // Shown only to logged-in users; markEditMineProfileSeen keeps it from showing
                // again.
                if (guideRepository.isLoggedIn() && guideRepository.isFirstTimeEditMineProfile() && position == 3) {
                    GuideEditProfileDialogFragment dialog = new GuideEditProfileDialogFragment();
                    dialog.show(MainActivity.this.getSupportFragmentManager(), "guide");
                    guideRepository.markEditMineProfileSeen();
                }
            }
        });
        // Adds one icon-only tab per MainTab value, in declaration order.
        for (MainTab tab : MainTab.values()) {
            tabLayout.addTab(tabLayout.newTab().setIcon(tab.iconRes));
        }
        tabLayout.addOnTabSelectedListener(new ViewPagerTabListener(viewPager));
        loadUnreadNotifications();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. After a toast recorded at 10000 ms, a press at 11500
        // (gap 1500) closes the activity, while a press at 12500 (gap 2500) shows the toast again
        // and records 12500.
        if (System.currentTimeMillis() - lastBackPressedTime > 2000) {
            Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
            lastBackPressedTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_publish:
                // Logs the publish tap to analytics before opening the search screen with an
                // upward slide-in animation.
                sessionManager.sendEvent("tabbar", "app_submit");
                startActivity(new Intent(MainActivity.this, SearchAppWallActivity.class));
                overridePendingTransition(R.anim.up_in, R.anim.empty);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        stopNotificationService();
    }

    /**
     * Starts ApkDownloadService with the download link of the version found by the startup check.
     * It is delivered on the main thread because it shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StartDownloadEvent event) {
        Toast.makeText(this, R.string.start_download, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, ApkDownloadService.class);
        intent.putExtra("download_url", latestVersion.getDownloadLink());
        intent.putExtra("key_app_name", "新版本");
        startService(intent);
    }

    /**
     * Sticky delivery lets an AppEvent posted before this activity registered still arrive.
     * Removing the event at once means it is handled only once and is not delivered again on a
     * later registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 0)
    public void onEvent(AppEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);
        // The empty anonymous callback only fills the helper's parameter.
        SubmitAppHelper.submitAppWall(this, event, new SubmitAppHelper.ShareCallback() {
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the polling service that onStop stopped, when the user returns.
        startNotificationService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the main screen comes back to the front, not only at creation.
        NotificationHelper.getInstance().cancelRecorded();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopNotificationService();
    }
}
