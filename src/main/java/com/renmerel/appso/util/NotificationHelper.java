/*
 * Posts notifications through the system NotificationManager from a lazily created singleton, and
 * can remember their ids so they can be cancelled together later. On Android O and above, every
 * post first creates the "appso_push" channel. Recorded ids accumulate until cancelRecorded
 * cancels each one and empties the list.
 */
package com.renmerel.appso.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.renmerel.appso.application.ApplicationHolder;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {

    public static final String CHANNEL_ID = "appso_push";

    private NotificationManager notificationManager;

    /**
     * Created on the first recorded id. Duplicate ids are kept, so such an id is cancelled more
     * than once.
     */
    private List<Integer> notificationIds;

    private NotificationHelper() {
        this.notificationManager = (NotificationManager) ApplicationHolder
                .getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void recordNotificationId(int id) {
        if (notificationIds == null) {
            notificationIds = new ArrayList<>();
        }
        notificationIds.add(id);
    }

    public void notify(int id, Notification notification, boolean record) {
        if (record) {
            recordNotificationId(id);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not replace it, so calling this
            // before every post is allowed.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "AppSo", NotificationManager.IMPORTANCE_DEFAULT));
        }

        notificationManager.notify(id, notification);
    }

    public void cancelRecorded() {
        if (notificationIds != null) {
            for (int i : notificationIds) {
                notificationManager.cancel(i);
            }

            // Emptied so that a later call cancels only ids recorded after this one.
            notificationIds.clear();
        }
    }

    private static class InstanceHolder {

        private static final NotificationHelper INSTANCE = new NotificationHelper();

    }

}
