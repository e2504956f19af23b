/*
 * Handles callbacks from the push SDK's base receiver and acts only on text messages. Register,
 * click and show results are only logged, and the tag and unregister callbacks do nothing.
 * onTextMessage parses the message content as JSON into a PushMessage and then takes one of two
 * paths. A notification-type message, for a user with a stored token, records an unread
 * notification and, if the push switch is on, shows a notification that opens
 * NotificationActivity. Any other message, only with the switch on, shows a notification that
 * opens an article, app wall or column screen chosen by its object type. Both paths go through
 * showNotification.
 */
package com.renmerel.appso.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.app.ax;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmerel.appso.R;
import com.renmerel.appso.activity.AppWallActivity;
import com.renmerel.appso.activity.ArticleActivity;
import com.renmerel.appso.activity.ColumnDetailActivity;
import com.renmerel.appso.activity.NotificationActivity;
import com.renmerel.appso.application.AppSoApplication;
import com.renmerel.appso.event.UnreadNotificationEvent;
import com.renmerel.appso.util.LogUtils;
import com.renmerel.appso.util.NotificationHelper;
import com.renmerel.appso.util.NotificationIdGenerator;
import com.renmerel.appso.util.PreferenceUtils;
import com.renmerel.appso.model.PushMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class MessagePushReceiver extends XGPushBaseReceiver {

    private final String tag = "MessagePushReceiver";
    /**
     * Used as the title of every notification this receiver shows.
     */
    private final String appName = "AppSo";

    /**
     * Builds a notification from whichever of ticker, title and text are non-empty, stamped with
     * the current time, the status bar icon and the launcher icon. It posts it through
     * NotificationHelper under an id from NotificationIdGenerator and passes needVoice on
     * unchanged.
     */
    private void showNotification(Context context, String ticker,
                                  String title, String text, Intent intent, boolean needVoice) {
        ax builder = new ax(context);
        if (!TextUtils.isEmpty(ticker)) {
            builder.c(ticker);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.a(title);
        }
        if (!TextUtils.isEmpty(text)) {
            builder.b(text);
        }
        Notification notification = builder.a(System.currentTimeMillis())
                .a(R.drawable.status_bar_icon)
                .a(BitmapFactory.decodeResource(AppSoApplication.getInstance().getResources(), R.mipmap.ic_launcher))
                .a();
        // Plain assignment replaces any flags set while building, leaving only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        int notificationId = NotificationIdGenerator.generate();
        // With a null intent the notification is posted without a content intent.
        if (intent != null) {
            // The notification's id is the request code, so an earlier notification keeps its own
            // PendingIntent and extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notification.contentIntent = pendingIntent;
        }
        NotificationHelper.getInstance().showNotification(notificationId, notification, needVoice);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onNotifactionClickedResult(Context context,
            XGPushClickedResult message) {
        LogUtils.debug(tag, message.getContent() + message.getActionType());
    }

    @Override
    public void onNotifactionShowedResult(Context context,
            XGPushShowedResult message) {
        LogUtils.debug(tag, message.getContent() + message.getMsgId());
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
            XGPushRegisterResult message) {
        LogUtils.debug(tag, message.getToken());
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Shadows the field of the same name, with the same value.
        final String tag = "MessagePushReceiver";
        LogUtils.debug(tag, "content:" + message.getContent());
        LogUtils.debug(tag, "custom_content:" + message.getCustomContent());

        String content = message.getContent();
        Gson gson = new Gson();
        // Gson returns null for null or empty content, and the check below turns that into an
        // early return. Malformed JSON throws a JsonSyntaxException, which this method does not
        // catch.
        PushMessage pushMessage = gson.fromJson(content, new TypeToken<PushMessage>() {}.getType());
        if (pushMessage == null) {
            return;
        }
        // A missing push_switch preference counts as on.
        boolean pushSwitch = (boolean) PreferenceUtils.getInstance().get("push_switch", true);
        LogUtils.debug(tag, "is_push_switch_on:" + pushSwitch);
        if (pushMessage.isNotification()) {
            // Without a stored token a notification-type message is dropped entirely: no unread
            // flag, no event and no notification.
            String token = (String) PreferenceUtils.getInstance().get("token", "");
            if (!TextUtils.isEmpty(token)) {
                // The unread flag is stored and an UnreadNotificationEvent is handed on before the
                // push switch is checked, so both happen even when pushes are switched off.
                PreferenceUtils.getInstance().put("has_unread_notification", true);
                org.greenrobot.eventbus.c_2.a().c(new UnreadNotificationEvent());
                if (pushSwitch) {
                    // This path uses getPushMessage as ticker and text, while the object-type path
                    // below uses getContent.
                    String ticker = pushMessage.getPushMessage();
                    String title = appName;
                    String text = ticker;
                    Intent intent = new Intent(context, NotificationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // This is the only call that passes needVoice as true.
                    showNotification(context, ticker, title, text, intent, true);
                }
            }
        } else if (pushSwitch) {
            Intent intent = null;
            String ticker = pushMessage.getContent();
            String title = appName;
            String text = ticker;
            // TextUtils.equals handles null, so a missing object type matches none of the three
            // branches and intent stays null.
            if (TextUtils.equals("article", pushMessage.getObjType())) {
                intent = new Intent(context, ArticleActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The id is narrowed by an int cast for the article_ids extra, a one-element array
                // opened at index 0. The app wall and column branches pass getId without a cast.
                int articleId = (int) pushMessage.getId();
                int[] articleIds = {articleId};
                intent.putExtra("article_from", 2);
                intent.putExtra("article_ids", articleIds);
                intent.putExtra("article_index", 0);
                intent.putExtra("article_from_for_ga", 5);
            } else if (TextUtils.equals("appwall", pushMessage.getObjType())) {
                intent = new Intent(context, AppWallActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("app_wall_entry", 1);
                intent.putExtra("app_wall_id", pushMessage.getId());
            } else if (TextUtils.equals("column", pushMessage.getObjType())) {
                intent = new Intent(context, ColumnDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("column_id", pushMessage.getId());
            }
            // An unrecognised object type leaves intent null, and then nothing is shown.
            if (intent != null) {
                showNotification(context, ticker, title, text, intent, false);
            }
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

}
