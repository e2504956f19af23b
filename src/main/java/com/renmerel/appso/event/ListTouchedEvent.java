package com.renmerel.appso.event;

/**
 * The search result list was touched; reaches the HideSoftInputEvent subscribers.
 */
public class ListTouchedEvent extends HideSoftInputEvent {
}
