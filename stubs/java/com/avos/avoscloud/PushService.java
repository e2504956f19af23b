// Stand-in for the LeanCloud SDK (com.avos.avoscloud): its push connection service. No push server is
// here; the service does nothing.
package com.avos.avoscloud;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
