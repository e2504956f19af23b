/*
 * Robolectric tests of how the app turns pushed messages and polled server notifications into
 * system notifications, and of where tapping them leads. Messages enter through
 * PushService.deliver, wrapped in the JSON shape that push and pushPayload build. Notifications
 * are read from the shadow NotificationManager and tapped by sending their content intent and
 * building the activity it started. Personal pushes and polling need a user logged in with
 * loginWeibo before MainActivity starts. The backend started in setUp serves the articles and
 * comments that the opened screens load.
 */
package com.renmerel.appso.module.push;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.avos.avoscloud.PushService;
import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;
import com.renmerel.appso.module.profile.ui.activity.MyNotificationActivity;
import com.renmerel.appso.service.PullingNotificationService;
import com.renmerel.appso.util.AppPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Push: LeanCloud's broadcast and the polling service show notifications that open their screens. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private Application app;

    @Before
    public void setUp() {
        TestApp.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /** A message of the push server, as LeanCloud's push connection hands it to the app. */
    private void push(String data) throws Exception {
        // Hands the raw message to the app on channel "public", then settles so the notification
        // is posted before the caller counts it.
        PushService.deliver(app, "public", data);
        TestApp.settle(300);
    }

    private void pushPayload(JSONObject payload) throws Exception {
        // The payload goes in as a JSON string inside the outer message, not as a nested object,
        // next to the action that the tests show the app handles.
        push(new JSONObject().put("action", "com.renmerel.PUSH_MSG").put("payload", payload.toString()).toString());
    }

    private List<Notification> shown() {
        // All notifications currently posted through the app's NotificationManager. Nothing clears
        // them within a test, so counts only grow.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification and builds the screen it starts. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T tap(Notification notification) throws Exception {
        // Sending the PendingIntent starts its activity on the application. That intent is then
        // taken from the queue and the named class is built with it, so the caller gets the real
        // screen. The unchecked cast fails only at the caller, if the screen has an unexpected
        // type.
        notification.contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.settle(1500);
        return activity;
    }

    @Test
    public void articlePushShowsNotificationThatOpensTheArticle() throws Exception {
        pushPayload(new JSONObject().put("obj_type", "article").put("id", 2).put("content", "五个修图技巧"));

        // One article push gives exactly one notification, with the app title and the pushed
        // content as its text.
        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals("AppSo", shadowOf(notification).getContentTitle());
        assertEquals("五个修图技巧", shadowOf(notification).getContentText());
        // from Android 8 a notification shows only in a channel the app created
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        ArticleActivity article = tap(notification);
        // The article screen loaded article 2 from the backend and put its body into the web view,
        // which shows the tap carried the right id.
        assertTrue(shadowOf((android.webkit.WebView) article.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data
                .contains("Snapseed 修图入门"));
    }

    @Test
    public void personalPushNeedsLoginThenSetsUnreadDotAndOpensNotificationList() throws Exception {
        // A personal event is shown only to a logged-in user, so this first delivery, made while
        // logged out, posts nothing.
        JSONObject personal = new JSONObject().put("event_type", "article_comment").put("push_message", "小明 回复了你");
        pushPayload(personal);
        assertEquals(0, shown().size());

        loginWeibo("1234567");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle(2000);
        ImageView bell = main.findViewById(R.id.notification_src);
        // Before the second push, the bell shows the icon without the unread dot.
        assertEquals(R.drawable.ic_profile_notifications, shadowOf(bell.getDrawable()).getCreatedFromResId());

        pushPayload(personal);
        // The same push, now logged in, switches the bell to the dotted icon and posts a
        // notification.
        assertEquals(R.drawable.ic_profile_notifications_with_dot, shadowOf(bell.getDrawable()).getCreatedFromResId());
        assertEquals(1, shown().size());
        assertEquals("小明 回复了你", shadowOf(shown().get(0)).getContentText());
        assertTrue(tap(shown().get(0)) instanceof MyNotificationActivity);
    }

    @Test
    public void pollingShowsEachNewNotificationOfTheServerOnce() throws Exception {
        // User 8888 logs in first only so the test can keep that user's token; the second login
        // leaves user 1234567 signed in.
        loginWeibo("8888");
        String otherUser = (String) AppPreferences.getInstance().get("token", "");
        loginWeibo("1234567");
        // With this setting on, MainActivity is expected to start PullingNotificationService,
        // which the loop below looks for.
        AppPreferences.getInstance().put("setting_greenify", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle(1000);
        // while the app runs, another user answers Ann's comment
        HttpURLConnection reply = (HttpURLConnection) new URL(System.getProperty("appso.server")
                + "/api/v5/appso/article/1/comment/").openConnection();
        // The reply is posted straight to the backend under the other user's token, as a child of
        // comment 1, so the logged-in user has a new notification on the server.
        reply.setRequestMethod("POST");
        reply.setRequestProperty("Authorization", otherUser);
        reply.setRequestProperty("Content-Type", "application/json");
        reply.setDoOutput(true);
        reply.getOutputStream().write("{\"parent_id\":1,\"content\":\"我也种了\"}".getBytes(StandardCharsets.UTF_8));
        // A 201 response means the backend stored the reply before polling runs.
        assertEquals(201, reply.getResponseCode());
        Intent polling;
        // Takes started services until it reaches the polling service's intent, dropping any
        // others. The loop throws NullPointerException if that service was never started.
        do {
            polling = shadowOf(main).getNextStartedService();
        } while (!PullingNotificationService.class.getName().equals(polling.getComponent().getClassName()));

        // Runs the polling service by hand with start id 1. One pass finds the new reply, posts it
        // and marks unread notifications in preferences.
        Robolectric.buildService(PullingNotificationService.class, polling).create().startCommand(0, 1);
        TestApp.settle(1500);
        assertEquals(1, shown().size());
        assertTrue(shadowOf(shown().get(0)).getContentText().toString().endsWith("回复了你：我也种了"));
        assertEquals(true, AppPreferences.getInstance().get("has_unread_notification", false));

        // A second pass, with start id 2, sees the same reply on the server but must not post it
        // again, so the count stays at 1.
        Robolectric.buildService(PullingNotificationService.class, polling).create().startCommand(0, 2);
        TestApp.settle(1500);
        assertEquals(1, shown().size());
        assertTrue(tap(shown().get(0)) instanceof MyNotificationActivity);
    }

    @Test
    public void eachNotificationOpensItsOwnArticle() throws Exception {
        // Two article pushes in a row must give two separate notifications.
        pushPayload(new JSONObject().put("obj_type", "article").put("id", 1).put("content", "种一片森林"));
        pushPayload(new JSONObject().put("obj_type", "article").put("id", 2).put("content", "五个修图技巧"));

        assertEquals(2, shown().size());
        for (Notification notification : shown()) {
            // the later notification must leave the earlier one's tap working
            assertTrue(!shadowOf(notification.contentIntent).isCanceled());
            Intent target = shadowOf(notification.contentIntent).getSavedIntent();
            // Each notification is matched to its article by content text, so the order of shown()
            // does not matter.
            int id = "种一片森林".equals(shadowOf(notification).getContentText().toString()) ? 1 : 2;
            assertEquals(id, target.getIntArrayExtra("article_ids")[0]);
        }
    }

    @Test
    public void pushesThatCannotBeShownAreDroppedQuietly() throws Exception {
        loginWeibo("1234567");
        // data without a payload, a payload that is no JSON (both with a '%', as in encoded links), an unknown type
        push(new JSONObject().put("action", "com.renmerel.PUSH_MSG").put("alert", "50% off").toString());
        push(new JSONObject().put("action", "com.renmerel.PUSH_MSG").put("payload", "100% broken").toString());
        pushPayload(new JSONObject().put("obj_type", "video").put("id", 3).put("content", "视频"));

        // None of the three pushes posts a notification, and none may throw, since an exception
        // would fail the test.
        assertEquals(0, shown().size());
    }
}
