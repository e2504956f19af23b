package com.renmerel.appso.application;

import android.app.Application;

/**
 * Holds the running application for code that has no Context of its own. AppSoApplication sets it
 * first thing in onCreate.
 */
public class ApplicationHolder {

    private static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }

    static void setApplication(Application application) {
        sApplication = application;
    }
}
