/*
 * Implements the settings contract on top of the app's preferences, the network API and the WeChat
 * and Weibo share SDKs. Muting a channel first validates the channel name, maps it to one or more
 * server channel names and sends a synchronous request. Only on success does it record the flag in
 * preferences under a per-user key, which isChannelMuted then reads. WeChat shares build the image
 * request on the io scheduler and send it on the main thread, while the Weibo message is returned
 * unsubscribed for the caller to schedule. First-launch, shortcut and feedback-form values are
 * plain preference entries.
 */
package com.renmerel.appso.module.setting.api.impl;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renmerel.appso.R;
import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.model.NotificationMuteRequestBody;
import com.renmerel.appso.module.setting.api.SettingService;
import com.renmerel.appso.module.setting.exception.SettingException;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.AppPreferences;
import com.renmerel.appso.util.CacheUtils;
import com.renmerel.appso.util.ShareImageUtil;
import com.renmerel.appso.util.ShortcutHelper;
import com.renmerel.appso.util.UserSession;
import com.renmerel.appso.util.WechatApiFactory;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Response;

public class SettingServiceImpl implements SettingService {

    /**
     * Used for string resources, share-image creation, starting the text-share activity and
     * creating the WeChat API.
     */
    private Context context;
    private ApiService api;

    public SettingServiceImpl(Context context) {
        this.context = context;
        api = NetworkClient.createService(ApiService.class);
    }

    /**
     * Pairs every server channel name with the same muted flag; with no names the request carries
     * an empty list.
     */
    private NotificationMuteRequestBody buildMuteRequest(boolean muted, String... mutedChannels) {
        NotificationMuteRequestBody requestBody = new NotificationMuteRequestBody();
        List<NotificationMuteRequestBody.Channel> channels = new ArrayList<>();
        for (String channel : mutedChannels) {
            channels.add(new NotificationMuteRequestBody.Channel(channel, muted));
        }
        requestBody.setInhibitors(channels);
        return requestBody;
    }

    /**
     * Accepts exactly three channel names; any other value, null included, throws because the
     * literal's equals returns false.
     */
    private void checkChannel(String channel) throws IllegalArgumentException {
        if (!"channel_app_wall_voted".equals(channel)
                && !"channel_comment_replied".equals(channel)
                && !"channel_shared_app_comment".equals(channel)) {
            throw new IllegalArgumentException(String.format("invalid channel : %s", channel));
        }
    }

    /**
     * Appends the current user id, so each account keeps its own flags; for example, user id 42
     * gives "channel_comment_replied42".
     */
    private String channelKey(String channel) {
        return channel + UserSession.getUserId();
    }

    @SuppressWarnings("all")
    private Disposable buildWeixinSessionShare() {
        // The share bitmap is built on the io scheduler, and sendReq runs on the main thread once
        // the request is ready.
        return Observable.fromCallable(() -> {
            Bitmap defaultShareImage = ShareImageUtil.createDefaultShareImage(context, true);
            WXImageObject imageObject = new WXImageObject(defaultShareImage);
            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = imageObject;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = UUID.randomUUID().toString();
            req.message = message;
            // WXSceneSession targets a chat; the timeline method differs only in this scene value.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            return req;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<SendMessageToWX.Req>) req -> {
                    WechatApiFactory.createApi(context).sendReq(req);
                });
    }

    private void installShortcut() {
        AppPreferences instance = AppPreferences.getInstance();
        Boolean isInstalled = instance.get("SP_KEY_IS_SHORTCUT_INSTALLED", false);
        // The stored flag keeps the shortcut from being added again on later calls.
        if (!isInstalled) {
            ShortcutHelper.addHomeShortcut();
            instance.put("SP_KEY_IS_SHORTCUT_INSTALLED", true);
        }
    }

    @Override
    public long getCacheSize() {
        File appCacheDir = ApplicationHolder.getApplication().getExternalCacheDir();
        // Adds the byte sizes of the external cache and image cache directories and rounds up to
        // whole megabytes. For example, 1,572,864 bytes gives 1.5 and then 2, while empty
        // directories give 0.
        return (long) Math.ceil((CacheUtils.getSize(appCacheDir) + CacheUtils.getSize(CacheUtils.getImageCacheDir()))
                / 1048576d);
    }

