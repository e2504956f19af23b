/*
 * Drives the notification settings screen the way a user reaches it (app start, settings,
 * notification row) against the local server started in setUp, and checks the switches against the
 * server's muted-channel list. Each test logs a user in first, because the switches are read and
 * written per login. toggle clicks one switch and waits so that its request finishes before
 * anything is read back. mutedOnServer reads the list through the same ApiService the app uses, so
 * it answers for whichever user is logged in at that moment. Reopening the screen after a fresh
 * startApp shows what the phone kept, not the old screen's state.
 */
package com.renmerel.appso.module.setting;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.model.MutedChannel;
import com.renmerel.appso.module.setting.ui.activity.NotificationSettingActivity;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.service.BindDeviceTokenService;
import com.renmerel.appso.service.SyncMutedChannelsService;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The three notification switches, kept on the server and per user on the phone. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts against the server that all the helpers
        // below talk to.
        TestApp.startServer();
    }

    private static NotificationSettingActivity open() {
        // Goes through a fresh app start each time, so the screen is built from what the app
        // stored rather than from an earlier activity.
        return open(SettingTest.openSettings(SettingTest.startApp()));
    }

    private static NotificationSettingActivity open(android.app.Activity settings) {
        settings.findViewById(R.id.notification_setting).performClick();
        return TestApp.next(settings);
    }

    private static SwitchCompat toggle(NotificationSettingActivity screen, int id) {
        SwitchCompat sw = screen.findViewById(id);
        sw.performClick();
        // Gives the mute or unmute request from the click 1000 ms to finish, so callers can read
        // the switch and the server right away.
        TestApp.settle(1000);
        return sw;
    }

    /** The caller's muted channels as the server keeps them. */
    private static Set<String> mutedOnServer() throws Exception {
        // A TreeSet makes the comparison independent of the order the server returns channels in,
        // and collapses duplicates.
        Set<String> channels = new TreeSet<>();
        for (MutedChannel c : NetworkClient.createService(ApiService.class).getMutedChannels().execute().body().getData()) {
            // Every muted entry must carry this provider, so a channel under any other provider
            // fails the test instead of being counted.
            assertEquals("leancloud_push_android_appso", c.getProvider());
            channels.add(c.getChannel());
        }
        return channels;
    }

    @Test
    public void switchesMuteTheirChannelsOnTheServerAndAreKeptPerUser() throws Exception {
        loginWeibo("1234567");
        NotificationSettingActivity screen = open();
        // With nothing muted yet, the switch starts checked.
        assertTrue(((SwitchCompat) screen.findViewById(R.id.comment_replied)).isChecked());

        toggle(screen, R.id.comment_replied);
        toggle(screen, R.id.appwall_voted);
        toggle(screen, R.id.appwall_voted);
        // comment_replied is turned off once and appwall_voted is turned off and back on, so only
        // the first stays muted; comment_replied covers two channels (articles and app-wall
        // collections), and the double toggle leaves nothing on the server.
        assertEquals(new TreeSet<>(java.util.Arrays.asList("appso_appwall_collection_comment_replied_android",
                "appso_article_comment_replied_android")), mutedOnServer());
        screen = open(SettingTest.openSettings(SettingTest.startApp()));
        assertFalse(((SwitchCompat) screen.findViewById(R.id.comment_replied)).isChecked());
        // After a fresh start, the unchecked switch stays unchecked and the toggled-back switch
        // shows checked, read from what the phone stored.
        assertTrue(((SwitchCompat) screen.findViewById(R.id.appwall_voted)).isChecked());

        // another user on this phone has their own settings
        loginWeibo("7654321");
        screen = open(SettingTest.openSettings(SettingTest.startApp()));
        // The first user's muted switch shows checked here, so the stored state is keyed by user.
        assertTrue(((SwitchCompat) screen.findViewById(R.id.comment_replied)).isChecked());
    }

    @Test
    public void aFailedRequestToastsAndLeavesTheStoredSetting() throws Exception {
        loginWeibo("1234567");
        NotificationSettingActivity screen = open();
        String server = System.getProperty("appso.server");
        // The app reads the server address from this property, so pointing it at a port with no
        // server makes the switch's request fail; the finally block restores it even if the
        // assertion throws, so later steps reach the server again.
        System.setProperty("appso.server", "http://127.0.0.1:9");
        try {
            // Still checked after the click, so the failed request puts the switch back where it
            // was.
            assertTrue(toggle(screen, R.id.appwall_comment).isChecked());
        } finally {
            System.setProperty("appso.server", server);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_setting_operation_fail),
                ShadowToast.getTextOfLatestToast());
        // Nothing was muted on the server by the failed attempt.
        assertTrue(mutedOnServer().isEmpty());
        screen = open(SettingTest.openSettings(SettingTest.startApp()));
        // The stored value also stays unchanged, so a new screen shows the switch on.
        assertTrue(((SwitchCompat) screen.findViewById(R.id.appwall_comment)).isChecked());
    }

    @Test
    public void afterLoginTheMutedChannelsAreFilledInFromTheServer() throws Exception {
        loginWeibo("1234567");
        // Mutes the app-wall vote channel on the server for this user.
        toggle(open(), R.id.appwall_voted);

        // the same user on a fresh install
        RuntimeEnvironment.getApplication().getSharedPreferences("app_so_data", Context.MODE_PRIVATE).edit().clear().commit();
        loginWeibo("1234567");
        // Binding runs before the sync, and the sync then fills the phone's switches from the
        // server; each service runs from the intent the app itself started.
        SettingTest.runService(BindDeviceTokenService.class);
        SettingTest.runService(SyncMutedChannelsService.class);
        NotificationSettingActivity screen = open();
        // Only the channel muted on the server shows off; the others default to on.
        assertFalse(((SwitchCompat) screen.findViewById(R.id.appwall_voted)).isChecked());
        assertTrue(((SwitchCompat) screen.findViewById(R.id.comment_replied)).isChecked());
    }
}
