// Stand-in for the LeanCloud SDK (com.avos.avoscloud): analytics; records nothing.
package com.avos.avoscloud;

import android.content.Intent;

public class AVAnalytics {
    public static void trackAppOpened(Intent intent) {
    }
}
