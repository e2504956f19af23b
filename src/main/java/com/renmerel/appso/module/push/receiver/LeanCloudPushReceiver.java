/*
 * Pulls the "payload" string out of the JSON carried in a push broadcast's data extra and passes
 * it to PushNotifier. Broadcasts with another action or no extras stop early, and each failure is
 * logged rather than thrown, so nothing escapes onReceive.
 */
package com.renmerel.appso.module.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.module.push.notify.PushNotifier;

import org.json.JSONObject;

/**
 * Push 消息接收器
 *
 * @see PushNotifier#handlePayload(Context, String) payload 处理函数
 */
public class LeanCloudPushReceiver extends BroadcastReceiver {

    /**
     * Only broadcasts whose action is "com.renmerel.PUSH_MSG" and that carry an extras bundle go any
     * further. Anything else is logged and dropped.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.equals(action, "com.renmerel.PUSH_MSG")) {
            AppLog.logError("appso.leancloud", "receive invaild action : %s", action);
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            AppLog.logError("appso.leancloud", "receive null bundle");
            return;
        }

        // The channel is only logged; nothing else in this receiver uses it.
        String channel = bundle.getString("com.avos.avoscloud.Channel");
        AppLog.debug("appso.leancloud", String.format("channel : %s", channel));

        String data = bundle.getString("com.avos.avoscloud.Data");
        AppLog.debug("appso.leancloud", String.format("data : %s", data));
        // Stays null if parsing data or reading the "payload" key throws anything, since the catch
        // below only logs.
        String payload = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            payload = jsonObject.getString("payload");
        } catch (Exception e) {
            AppLog.error("appso.leancloud", e, "get payload in data fail, data : %s", data);
        }

        // A missing payload and an empty string both end here, so handlePayload only ever receives
        // non-empty text.
        if (TextUtils.isEmpty(payload)) {
            AppLog.logError("appso.leancloud", String.format("payload in data is empty, data : %s", data));
        } else {
            AppLog.debug("appso.leancloud", String.format("get payload success, payload : %s", payload));
            PushNotifier.getInstance().handlePayload(context, payload);
        }
    }
}
