// Stand-in for the LeanCloud SDK (com.avos.avoscloud): its receiver for Xiaomi push messages. No push server is here; it does nothing.
package com.avos.avoscloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AVMiPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
