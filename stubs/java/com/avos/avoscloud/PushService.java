// Stand-in for the LeanCloud SDK (com.avos.avoscloud): its push connection service. No push server is
// here; deliver does what the service does with a message that arrives from it.
package com.avos.avoscloud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A pushed message: broadcast to this app under the action its data names, with the channel and the data. */
    public static void deliver(Context context, String channel, String data) throws JSONException {
        Intent intent = new Intent(new JSONObject(data).getString("action"));
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.avos.avoscloud.Channel", channel);
        intent.putExtra("com.avos.avoscloud.Data", data);
        context.sendBroadcast(intent);
    }
}
