/*
 * Polls the server for notifications about once a minute and shows each one as a push message.
 * Every start command calls pollNotifications; its callback shows the results and then calls
 * scheduleNextPoll. That method sets an alarm whose PendingIntent starts this same service again,
 * so the loop continues through repeated onStartCommand calls. onDestroy runs cancelPoll and then
 * sets destroyed, so callbacks that arrive later neither show anything nor schedule another poll.
 * cancelPoll can only match the alarm because it rebuilds an identical PendingIntent: request code
 * 1, the same target intent and the same flag.
 */
package com.renmerel.appso.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.model.Notification;
import com.renmerel.appso.model.PushMessage;
import com.renmerel.appso.module.push.notify.PushNotifier;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.AppsoCallback;
import com.renmerel.appso.network.NetworkClient;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.Random;

public class PullingNotificationService extends Service {

    private final String tag = "PollingNotification";

    /**
     * Created once per service instance in the constructor and reused by every poll.
     */
    private ApiService apiService;
    private Random random;
    /**
     * Becomes true once onDestroy runs; the network callbacks read it because they may complete
     * after that point.
     */
    private boolean destroyed;

    public PullingNotificationService() {
        apiService = NetworkClient.createService(ApiService.class);
        random = new Random();
        destroyed = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(tag, String.format("onCreate %s", this.toString()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start, including those fired by the alarm, issues one request; a start that arrives
        // while a request is in flight issues another.
        pollNotifications();
        Log.d(tag, String.format("onStartCommand %s", this.toString()));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelPoll();
        destroyed = true;
        Log.d(tag, String.format("onDestroy %s", this.toString()));
    }

    private void pollNotifications() {
        apiService.getNotifications().enqueue(new AppsoCallback<ListResponse<Notification>>(this, false) {
            @Override
            public void onSuccess(ListResponse<Notification> response) {
                final Context context = getApplicationContext();
                // After onDestroy the callback stops here, so no messages are shown and no next
                // poll is scheduled.
                if (context != null && !destroyed) {
                    int pushNotifyCount = 0;
                    // A null response or null data counts as zero received, and the next poll is
                    // still scheduled below.
                    if (response != null && response.getData() != null) {
                        pushNotifyCount = response.getData().size();
                    }
                    Log.d(tag, String.format("polling notification done, %d received", pushNotifyCount));

                    if (pushNotifyCount > 0) {
                        // Null entries are filtered out, and entries whose context or push message
                        // is null or empty are skipped. Each remaining entry becomes a PushMessage
                        // carrying the notification's event type and is shown through
                        // PushNotifier. Subscribing without a scheduler runs all of this on the
                        // callback thread before scheduleNextPoll.
                        io.reactivex.Observable.fromIterable(response.getData())
                                .filter(
                                        new Predicate<Notification>() {
                                            @Override
                                            public boolean test(Notification notification) throws Exception {
                                                return null != notification;
                                            }
                                        }
                                )
                                .subscribe(
                                        new Consumer<Notification>() {
                                            @Override
                                            public void accept(Notification notify) {
                                                String content = null == notify.getContext() ? null :
                                                        notify.getContext().getPushMessage();
                                                if (!TextUtils.isEmpty(content)) {
                                                    AppLog.debug("appso.push", String.format("pushMessage : %s", content));
                                                    PushMessage pushMessage = new PushMessage();
                                                    pushMessage.setEventType(notify.getEventType());
                                                    pushMessage.setPushMessage(content);
                                                    PushNotifier.getInstance().showPushMessage(context, pushMessage);
                                                }
                                            }
                                        }
                                );
                    }
                    scheduleNextPoll();
                }
            }

            @Override
            public void onError(int code) {
                final Context context = getApplicationContext();
                // Failures also schedule another poll, so a server error only delays the next
                // attempt by the usual interval.
                if (context != null && !destroyed) {
                    Log.e(tag, String.format("polling notification fail! status code : %d", code));
                    scheduleNextPoll();
                }
            }
        });
    }

    private void scheduleNextPoll() {
        // schedule next check
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // FLAG_ONE_SHOT lets the PendingIntent be used only once. Each schedule builds it with
        // request code 1 and this exact intent, and cancelPoll must build the same one to match
        // it.
        PendingIntent pendingIntent = PendingIntent.getService(
                this, 1,
                new Intent(this, PullingNotificationService.class),
                PendingIntent.FLAG_ONE_SHOT
        );

        // random.nextInt(30) adds 0 to 29 ms, so the delay ranges from 60000 to 60029 ms.
        long pollTime = 60000 + random.nextInt(30);

        // Below API 19 this uses set; API 19 to 22 use setExact; from API 23,
        // setExactAndAllowWhileIdle lets the alarm fire in Doze idle mode as well.
        if (android.os.Build.VERSION.SDK_INT < 19) {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + pollTime, pendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= 19 && android.os.Build.VERSION.SDK_INT < 23) {
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + pollTime, pendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= 23) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + pollTime, pendingIntent);
        }
    }

    private void cancelPoll() {
        PendingIntent pendingIntent = PendingIntent.getService(
                this, 1,
                new Intent(this, PullingNotificationService.class),
                PendingIntent.FLAG_ONE_SHOT
        );
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
    }
}
