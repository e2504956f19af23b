// Stand-in for the Xiaomi push SDK (MiPush): its message dispatch service. No push server is here; the service does nothing.
package com.xiaomi.mipush.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageHandleService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
