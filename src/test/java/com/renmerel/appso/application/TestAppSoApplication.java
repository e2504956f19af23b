package com.renmerel.appso.application;

import com.renmerel.appso.util.ActivityTracker;

import java.lang.reflect.Field;

/**
 * The app's own application for each test. Robolectric keeps statics between tests of one sandbox,
 * where a phone starts a fresh process: the activity tracker's one-time init is reset first.
 */
public class TestAppSoApplication extends AppSoApplication {

    @Override
    public void onCreate() {
        try {
            Field initialized = ActivityTracker.class.getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            initialized.setBoolean(null, false);
            Field instance = ActivityTracker.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
