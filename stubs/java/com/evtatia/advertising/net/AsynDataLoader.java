// Stands in for the ad SDK's missing part: plain HTTP GETs off the main thread, answers on the
// main thread.
package com.evtatia.advertising.net;

import android.os.Handler;
import android.os.Looper;

import com.evtatia.advertising.until.InLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsynDataLoader {

    public interface HttpCallback {
        void request(int code, String jsonData);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A failed request answers code -1 and null data; a null callback gets nothing.
     */
    public static void load(final String url, final HttpCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String data = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    code = connection.getResponseCode();
                    data = new String(readAll(code < 400 ? connection.getInputStream() : connection.getErrorStream()), "UTF-8");
                } catch (Throwable e) {
                    InLog.e("Advertising", "request " + url, e);
                }
                if (callback != null) {
                    final int resultCode = code;
                    final String resultData = data;
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.request(resultCode, resultData);
                        }
                    });
                }
            }
        });
    }

    public static InputStream openStream(String url) throws IOException {
        return new URL(url).openStream();
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    public static void runInBackground(Runnable runnable) {
        Thread thread = new Thread(runnable, "Advertising");
        thread.setDaemon(true);
        thread.start();
    }

    public static void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }
}
