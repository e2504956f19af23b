package com.renmerel.appso.event;

/**
 * Start downloading the new app version.
 */
public class StartDownloadEvent {
}