    @Override
    public void setChannelMuted(String channel, boolean muted)
            throws IOException, IllegalArgumentException, SettingException {
        // Validation runs first so the switch below always matches a case and requestBody is never
        // left null.
        checkChannel(channel);
        NotificationMuteRequestBody requestBody = null;
        switch (channel) {
            case "channel_shared_app_comment":
                requestBody = buildMuteRequest(muted, "appso_appwall_collection_comment_android");
                break;
            case "channel_comment_replied":
                // One user-facing setting controls two server channels, both set to the same flag.
                requestBody = buildMuteRequest(muted, "appso_appwall_collection_comment_replied_android",
                        "appso_article_comment_replied_android");
                break;
            case "channel_app_wall_voted":
                requestBody = buildMuteRequest(muted, "appso_appwall_voted_android");
                break;
        }
        // execute() blocks until the server answers, so this method must run off the main thread.
        Response<Void> response = api.muteNotifications(requestBody).execute();
        if (!response.isSuccessful()) {
            throw new SettingException(String.format("code : %s", response.code()));
        } else {
            // The local flag is written only after a successful response, so it reflects the last
            // state the server accepted.
            AppPreferences.getInstance().put(channelKey(channel), muted);
        }
    }

    @Override
    public boolean isChannelMuted(String channel) throws IllegalArgumentException {
        checkChannel(channel);
        // Channels that were never set read as not muted.
        return AppPreferences.getInstance().get(channelKey(channel), false);
    }

    @Override
    public void clearCache() {
        File appCacheDir = ApplicationHolder.getApplication().getExternalCacheDir();
        CacheUtils.clearDir(appCacheDir);
    }

    @Override
    @SuppressWarnings("all")
    public Observable<WeiboMultiMessage> createShareMessage() {
        // Nothing runs until subscription, and no scheduler is applied, so the bitmap is built on
        // whatever thread the caller subscribes on.
        return Observable.fromCallable(() -> {
            WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = context.getResources().getString(R.string.share_app_so_content);
            weiboMultiMessage.textObject = textObject;
            ImageObject imageObject = new ImageObject();
            Bitmap bitmap = ShareImageUtil.createDefaultShareImage(context, false);
            imageObject.setImageObject(bitmap);
            weiboMultiMessage.imageObject = imageObject;
            return weiboMultiMessage;
        });
    }

    @Override
    public void shareText() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Hands the share text to any app that accepts plain text through ACTION_SEND.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_so_content));
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("all")
    public Disposable shareToWeixinTimeline() {
        // Builds the same image request as the session share, but for the timeline scene; the
        // returned Disposable lets the caller cancel before sending.
        return Observable.fromCallable(() -> {
            Bitmap defaultShareImage = ShareImageUtil.createDefaultShareImage(context, true);
            WXImageObject imageObject = new WXImageObject(defaultShareImage);
            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = imageObject;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = UUID.randomUUID().toString();
            req.message = message;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            return req;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<SendMessageToWX.Req>) req -> {
                    WechatApiFactory.createApi(context).sendReq(req);
                });
    }

    @Override
    public Disposable shareToWeixinSession() {
        return buildWeixinSessionShare();
    }

    @Override
    public boolean isFirstEnter() {
        AppPreferences preferences = AppPreferences.getInstance();
        // Reads true until markFirstEnterDone stores false.
        return preferences.get("is_first_time_enter_app_v2", true);
    }

    @Override
    public void markFirstEnterDone() {
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.put("is_first_time_enter_app_v2", false);
    }

    @Override
    public void installShortcutAsync() {
        // The preference check and shortcut creation run on a separate named thread so the caller
        // is not blocked.
        Thread shortcutWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                installShortcut();
            }
        }, "InstallShortcutWorker");
        shortcutWorker.start();
    }

    @Override
    public String getSuggestionFormUrl() {
        AppPreferences instance = AppPreferences.getInstance();
        String suggestionFormUrl = instance.get("SP_KEY_SUGGESTION_FORM_URL", "");
        // An empty or missing stored address falls back to a fixed built-in form address.
        return TextUtils.isEmpty(suggestionFormUrl) ? "https://jinshuju.net/f/ydImZz" : suggestionFormUrl;
    }

}
