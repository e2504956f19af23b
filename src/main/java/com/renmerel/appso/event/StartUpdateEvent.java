package com.renmerel.appso.event;

/**
 * Posted by the update dialogs; reaches the StartDownloadEvent subscribers.
 */
public class StartUpdateEvent extends StartDownloadEvent {
}
