/*
 * Turns a JSON push payload into a system notification. handlePayload parses the payload with Gson
 * into a PushMessage and hands it to showPushMessage. That method chooses the target intent:
 * notification-type messages require a stored login token, set the unread flag, post an
 * UnreadNotificationEvent and open MyNotificationActivity. Other messages open an article,
 * app-wall or column screen according to their obj type, and any other type is dropped.
 * showNotification builds the notification on NotificationHelper's channel and posts it under a
 * fresh id from IdGenerator.
 */
package com.renmerel.appso.module.push.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmerel.appso.R;
import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.event.UnreadNotificationEvent;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.model.PushMessage;
import com.renmerel.appso.module.appwall.ui.activity.AppWallCollectionActivity;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;
import com.renmerel.appso.module.column.ui.activity.ColumnDetailActivity;
import com.renmerel.appso.module.profile.ui.activity.MyNotificationActivity;
import com.renmerel.appso.util.AppPreferences;
import com.renmerel.appso.util.IdGenerator;
import com.renmerel.appso.util.NotificationHelper;

public class PushNotifier {

  /**
   * Used as the title of every notification built by showPushMessage.
   */
  private final String appName = "AppSo";

  private static PushNotifier instance;

  /**
   * The instance is created lazily, with a second null check inside the lock so that concurrent
   * first calls create only one.
   */
  public static PushNotifier getInstance() {
    if (instance == null) {
      synchronized (PushNotifier.class) {
        if (instance == null) {
          instance = new PushNotifier();
        }
      }
    }
    return instance;
  }

  public void handlePayload(Context ctx, String payload) {
    // Any exception from parsing or showing is caught and logged with the raw payload. An empty
    // payload makes Gson return null, so the toString call throws and is logged as a parse
    // failure.
    try {
      PushMessage pushMessage = new Gson()
          .fromJson(payload, new TypeToken<PushMessage>() {
          }.getType());

      AppLog.debug("appso.leancloud",
          String.format("parse payload success, %s",
              pushMessage.toString()));

      showPushMessage(ctx, pushMessage);
    } catch (Exception e) {
      AppLog.error("appso.leancloud", e,
          "parse payload fail, %s", payload);
    }
  }

  public void showPushMessage(Context ctx, PushMessage pushMessage) {
    if (pushMessage == null) {
      return;
    }

    String content;
    // Stays null for obj types that are not recognised, and the later check then drops the
    // message.
    Intent intent = null;

    // 是否是推送通知, 推送通知将 has_unread_notification 设置为 true
    boolean isNotification = pushMessage.isNotification();

    if (isNotification) {
      // 无登录则会丢弃推送通知
      if (TextUtils.isEmpty(AppPreferences.getInstance().get(
          "token", ""))) {
        return;
      }

      // 设置消息未读
      AppPreferences
          .getInstance()
          .put("has_unread_notification", true);

      // 发送未读通知事件
      org.greenrobot.eventbus.EventBus.getDefault().post(new UnreadNotificationEvent());

      // Notification-type messages use the push text and link rather than getContent.
      content = pushMessage.getPushMessage();
      String key = pushMessage.getLink();
      intent = new Intent(ctx, MyNotificationActivity.class)
          .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("key_url", key);
      intent.putExtra("key_title", content);
    } else {
      content = pushMessage.getContent();

      if (TextUtils.equals("article", pushMessage.getObjType())) {
        intent = new Intent(ctx, ArticleActivity.class)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id is cast to int and wrapped in a one-element array opened at index 0, so the
        // article screen shows that single article.
        int[] ids = new int[]{(int) pushMessage.getId()};
        intent.putExtra("article_from",
            2);
        intent.putExtra("article_ids", ids);
        intent.putExtra("article_index",
            0);
        intent.putExtra("article_from_for_ga",
            5);
      } else if (TextUtils.equals("appwall", pushMessage.getObjType())) {
        intent = new Intent(ctx, AppWallCollectionActivity.class)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("app_wall_entry",
            1);
        intent.putExtra("app_wall_id", pushMessage.getId());
      } else if (TextUtils.equals("column", pushMessage.getObjType())) {
        intent = new Intent(ctx, ColumnDetailActivity.class)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("column_id", pushMessage.getId());
      }

      if (intent == null) {
        return;
      }

      // This extra is added only to the content intents, not to notification-type intents.
      intent.putExtra("com.avoscloud.push",
          1);
    }

    // content serves as both the ticker and the summary text, while the title is always appName.
    showNotification(
        ctx,
        content,
        appName,
        content,
        intent,
        isNotification
    );
  }

  public void showNotification(Context context, String content,
                               String title, String summary, Intent resultIntent,
                               boolean isNotification) {
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,
        NotificationHelper.CHANNEL_ID);
    // Empty fields are skipped, so a missing text leaves that part of the builder unset.
    if (!TextUtils.isEmpty(content)) {
      mBuilder.setTicker(content);
    }
    if (!TextUtils.isEmpty(title)) {
      mBuilder.setContentTitle(title);
    }
    if (!TextUtils.isEmpty(summary)) {
      mBuilder.setContentText(summary);
    }

    // The inbox style is applied only when there is summary text to show.
    boolean isShowNotification = !TextUtils.isEmpty(summary);

    if (isShowNotification) {
      NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
          .addLine(summary);
      mBuilder.setStyle(inboxStyle);
    }

    Notification notification = mBuilder
        .setWhen(System.currentTimeMillis())
        .setSmallIcon(R.drawable.status_bar_icon)
        .setLargeIcon(BitmapFactory.decodeResource(
            ApplicationHolder.getApplication().getResources(),
            R.mipmap.ic_launcher)).build();
    // Assigning flags replaces any flags the builder set, leaving only auto-cancel, so the
    // notification is dismissed when tapped.
    notification.flags = Notification.FLAG_AUTO_CANCEL;

    if (resultIntent != null) {
      // A new request code on each call keeps PendingIntents distinct, because intents that differ
      // only in their extras would otherwise match an existing one.
      PendingIntent resultPendingIntent = PendingIntent.getActivity(
          context, IdGenerator.nextId(),
          resultIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
      notification.contentIntent = resultPendingIntent;
    }

    // The notification id is drawn separately from the request code, so each push is posted as a
    // new notification instead of replacing an earlier one.
    NotificationHelper.getInstance().notify(
        IdGenerator.nextId(), notification, isNotification);
  }
}
