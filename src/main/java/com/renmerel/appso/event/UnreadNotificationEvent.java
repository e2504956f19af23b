package com.renmerel.appso.event;

/**
 * A notification was pushed; reaches the NotificationStateEvent subscribers.
 */
public class UnreadNotificationEvent extends NotificationStateEvent {
}
