/*
 * Keeps login state in AppPreferences under fixed keys. saveLogin writes the token and profile
 * fields, and isLoggedIn checks only for a non-empty token. clearLogin resets each key and the
 * device-token bind flag.
 */
package com.renmerel.appso.util;

import android.text.TextUtils;

import com.renmerel.appso.model.login.UserProfile;

public class UserSession {
    public static void saveLogin(String token, UserProfile profile) {
        AppPreferences settings = AppPreferences.getInstance();
        settings.put("token", token);
        settings.put("user_id", profile.getId());
        settings.put("user_avatar", profile.getAvatarLlink());
        settings.put("user_nickname", profile.getNickname());
        settings.put("user_email", profile.getEmail());
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(AppPreferences.getInstance().get("token", ""));
    }

    public static void clearLogin() {
        AppPreferences appSettings = AppPreferences.getInstance();
        appSettings.put("token", "");
        // 0 matches getUserId's default, so a logged-out user and one who never logged in share id
        // 0 and the same ChannelSettings keys.
        appSettings.put("user_id", 0L);
        appSettings.put("user_avatar", "default_image_url");
        appSettings.put("user_nickname", "");
        appSettings.put("user_email", "");
        appSettings.put(AppInfoUtil.getDeviceTokenBindKey(), false);
    }

    public static long getUserId() {
        return AppPreferences.getInstance().get("user_id", 0L);
    }
}
