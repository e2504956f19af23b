/*
 * Full-screen prompt offering to share the app to WeChat chat, WeChat Moments or Weibo, opened and
 * closed with fade transitions and with swipe-back turned off. Each share button starts an RxJava
 * Disposable that is handed to addDisposable, while close and back both leave through
 * finishWithAnimation.
 */
package com.renmerel.appso.module.guide.ui;

import io.reactivex.functions.Consumer;

import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.module.setting.api.SettingService;
import com.renmerel.appso.module.setting.api.impl.SettingServiceImpl;
import com.renmerel.appso.util.WeiboShareFactory;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class GuideFirstShareAppWallActivity extends BaseActivity implements View.OnClickListener {
    private SettingService shareHelper;
    private com.sina.weibo.sdk.share.WbShareHandler weiboShareApi;

    @Override
    protected void initData() {
        // Swipe-back is disabled so the page can only close through the close button or back.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        shareHelper = new SettingServiceImpl(this);
        weiboShareApi = WeiboShareFactory.createShareHandler(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_first_share_app;
    }

    @Override
    public void onBackPressed() {
        // Back uses the same fade-out as the close button instead of the default transition.
        finishWithAnimation();
    }

    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.empty, R.anim.fade_out);
    }

    /**
     * Clicks reach here through GuideFirstShareAppWallActivity_ViewBinding, which routes all four
     * buttons to this method.
     */
    @OnClick
    @Override
    public void onClick(View view) {
        io.reactivex.disposables.Disposable disposable;
        switch (view.getId()) {
            case R.id.share_weixin:
                disposable = shareHelper.shareToWeixinSession();
                break;
            case R.id.share_moment:
                disposable = shareHelper.shareToWeixinTimeline();
                break;
            case R.id.share_weibo:
                // The Weibo message is built on the io scheduler and shared on the main thread;
                // errors from building it are dropped without feedback.
                disposable = shareHelper.createShareMessage()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((Consumer<WeiboMultiMessage>) message -> weiboShareApi.shareMessage(message, false),
                                throwable -> { });
                break;
            case R.id.close_fl:
                finishWithAnimation();
                // Close and unknown ids return early, so addDisposable is only reached with a
                // disposable from one of the three share cases.
                return;
            default:
                return;
        }
        addDisposable(disposable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the fade-in applies to this activity's opening.
        overridePendingTransition(R.anim.fade_in, R.anim.empty);
        super.onCreate(savedInstanceState);
    }
}
