/*
 * Contract for the settings screens: cache size and clearing, per-channel notification muting,
 * share messages for social apps, a first-launch flag, a home shortcut and a feedback form
 * address.
 */
package com.renmerel.appso.module.setting.api;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import com.renmerel.appso.module.setting.exception.SettingException;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.io.IOException;

public interface SettingService {

    long getCacheSize();

    /**
     * Declares IOException and SettingException because setting a channel involves a server
     * request that can fail.
     */
    void setChannelMuted(String channel, boolean muted)
            throws IOException, IllegalArgumentException, SettingException;

    boolean isChannelMuted(String channel) throws IllegalArgumentException;

    void clearCache();

    Observable<WeiboMultiMessage> createShareMessage();

    void shareText();

    Disposable shareToWeixinTimeline();

    Disposable shareToWeixinSession();

    boolean isFirstEnter();

    void markFirstEnterDone();

    void installShortcutAsync();

    String getSuggestionFormUrl();
}
