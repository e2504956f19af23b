/*
 * Settings screen that shows the cache size and app version and handles taps on its rows: sharing,
 * feedback, cache clearing, logout and notification settings. On exit it switches the app between
 * push and polling notifications. initData builds the service objects that initView and the click
 * handlers then use, so it must run first. A hidden-content mode runs through EventBus: seven
 * quick taps on the version label post IntHolder(0), onEvent slides the content off screen, and
 * back or exitSettings slides it back before the activity can finish. The greenify preference,
 * read in setupGreenifyOption and exitSettings, decides which notification components stay
 * enabled.
 */
package com.renmerel.appso.module.setting.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVBroadcastReceiver;
import com.avos.avoscloud.AVHwPushMessageReceiver;
import com.avos.avoscloud.AVMiPushMessageReceiver;
import com.avos.avoscloud.PushService;
import com.huawei.android.pushagent.PushBootReceiver;
import com.huawei.android.pushagent.PushEventReceiver;
import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseToolbarActivity;
import com.renmerel.appso.event.IntHolder;
import com.renmerel.appso.module.analytics.AnalyticsTracker;
import com.renmerel.appso.module.profile.contract.ProfileContract;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.setting.api.SettingService;
import com.renmerel.appso.module.setting.api.impl.SettingServiceImpl;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.module.setting.ui.dialog.ConfirmLogoutDialogFragment;
import com.renmerel.appso.module.setting.ui.dialog.ShareDialogFragment;
import com.renmerel.appso.service.PullingNotificationService;
import com.renmerel.appso.util.AppInfoUtil;
import com.renmerel.appso.util.AppPreferences;
import com.renmerel.appso.util.Navigator;
import com.renmerel.appso.util.WeiboShareFactory;
import com.renmerel.appso.util.WeiboShareListener;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.xiaomi.mipush.sdk.MessageHandleService;
import com.xiaomi.mipush.sdk.PushMessageHandler;
import com.xiaomi.push.service.XMJobService;
import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;
import com.xiaomi.push.service.receivers.PingReceiver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseToolbarActivity implements View.OnClickListener {

    private final String TAG = SettingActivity.class.getSimpleName();
    @BindView(R.id.toolbar_title_tv)
    TextView toolbarTitleTv;
    @BindView(R.id.clear_cache_subtitle_tv)
    TextView clearCacheTv;
    @BindView(R.id.version_tv)
    TextView versionTv;
    @BindView(R.id.logout)
    RelativeLayout logout;

    @BindView(R.id.greenify_sw)
    SwitchCompat mGreenifySw;
    @BindView(R.id.greenify_ll)
    View mGreenifyOption;

    @BindView(R.id.setting_content)
    View mSettingContent;

    /**
     * Created in initData; the cache size lookup, the share actions, the suggestion URL and cache
     * clearing all go through it.
     */
    SettingService settingRepository;

    /**
     * Only its isLoggedIn answer is used here, to show the logout row and to pick between the
     * notification settings screen and the login screen.
     */
    ProfileContract accountManager;

    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;

    private int screenHeight;
    /**
     * Set at the start of either animation rather than at its end, so a back press mid-slide
     * already takes the matching branch in exitSettings.
     */
    private boolean isContentHidden;

    /**
     * Created in initData and used again in onNewIntent to deliver the share result.
     */
    private WbShareHandler weiboShareHandler;

    /**
     * Callbacks from ShareDialogFragment; the Rx-based actions register their disposables through
     * addDisposable.
     */
    private ShareDialogFragment.ShareListener shareListener = new ShareDialogFragment.ShareListener() {
        @Override
        public void shareWeibo() {
            // Builds the share message on the io scheduler, then hands it to the handler on the
            // main thread; a failure is only logged.
            SettingActivity.this.addDisposable(SettingActivity.this.settingRepository.createShareMessage()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(message -> SettingActivity.this.weiboShareHandler.shareMessage(message, false),
                            throwable -> Log.w(TAG, "Weibo share message failed", throwable)));
        }

        @Override
        public void shareWeixin() {
            SettingActivity.this.addDisposable(SettingActivity.this.settingRepository.shareToWeixinSession());
        }

        @Override
        public void shareMoment() {
            SettingActivity.this.addDisposable(SettingActivity.this.settingRepository.shareToWeixinTimeline());
        }

        @Override
        public void shareMore() {
            SettingActivity.this.settingRepository.shareText();
        }
    };

    /**
     * Turns off swipe-back for the current page; initData calls it on every launch, whatever the
     * intent action.
     */
    private void disableTint() {
        com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
    }

    /**
     * Builds the two 250 ms slides for the content view: hiding moves translationY to the screen
     * height in pixels, so on a 1920-pixel-tall display the content ends 1920 px down, fully below
     * the screen, and showing moves it back to 0.
     */
    private void setupAnimators() {
        isContentHidden = false;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        hideAnimator = ObjectAnimator.ofFloat(mSettingContent, "translationY", screenHeight).setDuration(250);
        showAnimator = ObjectAnimator.ofFloat(mSettingContent, "translationY", 0).setDuration(250);

        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isContentHidden = false;
                // Leaving full screen as the content returns restores the status bar that the hide
                // slide removed.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // IntHolder(2) follows a finished show and IntHolder(1) a finished hide, so
                // subscribers can tell the two apart.
                EventBus.getDefault().post(new IntHolder(2));
            }
        });

        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isContentHidden = true;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                EventBus.getDefault().post(new IntHolder(1));
            }
        });

        getSupportFragmentManager().findFragmentById(R.id.egg_fragment);
    }

    /**
     * True only when the launching intent carried the REQUEST_LIMITED_BACKGROUND action;
     * exitSettings then reports the greenify preference back as the activity result.
     */
    private boolean launchedFromGreenify;

    /**
     * The switch is shown only when the launching intent has the REQUEST_LIMITED_BACKGROUND action
     * or the preference is already on; otherwise the row keeps its layout visibility and no
     * listener is set.
     */
    private void setupGreenifyOption() {
        String action = getIntent().getAction();
        boolean greenifyOn = AppPreferences.getInstance().isGreenifyEnabled();
        if ("com.oasisfeng.greenify.intent.action.REQUEST_LIMITED_BACKGROUND".equals(action) || greenifyOn) {
            mGreenifySw.setChecked(greenifyOn);
            // Each toggle saves the preference and flips the GreenifySettingActivity component the
            // opposite way: checked disables it and unchecked enables it. DONT_KILL_APP keeps the
            // running process alive through the change.
            mGreenifySw.setOnCheckedChangeListener((buttonView, isChecked) -> {
                AppPreferences.getInstance().setGreenifyEnabled(isChecked);

                ComponentName cn = new ComponentName(this,
                        "com.renmerel.appso.module.setting.ui.activity.GreenifySettingActivity");
                PackageManager pm = getPackageManager();
                pm.setComponentEnabledSetting(cn, isChecked ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                Toast.makeText(this, R.string.setting_greenify_toast, Toast.LENGTH_SHORT).show();
            });
            mGreenifyOption.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        accountManager = new ProfilePresenter();
        settingRepository = new SettingServiceImpl(this);
        weiboShareHandler = WeiboShareFactory.createShareHandler(this);

        // The same action is read again later by setupGreenifyOption from initView; the two reads
        // are not shared.
        String action = getIntent().getAction();
        if ("com.oasisfeng.greenify.intent.action.REQUEST_LIMITED_BACKGROUND".equals(action)) {
            com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
            launchedFromGreenify = true;
        } else launchedFromGreenify = false;

        disableTint();
    }

    @Override
    protected void initView() {
        super.initView();

        // Shows 0 at once, so the subtitle has a value before the background size lookup finishes.
        clearCacheTv.setText(getString(R.string.setting_clear_cache_subtitle, 0));
        versionTv.setText("v " + AppInfoUtil.getVersionName());
        versionTv.setOnClickListener(new VersionClickListener());

        if (accountManager.isLoggedIn()) {
            logout.setVisibility(View.VISIBLE);
        }
        // Measures the cache on the io scheduler through CacheSizeCallable and writes the
        // formatted size on the main thread.
        addDisposable(io.reactivex.Observable.fromCallable(CacheSizeCallable.create(settingRepository))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(size -> clearCacheTv.setText(getString(R.string.setting_clear_cache_subtitle, size))));

        // setupAnimators reads mSettingContent and the display height; onEvent and exitSettings
        // rely on the animators it builds.
        setupGreenifyOption();
        setupAnimators();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.setting_title;
    }

    /**
     * Back goes through exitSettings, so a hidden content view is slid back first instead of the
     * screen closing.
     */
    @Override
    public void onBackPressed() {
        exitSettings();
    }

    @Override
    @OnClick({R.id.clear_cache, R.id.suggestion, R.id.logout, R.id.share_appso, R.id.notification_setting})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_rl:
                exitSettings();
                break;
            case R.id.share_appso:
                final ShareDialogFragment shareDialog = new ShareDialogFragment();
                shareDialog.setListener(shareListener);
                shareDialog.show(getSupportFragmentManager(), TAG);
                break;
            case R.id.suggestion:
                String url = settingRepository.getSuggestionFormUrl();
                Navigator.openInSystemBrowser(url, this);
                break;
            case R.id.clear_cache:
                // Clearing runs on the calling thread, and the subtitle is reset to 0 directly
                // rather than measured again.
                settingRepository.clearCache();
                clearCacheTv.setText(getString(R.string.setting_clear_cache_subtitle, 0));
                Toast.makeText(this, R.string.setting_clear_cache_done, Toast.LENGTH_SHORT).show();
                break;
            case R.id.logout:
                // Checked again at tap time because the row's visibility was set only from the
                // login state at initView.
                if (accountManager.isLoggedIn()) {
                    new ConfirmLogoutDialogFragment().show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.notification_setting:
                Intent intent;
                if (accountManager.isLoggedIn()) {
                    intent = new Intent(this, NotificationSettingActivity.class);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Only value 0, which VersionClickListener posts after seven taps, starts the hide slide;
     * other values, such as the 1 and 2 the animators post, are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntHolder holder) {
        if (holder.value == 0) {
            hideAnimator.start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Passes the returned intent to weiboShareHandler, which reports the outcome to a new
        // WeiboShareListener.
        weiboShareHandler.doResultIntent(intent, new WeiboShareListener(this));
    }

    /**
     * Posts the easter egg event after seven taps on the version label, each within 1.2 seconds of the last.
     */
    private static class VersionClickListener implements View.OnClickListener {

        /**
         * Starts at 0, so the first tap always sees a gap far above 1200 ms and starts counting
         * from scratch.
         */
        private long lastClickTime;
        private int clickCount;

        @Override
        public void onClick(View v) {
            long currTime = System.currentTimeMillis();
            long gap = currTime - lastClickTime;
            // A pause longer than 1200 ms resets the count; for example, taps at 0, 1000 and 2500
            // ms give counts 1, 2 and then 1 again.
            if (gap > 1200) {
                clickCount = 0;
            }

            ++clickCount;
            // Fires only at exactly 7; further quick taps push the count to 8 and beyond without
            // posting again until a pause resets it.
            if (clickCount == 7) {
                EventBus.getDefault().post(new IntHolder(0));
                AnalyticsTracker.getInstance().sendEvent("SettingPage", "AppWall_collection");
            }

            lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Shows the setting content again if it is hidden; otherwise switches between push and polling
     * notification services according to the Greenify option and finishes.
     */
    public void exitSettings() {
        // While the content is hidden, back only slides it back; the service switch and finish
        // happen on the next exit.
        if (isContentHidden) {
            showAnimator.start();
        } else {
            boolean greenifyEnabled = AppPreferences.getInstance().isGreenifyEnabled();
            // RESULT_OK reports the preference as on and RESULT_CANCELED as off, and only launches
            // with the REQUEST_LIMITED_BACKGROUND action get a result.
            if (launchedFromGreenify) setResult(greenifyEnabled ? Activity.RESULT_OK : Activity.RESULT_CANCELED);

            // The thirteen push services and receivers that are enabled or disabled together.
            Class<?>[] services = new Class<?>[]{PushService.class, AVBroadcastReceiver.class, XMPushService.class,
                    XMJobService.class, PushMessageHandler.class, MessageHandleService.class,
                    NetworkStatusReceiver.class, PingReceiver.class, AVMiPushMessageReceiver.class,
                    AVHwPushMessageReceiver.class, PushEventReceiver.class, PushBootReceiver.class,
                    com.huawei.android.pushagent.PushService.class};

            Context context = getApplicationContext();
            PackageManager pm = getPackageManager();
            ComponentName cn = new ComponentName(context, PushService.class);
            // Only PushService's current state decides whether the whole list is rewritten; the
            // other entries are not checked.
            int psState = pm.getComponentEnabledSetting(cn);
            if (greenifyEnabled) {
                // DEFAULT counts as enabled, so with the preference on and the state never
                // changed, all thirteen components are disabled on the first exit.
                if (psState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
                        psState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    for (Class<?> service : services) {
                        cn = new ComponentName(context, service);
                        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }

                // Runs even when the components were already disabled, so the polling service is
                // started on every exit while the preference is on.
                stopService(new Intent(this, PushService.class));
                startService(new Intent(this, PullingNotificationService.class));
            } else {
                // Only an explicit DISABLED triggers re-enabling; other disabled states, such as
                // DISABLED_USER, leave the list as it is.
                if (psState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    for (Class<?> service : services) {
                        cn = new ComponentName(context, service);
                        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
                stopService(new Intent(this, PullingNotificationService.class));
                startService(new Intent(this, PushService.class));
            }
            // Reached only from the shown state; the hidden branch above returns without
            // finishing.
            finish();
        }
    }

}
