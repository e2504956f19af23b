/*
 * Runs the launch screen: it goes fullscreen, asks AdManager for an opening-screen ad and, through
 * the ad callbacks below, falls back to a home-screen ad and then to a LaunchFragment when showing
 * fails. The screen is left when an ad is closed, when a LaunchFinishedEvent arrives on the main
 * thread, or when an ad click opens a browser. adStage records how far the fallback chain has
 * gone, and guideHelper picks VideoGuideActivity on first entry or MainActivity afterwards.
 */
package com.renmerel.appso.module.launch.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.inad.AdManager;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.module.launch.ui.event.LaunchFinishedEvent;
import com.renmerel.appso.module.launch.ui.intro.LaunchFragment;
import com.renmerel.appso.module.setting.api.SettingService;
import com.renmerel.appso.module.setting.api.impl.SettingServiceImpl;
import com.renmerel.appso.util.Navigator;
import com.renmerel.appso.util.NetworkUtils;
import com.renmerel.appso.util.StringUtil;
import com.evtatia.advertising.OnAdEventListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LaunchActivity extends BaseActivity implements OnAdEventListener {

    @BindView(R.id.ad_fl)
    FrameLayout mAdFl;

    @BindView(R.id.ad_tag_tv)
    TextView mAdTag;

    private SettingService guideHelper;
    /**
     * 0 while the opening-screen ad is tried, 1 while the home-screen ad is tried, 2 once the
     * LaunchFragment fallback has been chosen; onShowFailed reads it to pick the next step.
     */
    private int adStage; // 开屏广告展示阶段

    private void showLaunchFragment() {
        // Once this screen is finishing or destroyed, no fragment is added.
        if (!NetworkUtils.isUnavailable(this)) {
            // The fragment goes into R.id.content_fl only when NetworkUtils.isUnavailable(this)
            // returns false; otherwise nothing is added.
            getSupportFragmentManager().beginTransaction().add(R.id.content_fl, new LaunchFragment()).commit();
        }
    }

    /**
     * Leaves only once and with a non-null guideHelper. guideHelper is nulled in onDestroy,
     * so ad or event callbacks after that do nothing.
     */
    private void enterNextScreen() {
        if (!NetworkUtils.isUnavailable(this)) {
            if (guideHelper != null) {

                // 关闭沉浸模式
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                Intent intent;
                // On first entry the flag is marked done before leaving, so the following launch
                // goes straight to MainActivity.
                if (guideHelper.isFirstEnter()) {
                    // 首次启动进入视频引导页
                    intent = new Intent(this, VideoGuideActivity.class);
                    guideHelper.markFirstEnterDone();

                } else {
                    intent = new Intent(this, MainActivity.class);

                }

                // finish() after startActivity takes the launch screen off the back stack, so Back
                // from the next screen does not return here; the fade pair replaces the default
                // transition.
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }
    }

    @Override
    protected void initData() {
        guideHelper = new SettingServiceImpl(this);
        guideHelper.installShortcutAsync();
        // Resets the fallback chain so the first onShowFailed tries the home-screen ad.
        adStage = 0;
    }

    @Override
    protected void initView() {
        // Swipe-back is turned off so this screen cannot be dismissed by gesture; fullscreen is
        // set here and cleared again in enterNextScreen.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            // This activity is both the host and the listener, so results arrive in the callbacks
            // below; if the call itself throws, the home-screen ad is skipped and LaunchFragment
            // is shown directly.
            AdManager.getInstance().showOpeningScreen(this, mAdFl, this);

        } catch (Exception e) {
            AppLog.error("appso.inad", e, e.getMessage());
            showLaunchFragment();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LaunchFinishedEvent launchFinishedEvent) {
        // Shares the exit path with onAdClosed.
        enterNextScreen();
    }

    // The following methods are for inad sdk.

    @Override
    public void onAdClick(String splashAdClientUrl) {
        AppLog.debug("appso.inad", String.format("splash onAdClick : %s", splashAdClientUrl));

        if (!NetworkUtils.isUnavailable(this)) {
            // Only a non-empty result opens the browser, with a null title and backToMain true,
            // after which the launch screen finishes; a blank URL leaves the ad on screen.
            String url = StringUtil.trimToNull(splashAdClientUrl);
            if (!TextUtils.isEmpty(url)) {
                String pageTitle = null;
                boolean backToMain = true;
                Navigator.openBrowserWithTitle(url, pageTitle, backToMain, this);
                finish();
            }
        }
    }

    @Override
    public void onShowFailed() {
        AppLog.debug("appso.inad", "splash onShowFailed");

        switch (this.adStage) {
            case 0:
                try {
                    // 开屏广告未显示成功，尝试首页广告
                    this.adStage = 1;
                    AdManager.getInstance().showHomeScreen(this, mAdFl, this);

                } catch (Exception e) {
                    AppLog.error("appso.inad", e, e.getMessage());
                    showLaunchFragment();
                }

                break;

            case 1:
                // 首页广告也未显示成功，尝试开机动画
                this.adStage = 2;
                showLaunchFragment();

                break;

            default:
                // Any later failure report, with adStage already 2, just shows the fragment again.
                showLaunchFragment();
                break;
        }
    }

    @Override
    public void onAdClosed() {
        AppLog.debug("appso.inad", "splash onAdClosed");
        enterNextScreen();
    }

    @Override
    public void onShowSuccess() {
        AppLog.debug("appso.inad", "splash onShowSuccess");

        if (!NetworkUtils.isUnavailable(this)) {
            if (mAdTag != null) {
                // The ad tag view becomes visible only after an ad has been shown.
                mAdTag.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        guideHelper = null;
    }
}
