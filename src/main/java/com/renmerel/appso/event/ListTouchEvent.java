package com.renmerel.appso.event;

/**
 * The comment list was touched; reaches the HideKeyboardEvent subscribers.
 */
public class ListTouchEvent extends HideKeyboardEvent {
}
