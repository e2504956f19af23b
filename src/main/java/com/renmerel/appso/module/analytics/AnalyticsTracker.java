/*
 * Wraps a Google Analytics Tracker to send event and screen-view hits, and logs each hit under the
 * "appso.statistics" debug tag. getInstance builds a new wrapper on every call, but every wrapper
 * shares the one process-wide Tracker from TrackerHolder, so state such as the screen name is
 * shared too. setScreenName returns the wrapper, so setScreenName(name).sendScreenView() sets the
 * screen before the hit goes out.
 */
package com.renmerel.appso.module.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmerel.appso.log.AppLog;

public class AnalyticsTracker {

  private Tracker tracker;

  public AnalyticsTracker(Tracker tracker) {
    this.tracker = tracker;
  }

  /**
   * Allocates a fresh wrapper on each call; only the underlying Tracker is reused.
   */
  public static AnalyticsTracker getInstance() {
    return new AnalyticsTracker(TrackerHolder.getTracker());
  }

  /**
   * The name is stored on the shared Tracker, so it also applies to later hits sent through any
   * other wrapper.
   */
  public AnalyticsTracker setScreenName(String name) {
    tracker.setScreenName(name);
    return this;
  }

  public void sendEvent(String category, String action) {
    tracker.send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .build());
    AppLog.debug("appso.statistics", String.format("GA => category : %s, action : %s",
        category, action));
  }

  public void sendEventWithLabel(String category, String action, String label) {
    tracker.send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .setLabel(label)
        .build());
    AppLog.debug("appso.statistics", String.format("GA => category : %s, action : %s, label : %s",
        category, action, label));
  }

  public void sendScreenView() {
    tracker.send(new HitBuilders.ScreenViewBuilder().build());
    AppLog.debug("appso.statistics", "GA => screen view");
  }

}
