// Stand-in for the Huawei push SDK: its push connection service. No push server is here; the service does nothing.
package com.huawei.android.pushagent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
