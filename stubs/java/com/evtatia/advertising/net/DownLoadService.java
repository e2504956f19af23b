// Stands in for the ad SDK's missing part: the download of a file offered by an ad landing page
// (extra "url") into the app's external Downloads folder.
package com.evtatia.advertising.net;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.evtatia.advertising.until.InLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownLoadService extends IntentService {

    public DownLoadService() {
        super("DownLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), String.valueOf(Uri.parse(url).getLastPathSegment()));
        try {
            byte[] data = AsynDataLoader.readAll(AsynDataLoader.openStream(url));
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            InLog.e("Advertising", "download " + url, e);
        }
    }
}
