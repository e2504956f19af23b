/*
 * Binds this device's push installation id to the logged-in account. onHandleIntent needs a
 * non-empty "token" preference and skips all work when the bind flag stored under
 * AppInfoUtil.getDeviceTokenBindKey() is already true. Otherwise it starts
 * SyncMutedChannelsService and calls bindDeviceToken with the AVInstallation id. bindDeviceToken
 * enqueues two independent requests: the bind call, whose callbacks record success or failure in
 * that flag, and an updateUserProfile call with an empty body for the stored user id.
 */
package com.renmerel.appso.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.avos.avoscloud.AVInstallation;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.model.BindDeviceTokenRequest;
import com.renmerel.appso.model.Empty;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.AppsoCallback;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.AppInfoUtil;
import com.renmerel.appso.util.AppPreferences;

public class BindDeviceTokenService extends IntentService {

    private final String tag = "BindDeviceTokenService";

    public BindDeviceTokenService() {
        super("BindDeviceTokenService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = AppPreferences.getInstance().get("token", "");
        // Without an access token nothing is bound or started; only an error is logged.
        if (TextUtils.isEmpty(token)) {
            AppLog.logError(tag, "bind device token error:access token is null");
        } else {
            boolean deviceTokenBindStatus = AppPreferences.getInstance()
                    .get(AppInfoUtil.getDeviceTokenBindKey(), false);
            if (deviceTokenBindStatus) {
                AppLog.info(tag, "do not need to bind again");
                return;
            }
            // This starts before the installation id is checked, so muted channels are synced even
            // when the id turns out to be empty.
            startService(new Intent(this, SyncMutedChannelsService.class));
            String deviceToken = AVInstallation.getCurrentInstallation().getInstallationId();
            if (!TextUtils.isEmpty(deviceToken)) {
                bindDeviceToken(deviceToken);
            } else {
                AppLog.logError(tag, "bind device token error:device token is null");
            }
        }

    }

    private void bindDeviceToken(String deviceToken) {
        BindDeviceTokenRequest request = new BindDeviceTokenRequest(deviceToken);
        // Both requests run asynchronously on this service instance; neither waits for the other,
        // and their callbacks can arrive in either order.
        ApiService apiService = NetworkClient.createService(ApiService.class);
        apiService.bindDeviceToken(request).enqueue(
                new AppsoCallback<Void>(this, false) {
                    @Override
                    public void onSuccess(Void response) {
                        super.onSuccess(response);
                        AppLog.logError(tag, "bind device token success");
                        AppPreferences.getInstance().put(AppInfoUtil.getDeviceTokenBindKey(), true);
                    }

                    @Override
                    public void onError(int code) {
                        super.onError(code);
                        // Resetting the flag to false means the next run of this service attempts
                        // the bind again.
                        AppPreferences.getInstance().put(AppInfoUtil.getDeviceTokenBindKey(), false);
                        AppLog.logError(tag, "bind device token error:" + code);
                    }
                }
        );
        Empty body = new Empty();
        // When no user id is stored, the default value 0 is sent.
        long userId = AppPreferences.getInstance().get("user_id", 0L);
        apiService.updateUserProfile(body, userId).enqueue(
                new AppsoCallback<Void>(this, false) {
                    @Override
                    public void onSuccess(Void response) {
                        super.onSuccess(response);
                        AppLog.logError(tag, "create user profile success");
                    }

                    @Override
                    public void onError(int code) {
                        super.onError(code);
                        AppLog.logError(tag, "create user profile fail");
                    }
                }
        );
    }
}
