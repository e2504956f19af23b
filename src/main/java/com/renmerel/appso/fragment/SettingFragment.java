/*
 * Builds the settings screen and handles its actions. onCreateView calls initServices first, which
 * sets preferences, cacheDir and the Weibo and WeChat handles, and then bindViews, which reads
 * preferences and cacheDir, so that order must hold. bindViews wires each row to a listener object
 * holding this fragment and sets the push switch from the stored push_switch value. It also shows
 * the cache size in megabytes and the app version, and hides the logout row when no user is logged
 * in. Clearing the cache and sharing each start a new thread.
 */
package com.renmerel.appso.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.renmerel.appso.api.ApiClient;
import com.renmerel.appso.api.PushApi;
import com.renmerel.appso.application.AppSoApplication;
import com.renmerel.appso.model.UnbindDeviceTokenRequest;
import com.renmerel.appso.util.AppVersionUtils;
import com.renmerel.appso.util.FileUtils;
import com.renmerel.appso.util.LoginManager;
import com.renmerel.appso.util.Preferences;
import com.renmerel.appso.util.ShareImageUtils;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class SettingFragment extends Fragment {
    private final String tag = "SettingFragment";
    private File cacheDir;
    private TextView cacheSizeView;
    private final long delayMillis = 1200;
    private LinearLayout logoutDividerLayout;

    /**
     * Created along with the fragment and handed to every LogoutDialogFragment that
     * showLogoutDialog builds.
     */
    private ClearCacheListener clearCacheListener = new ClearCacheCallback(this);
    IWXAPI wxApi;
    long lastSync;
    com.sina.weibo.sdk.api.a.d_2 weiboApi;
    Preferences preferences;
    int status;

    final void showCacheDialog() {
        CacheDialogFragment cacheDialog = new CacheDialogFragment();
        cacheDialog.a(j().f(), tag);
    }

    final void showLogoutDialog() {
        LogoutDialogFragment logoutDialog = new LogoutDialogFragment();
        logoutDialog.a(clearCacheListener);
        logoutDialog.a(j().f(), tag);
    }

    /**
     * Deletes the whole external cache directory, then sets the size text to 0 without measuring
     * it again.
     */
    final void onCacheCleared() {
        FileUtils.delete(cacheDir);

        cacheSizeView.setText(String.format(k().getString(R.string.cache_size), 0));
        Toast.makeText(j(), R.string.cache_cleared, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the login state at call time; bindViews calls this once, so the row changes only when
     * it is called again.
     */
    private void updateLogoutVisibility() {
        if (LoginManager.isLoggedIn()) {
            logoutDividerLayout.setVisibility(View.VISIBLE);
        } else {
            logoutDividerLayout.setVisibility(View.GONE);
        }
    }

    final void showLogoutConfirm() {
        android.support.v7.app.s dialog = new android.support.v7.app.t(j())
            .a(R.string.logout_dialog_title)
            .b(R.string.logout_dialog_message)
            .a(R.string.logout_dialog_positive_button, new LogoutConfirmListener(this))
            .b(R.string.logout_dialog_negative_button, null)
            .b();
        // The show listener is given the dialog itself, along with this fragment.
        dialog.setOnShowListener(new LogoutDialogShowListener(this, dialog));
        dialog.show();
    }

    final void clearCache() {
        // Each call starts a new thread, and nothing here waits for it to finish.
        new Thread(new ClearCacheRunnable(this)).start();
    }

    private Bitmap createShareImage(boolean needGuide) {
        return ShareImageUtils.createBitmap(j(), needGuide);
    }

    private void initServices() {
        preferences = Preferences.getInstance();
        // cacheDir is read later by bindViews and onCacheCleared, so it has to be set here first.
        cacheDir = AppSoApplication.getInstance().getExternalCacheDir();
        weiboApi = com.sina.weibo.sdk.api.a.k.a(j(), "YOUR_WEIBO_APP_KEY");
        wxApi = WXAPIFactory.createWXAPI(j(), "YOUR_WECHAT_APP_ID");
    }

    private void share(final int shareType) {
        new Thread(new ShareRunnable(this, shareType)).start();
    }

    private void bindViews(View rootView) {
        View backLayout = rootView.findViewById(R.id.back_ll);
        backLayout.setOnClickListener(new BackClickListener(this));

        TextView titleView = (TextView) rootView.findViewById(R.id.title_tv);
        titleView.setText(R.string.setting_activity_title);

        SwitchCompat pushSwitch = (SwitchCompat) rootView.findViewById(R.id.push_switch);
        pushSwitch.setOnCheckedChangeListener(new PushSwitchListener(this));
        // Defaults to true when nothing is stored. The listener is attached before setChecked, so
        // setting the stored value invokes it whenever that value differs from the switch's
        // initial state.
        boolean switchValue = (boolean) preferences.get("push_switch", true);
        pushSwitch.setChecked(switchValue);

        View followWechatLayout = rootView.findViewById(R.id.follow_wechat_ll);
        followWechatLayout.setOnClickListener(new FollowWechatClickListener(this));

        View feedbackLayout = rootView.findViewById(R.id.feedback_ll);
        feedbackLayout.setOnClickListener(new FeedbackClickListener(this));

        View shareAppsoLayout = rootView.findViewById(R.id.share_appso_ll);
        shareAppsoLayout.setOnClickListener(new ShareAppsoClickListener(this));

        cacheSizeView = (TextView) rootView.findViewById(R.id.cache_size_tv);
        long appCacheSize = FileUtils.getSize(cacheDir);
        long imageCacheSize = FileUtils.getSize(new File(FileUtils.getImageCachePath()));
        // shown in megabytes
        long cacheSize = (appCacheSize - imageCacheSize) / 1024 / 1024;
        cacheSizeView.setText(String.format(k().getString(R.string.cache_size), cacheSize));

        View clearCacheLayout = rootView.findViewById(R.id.clear_cache_ll);
        clearCacheLayout.setOnClickListener(new ClearCacheClickListener(this));

        logoutDividerLayout = (LinearLayout) rootView.findViewById(R.id.logout_divider_ll);
        updateLogoutVisibility();

        View logoutLayout = rootView.findViewById(R.id.logout_ll);
        logoutLayout.setOnClickListener(new LogoutClickListener(this));

        TextView appsoDescView = (TextView) rootView.findViewById(R.id.appso_desc_tv);
        appsoDescView.setText(k().getString(R.string.made_in_appso) + " " + new String(Character.toChars(0x2764)));

        TextView versionView = (TextView) rootView.findViewById(R.id.version_tv);
        String version = AppVersionUtils.getVersionName();
        versionView.setText(String.format(k().getString(R.string.version), version));
        versionView.setOnClickListener(new VersionClickListener(this));
    }

    final void showFollowWechatDialog() {
        android.support.v7.app.s dialog = new android.support.v7.app.t(j())
            .a(R.string.follow_wechat_dialog_title)
            .b(R.string.follow_wechat_dialog_content)
            .a(R.string.follow_wechat_dialog_positive_button, new FollowWechatConfirmListener(this))
            .b(R.string.logout_dialog_negative_button, null)
            .b();
        dialog.setOnShowListener(new WechatDialogShowListener(this, dialog));
        dialog.show();
    }

    private void unbindDevice(String xgToken) {
        PushApi pushApi = ApiClient.create(PushApi.class);
        UnbindDeviceTokenRequest request = new UnbindDeviceTokenRequest();
        // The current push token is read here and sent as the first token argument, with the
        // caller's xgToken as the second.
        String disableXgToken = XGPushConfig.getToken(j());
        pushApi.unbindDeviceToken(request, disableXgToken, xgToken)
                .enqueue(new UnbindCallback(this, j(), false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initServices();
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        bindViews(rootView);
        return rootView;
    }
}
