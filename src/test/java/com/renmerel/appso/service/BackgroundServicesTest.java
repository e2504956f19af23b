/*
 * Runs the app's background services against the local server and checks the results through the
 * API or preferences instead of the UI. Each service is started the way its callers start it, with
 * app.startService or Navigator, and then run by SettingTest.runService from that intent;
 * downloads go through AppUpdateTest.runDownload. vote and voted work as a pair: vote sends a like
 * or unlike, and voted asks the server for the item's current state as the logged-in user.
 */
package com.renmerel.appso.service;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVInstallation;
import com.google.gson.JsonObject;
import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.module.setting.AppUpdateTest;
import com.renmerel.appso.module.setting.SettingTest;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.AppInfoUtil;
import com.renmerel.appso.util.AppPreferences;
import com.renmerel.appso.util.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The background services against the backend replacement, each run from the intent its caller sends. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built with the app's NetworkClient, so its requests go to the same server address as the
     * app's.
     */
    private final ApiService api = NetworkClient.createService(ApiService.class);

    @Before
    public void setUp() {
        TestApp.startServer();
    }

    private void vote(String type, long id, int action) {
        // Action 0 likes and 1 unlikes, as the test below checks; the service reads its type,
        // action and id from these extras.
        app.startService(new Intent(app, VoteService.class)
                .putExtra("vote_type", type).putExtra("vote_action", action).putExtra("vote_id", id));
        SettingTest.runService(VoteService.class);
    }

    private boolean voted(String type, long id) throws Exception {
        String ids = String.valueOf(id);
        // Each vote type has its own query, and any other type, such as appwall_collection_vote,
        // falls to the collection query; get(0) reads the single requested id.
        switch (type) {
            case "article_vote":
                return api.getVotedArticles(ids).execute().body().getData().get(0).isVoted();
            case "appwall_vote":
                return api.getVotedAppWalls(ids).execute().body().getData().get(0).isVoted();
            default:
                return api.getVotedCollections(ids).execute().body().getData().get(0).isVoted();
        }
    }

    @Test
    public void voteServiceLikesAndUnlikesArticlesWallsAndCollections() throws Exception {
        loginWeibo("1234567");
        for (String type : new String[]{"article_vote", "appwall_vote"}) {
            vote(type, 1, 0);
            assertTrue(type, voted(type, 1));
            vote(type, 1, 1);
            assertFalse(type, voted(type, 1));
        }
        // Collections go through Navigator.startVoteService, whose first argument is the action
        // and second the id.
        Navigator.startVoteService(0, 2, app);
        SettingTest.runService(VoteService.class);
        assertTrue(voted("appwall_collection_vote", 2));
        Navigator.startVoteService(1, 2, app);
        SettingTest.runService(VoteService.class);
        assertFalse(voted("appwall_collection_vote", 2));
    }

    @Test
    public void deviceTokenIsBoundOncePerVersionAfterLogin() throws Exception {
        String installation = AVInstallation.getCurrentInstallation().getInstallationId();
        // logged out: nothing is bound
        app.startService(new Intent(app, BindDeviceTokenService.class));
        // While logged out, the service binds nothing and does not start the muted-channel sync.
        SettingTest.runService(BindDeviceTokenService.class);
        assertNull(AppUpdateTest.findStartedService(SyncMutedChannelsService.class));

        loginWeibo("1234567");
        SettingTest.runService(BindDeviceTokenService.class);
        String token = (String) AppPreferences.getInstance().get("token", "");
        JsonObject device = SettingTest.device(installation, token);
        // Binding records the device as active with the app's version name and sets the
        // per-version flag in preferences.
        assertTrue(device.get("is_active").getAsBoolean());
        assertEquals(AppInfoUtil.getVersionName(), device.get("version").getAsString());
        assertTrue((Boolean) AppPreferences.getInstance().get(AppInfoUtil.getDeviceTokenBindKey(), false));

        // bound for this version: no request goes out again (one would fail here and clear the flag)
        String server = System.getProperty("appso.server");
        System.setProperty("appso.server", "http://127.0.0.1:9");
        try {
            app.startService(new Intent(app, BindDeviceTokenService.class));
            SettingTest.runService(BindDeviceTokenService.class);
        } finally {
            // Restored in finally so the following checks and tests reach the server again.
            System.setProperty("appso.server", server);
        }
        assertTrue((Boolean) AppPreferences.getInstance().get(AppInfoUtil.getDeviceTokenBindKey(), false));
    }

    @Test
    public void failedDownloadsInstallNothingAndSayTheWallpaperWasNotSaved() throws Exception {
        String missing = System.getProperty("appso.server") + "/uploads/none.apk";
        Intent apk = new Intent(app, ApkDownloadService.class).putExtra("download_url", missing).putExtra("key_app_name", "x");
        AppUpdateTest.runDownload(apk, () -> false);
        // A missing apk leaves no installer activity started and no notification behind.
        assertNull(shadowOf(app).getNextStartedActivity());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());

        Intent picture = new Intent(app, PictureDownloadService.class)
                .putExtra("download_url", "http://media.example/app_media/android/none.jpg");
        // The condition skips the save-started toast and stops at the next toast, which must be
        // the failure message.
        AppUpdateTest.runDownload(picture, () -> ShadowToast.shownToastCount() > 0
                && !app.getString(R.string.easter_egg_save_start).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.easter_egg_save_fail), ShadowToast.getTextOfLatestToast());
    }
}
