package com.renmerel.appso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * Runs the app as the program joins itself: the backend replacement on this machine (the
 * "appso.server" setting points the app at it), the main looper driven in small steps while real
 * network replies arrive, and each started activity built from the intent the app sent.
 */
public final class TestApp {

    private static BackendServer server;

    private TestApp() {
    }

    /** Starts the backend replacement with the sample data unless the start command already did. */
    public static void startServer() {
        if (System.getProperty("appso.server") == null || server != null) {
            if (server != null) {
                server.stop();
            }
            try {
                server = BackendServer.start("stubs/data/sample.json", 0);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("appso.server", "http://127.0.0.1:" + server.port());
        }
    }

    /** The sample data, for a test to extend before it starts a server of its own. */
    public static JsonObject sampleData() {
        try {
            return new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/data/sample.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a backend replacement with the given data and points the app at it; the caller stops it. */
    public static BackendServer startServer(JsonObject data) {
        try {
            File file = File.createTempFile("data", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
            BackendServer own = BackendServer.start(file.getPath(), 0);
            System.setProperty("appso.server", "http://127.0.0.1:" + own.port());
            return own;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app run for the given time: the main looper's clock and real time both move on. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 15 s for {@code from} to start an activity, then builds it with the app's intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        for (int i = 0; i < 150 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            settle(100);
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(500);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity's name and the texts it shows, one line each. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder("== ").append(activity.getClass().getSimpleName()).append('\n');
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }
}
