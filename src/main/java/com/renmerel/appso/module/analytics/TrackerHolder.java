/*
 * Lazily creates the single Google Analytics Tracker, configured from the global_tracker XML
 * resource and with advertising-ID collection turned on. Double-checked locking over a volatile
 * field makes concurrent first callers agree on one instance. ApplicationHolder must already hold
 * the Application when the first call arrives.
 */
package com.renmerel.appso.module.analytics;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.renmerel.appso.R;
import com.renmerel.appso.application.ApplicationHolder;

class TrackerHolder {

  private static volatile Tracker tracker;

  static Tracker getTracker() {
    if (tracker == null) {
      synchronized (TrackerHolder.class) {
        if (tracker == null) {
          GoogleAnalytics googleAnalytics =
              GoogleAnalytics.getInstance(ApplicationHolder.getApplication());
          Tracker newTracker = googleAnalytics.newTracker(R.xml.global_tracker);
          newTracker.enableAdvertisingIdCollection(true);
          // The volatile field is written only after configuration, so another thread never sees a
          // tracker that lacks advertising-ID collection.
          tracker = newTracker;
        }
      }
    }
    return tracker;
  }

}
