/*
 * Keeps an ordered record of every activity created since init, with the last lifecycle state each
 * reached, so callers can ask whether an activity is on top and resumed. init registers the
 * singleton as the application's lifecycle callback and must run exactly once: a second call
 * throws, and every callback except onActivitySaveInstanceState throws IllegalStateException
 * before it. Creation appends a record and destruction removes it. The start, resume, pause and
 * stop callbacks overwrite the record's state. Records hold activities weakly, and each lookup
 * drops records whose activity has been collected.
 */
package com.renmerel.appso.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    // lifecycle states of a tracked activity
    private static final int NOT_INIT = 0;
    private static final int START = 1;
    private static final int RESUME = 2;
    private static final int PAUSE = 3;
    private static final int STOP = 4;

    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static ActivityTracker sInstance;

    /**
     * Set only by init after registration succeeds, and read by every lifecycle callback through
     * checkInitialized.
     */
    private static boolean sInitialized;

    /**
     * Ordered by creation time with the newest last, which is the only record isTopResumed reads.
     */
    private LinkedList<ActivityRecord> records = new LinkedList<>();

    private ActivityTracker() {
    }

    public static final ActivityTracker getInstance() {
        if (sInstance == null) {
            synchronized (ActivityTracker.class) {
                if (sInstance == null) {
                    sInstance = new ActivityTracker();
                }
            }
        }
        return sInstance;
    }

    @SuppressWarnings("ResourceType")
    private void setActivityState(Activity activity, int state) {
        // An activity with no record, such as one created before init ran, is ignored, so its
        // state changes are dropped.
        ActivityRecord record = findRecord(activity);
        if (record != null) {
            record.state = state;
        }
    }

    public static final void init(Application application) {
        if (sInitialized) {
            throw new IllegalStateException("ActivityUtil has be init already !");
        }

        // A null application throws NullPointerException before registering, leaving sInitialized
        // false so init can be retried.
        Assert.assertNotNull(application);
        application.registerActivityLifecycleCallbacks(getInstance());
        sInitialized = true;
    }

    private ActivityRecord findRecord(Activity activity) {
        int index = indexOf(activity);
        if (index == -1) {
            return null;
        }
        return records.get(index);
    }

    private static void checkInitialized() {
        if (sInitialized == false) {
            throw new IllegalStateException("ActivityUtil shoud be init before using it!");
        }
    }

    private int indexOf(Activity activity) {
        if (activity != null) {
            // Walks from the tail so that removing index i during the scan never shifts an index
            // still to be visited; a match returns its index, and a null activity or no match
            // returns -1.
            for (int i = records.size() - 1; i >= 0; --i) {
                ActivityRecord record = records.get(i);
                if (record.activityRef.get() == null) {
                    records.remove(i);
                } else {
                    if (record.activityRef.get().equals(activity)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public boolean isTopResumed(Activity activity) {
        if (activity != null) {
            // Only the tail is checked: if its activity was collected, the result is false even
            // when an earlier record is resumed.
            ActivityRecord topRecord = records.peekLast();
            return topRecord != null && topRecord.activityRef.get() != null && topRecord.activityRef.get().equals(activity) && topRecord.state == RESUME;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        checkInitialized();
        if (activity != null) {
            // The new record starts as NOT_INIT until onActivityStarted sets START.
            records.addLast(new ActivityRecord(activity));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        checkInitialized();
        if (activity != null) {
            int index = indexOf(activity);
            if (index != -1) {
                // indexOf has already pruned collected records, so the index is still valid here.
                records.remove(index);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        checkInitialized();
        setActivityState(activity, PAUSE);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        checkInitialized();
        setActivityState(activity, RESUME);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // nothing to do
    }

    @Override
    public void onActivityStarted(Activity activity) {
        checkInitialized();
        setActivityState(activity, START);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        checkInitialized();
        setActivityState(activity, STOP);
    }

    /**
     * Pairs a weak reference to one activity with its latest lifecycle state constant.
     */
    private static class ActivityRecord {
        WeakReference<Activity> activityRef;
        int state;

        public ActivityRecord(Activity activity) {
            Assert.assertNotNullWithMessage(activity, "arg activity can not be null");
            this.activityRef = new WeakReference<>(activity);
            state = NOT_INIT;
        }
    }
}
