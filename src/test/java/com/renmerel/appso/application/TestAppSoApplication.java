package com.renmerel.appso.application;

import com.renmerel.appso.util.ActivityTracker;

import java.lang.reflect.Field;

/**
 * The app's own application for each test. Robolectric keeps statics between tests of one sandbox,
 * where a phone starts a fresh process: what a new process would clear is cleared first (the
 * activity tracker's one-time init, the preferences file of the first test, the event bus with
 * the activities of earlier tests, ButterKnife's click debounce, the file provider's roots, the
 * user the Weibo and WeChat stand-ins answer with).
 */
public class TestAppSoApplication extends AppSoApplication {

    @Override
    public void onCreate() {
        try {
            set(ActivityTracker.class, "sInitialized", null, false);
            set(ActivityTracker.class, "sInstance", null, null);
            set(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null, null);
            set(butterknife.internal.DebouncingOnClickListener.class, "enabled", null, true);
            set(android.support.v4.content.FileProvider.class, "sCache", null, new java.util.HashMap<>());
            com.sina.weibo.sdk.auth.sso.SsoHandler.uid = "wb-user-1";
            com.tencent.mm.sdk.openapi.WXAPIFactory.authCode = "wx-user-1";
            ApplicationHolder.setApplication(this);
            Object prefs = com.renmerel.appso.util.AppPreferences.getInstance();
            set(prefs.getClass(), "prefs", prefs, getSharedPreferences("app_so_data", MODE_PRIVATE));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    private static void set(Class<?> type, String name, Object target, Object value)
            throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
