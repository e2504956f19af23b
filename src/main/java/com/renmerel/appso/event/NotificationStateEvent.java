package com.renmerel.appso.event;

/**
 * The unread state of the notifications changed.
 */
public class NotificationStateEvent {
}
