package com.renmerel.appso.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renmerel.appso.application.ApplicationHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton; the holder class creates it on the first getInstance call.
 */
public class NotificationHelper {

    private NotificationManager notificationManager;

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

    /**
     * Only notifications posted with record true are cancelled by cancelRecorded; others stay
     * visible.
     */
    public void notify(int id, Notification notification, boolean record) {
        if (record) {
            recordNotificationId(id);
        }

        notificationManager.notify(id, notification);
    }

    /**
     * Cancels every recorded id, then clears the list, so a second call cancels nothing.
     */
    public void cancelRecorded() {
        if (notificationIds != null) {
            for (int i : notificationIds) {
                notificationManager.cancel(i);
            }

            notificationIds.clear();
        }
    }

    private static class InstanceHolder {

        private static final NotificationHelper INSTANCE = new NotificationHelper();

    }

}
