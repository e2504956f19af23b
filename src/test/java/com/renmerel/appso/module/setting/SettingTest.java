/*
 * Exercises the settings screen reached from the main screen: cache size and clearing, the
 * feedback and share rows, logout, the push-or-polling switch and the hidden easter egg behind the
 * version label. startApp, openSettings, fragment, runService and device are static helpers that
 * the notification and background service tests also use to reach the screen or the server. setUp
 * starts the local server; device reads it directly over HTTP to check what the app sent, and
 * runService plays the part of Android by running an IntentService from the intent the app
 * started. Timed behaviour is driven with TestApp.settle and, where work runs on real background
 * threads, Thread.sleep.
 */
package com.renmerel.appso.module.setting;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.module.launch.ui.activity.LaunchActivity;
import com.renmerel.appso.module.setting.ui.activity.SettingActivity;
import com.renmerel.appso.module.setting.ui.dialog.ConfirmLogoutDialogFragment;
import com.renmerel.appso.module.setting.ui.dialog.ShareDialogFragment;
import com.renmerel.appso.service.BindDeviceTokenService;
import com.renmerel.appso.service.PictureDownloadService;
import com.renmerel.appso.service.PullingNotificationService;
import com.renmerel.appso.util.AppPreferences;
import com.renmerel.appso.util.CacheUtils;
import com.renmerel.appso.util.StringUtil;
import com.renmerel.appso.util.UserSession;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened from the profile page as a user does, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * The Robolectric application, used for resources, the cache directory, started intents and
     * package manager state.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApp.startServer();
    }

    public static MainActivity startApp() {
        // setup() takes the launch activity through create, start and resume, as a real start
        // would.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestApp.settle(1000);
        Activity next = TestApp.next(launch);
        // Launch leads either straight to main or to the first-start guide, depending on whether
        // the guide was already shown; the guide's enter button then leads on to main.
        if (!(next instanceof MainActivity)) {
            // the video guide of the first start
            next.findViewById(R.id.btn_enter).performClick();
            next = TestApp.next(next);
        }
        // Extra time for the main screen's startup work before tests click on it.
        TestApp.settle(1500);
        return (MainActivity) next;
    }

    static SettingActivity openSettings(MainActivity main) {
        main.findViewById(R.id.option_setting).performClick();
        SettingActivity setting = TestApp.next(main);
        // Lets the settings screen finish its own loading, such as the cache size, before the
        // caller reads it.
        TestApp.settle(500);
        return setting;
    }

    static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of the given type, which is how dialogs shown
        // through the support fragment manager are found; throwing AssertionError instead of
        // returning null makes a missing dialog fail at this call.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Runs the IntentService the app started, from its intent, as Android would. */
    public static void runService(Class<? extends android.app.IntentService> service) {
        Intent intent = AppUpdateTest.startedService(service);
        // The intent comes from AppUpdateTest.startedService, so the extras the app set reach the
        // service; create then startCommand with start id 1 mirrors the system start, and settle
        // gives the work 1500 ms.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        TestApp.settle(1500);
    }

    /** The server's record of a push installation, read with the given login token. */
    public static JsonObject device(String installationId, String token) throws Exception {
        // Builds the URL from the same property the app uses, so a test that repoints the app also
        // repoints this helper.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("appso.server")
                + "/api/v5/push/device_token/" + installationId + "/").openConnection();
        // The login token goes in Authorization, so the server answers as that user.
        c.setRequestProperty("Authorization", token);
        // Any answer other than 200 yields null rather than a parsed body.
        if (c.getResponseCode() != 200) {
            return null;
        }
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cacheSizeIsShownAndClearingDropsIt() throws Exception {
        MainActivity main = startApp();
        // A 3 MB file of zeros in the external cache before the screen opens means the size shown
        // must be at least 3.
        Files.write(new File(app.getExternalCacheDir(), "page.bin").toPath(), new byte[3 * 1024 * 1024]);
        SettingActivity setting = openSettings(main);
        // The subtitle reads like "3 MB"; stripping the suffix leaves the integer 3. More than 3
        // is allowed because other cached files add to the size.
        int shown = Integer.parseInt(text(setting, R.id.clear_cache_subtitle_tv).replace(" MB", ""));
        assertTrue(shown >= 3);

        setting.findViewById(R.id.clear_cache).performClick();
        // Clearing updates the subtitle at once, and the size check through CacheUtils confirms
        // the directory is emptied on disk.
        assertEquals("0 MB", text(setting, R.id.clear_cache_subtitle_tv));
        assertEquals(app.getString(R.string.setting_clear_cache_done), ShadowToast.getTextOfLatestToast());
        assertEquals(0, CacheUtils.getSize(app.getExternalCacheDir()));
    }

    @Test
    public void suggestionOpensTheFormOutsideAndShareGoesThroughTheShareSheet() throws Exception {
        SettingActivity setting = openSettings(startApp());
        setting.findViewById(R.id.suggestion).performClick();
        // The feedback row opens an external form with ACTION_VIEW instead of showing it inside
        // the app.
        Intent browser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://jinshuju.net/f/ydImZz", browser.getDataString());
        TestApp.settle(100);

        setting.findViewById(R.id.share_appso).performClick();
        TestApp.settle(300);
        // The share dialog is found by type, and its more button sends a plain ACTION_SEND
        // carrying the share text.
        fragment(setting, ShareDialogFragment.class).getDialog().findViewById(R.id.share_more).performClick();
        Intent send = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share_app_so_content), send.getStringExtra(Intent.EXTRA_TEXT));
        TestApp.settle(100);

        // Weibo (the stand-in accepts the message) reports back through a new intent
        setting.findViewById(R.id.share_appso).performClick();
        TestApp.settle(300);
        fragment(setting, ShareDialogFragment.class).getDialog().findViewById(R.id.share_weibo).performClick();
        Thread.sleep(1500); // the share image is drawn on a background thread
        TestApp.settle(500);
        // Delivers the share result as a new intent carrying WbShareHandler.RESULT_CODE; a code of
        // 0 makes the screen show the success toast.
        new android.app.Instrumentation().callActivityOnNewIntent(setting, new Intent().putExtra(WbShareHandler.RESULT_CODE, 0));
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutUnbindsTheDeviceOnTheServerAndClearsTheSession() throws Exception {
        loginWeibo("1234567");
        // Binding before the screen opens gives an active device record for logout to deactivate.
        runService(BindDeviceTokenService.class);
        String token = (String) AppPreferences.getInstance().get("token", "");
        // The token and installation id are kept here because the session is gone after logout,
        // yet the record must still be read.
        String installation = com.avos.avoscloud.AVInstallation.getCurrentInstallation().getInstallationId();
        assertTrue(device(installation, token).get("is_active").getAsBoolean());

        MainActivity main = startApp();
        SettingActivity setting = openSettings(main);
        // The logout row is visible for a logged-in user.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.logout).getVisibility());
        setting.findViewById(R.id.logout).performClick();
        TestApp.settle(300);
        // The confirm dialog is reached through getView, unlike the share dialog, which is reached
        // through getDialog.
        fragment(setting, ConfirmLogoutDialogFragment.class).getView().findViewById(R.id.logout_tv).performClick();
        TestApp.settle(1000);

        // After confirming, the server marks the device inactive and the session ends.
        assertFalse(device(installation, token).get("is_active").getAsBoolean());
        assertFalse(UserSession.isLoggedIn());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Main is started again with FLAG_ACTIVITY_CLEAR_TOP, which drops the activities above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void pollingSwitchTurnsPushIntoPollingAndBack() {
        // Greenify opens the screen with its request; the option shows there
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                new Intent("com.oasisfeng.greenify.intent.action.REQUEST_LIMITED_BACKGROUND")).setup().get();
        // Opened with that request action, the polling option row is visible.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.greenify_ll).getVisibility());
        setting.findViewById(R.id.greenify_sw).performClick();
        setting.onBackPressed();
        assertTrue(setting.isFinishing());
        // Turning the switch on and pressing back finishes the screen with RESULT_OK, which
        // answers the request that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // Turning polling on starts PullingNotificationService, stops the push service and
        // disables its component.
        assertNotNull(AppUpdateTest.findStartedService(PullingNotificationService.class));
        assertEquals(com.avos.avoscloud.PushService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, com.avos.avoscloud.PushService.class)));

        // from then on the option shows in the settings opened from the profile page too
        setting = openSettings(startApp());
        SwitchCompat polling = setting.findViewById(R.id.greenify_sw);
        // The switch shows checked on a later open, so the choice was kept.
        assertTrue(polling.isChecked());
        polling.performClick();
        setting.onBackPressed();
        // Turning it off and pressing back reverses each step: polling stops, the push service
        // starts and its component is enabled again.
        assertEquals(PullingNotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNotNull(AppUpdateTest.findStartedService(com.avos.avoscloud.PushService.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, com.avos.avoscloud.PushService.class)));
    }

    @Test
    public void sevenQuickTapsOnTheVersionShowTheEasterEggThatSharesAndSavesTheWallpaper() throws Exception {
        SettingActivity setting = openSettings(startApp());
        View content = setting.findViewById(R.id.setting_content);
        View version = setting.findViewById(R.id.version_tv);
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        Thread.sleep(1300);
        // Six taps, then a 1.3 s pause, then one more tap: the pause restarts the count at one, so
        // the content stays at a translation of 0.
        version.performClick();
        TestApp.settle(1000);
        assertEquals(0f, content.getTranslationY(), 0.5f);
        // a pause over 1.2 s started the count again: six more quick taps make seven
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        TestApp.settle(1000);
        // Seven quick taps slide the settings content down by the full screen height, uncovering
        // the easter egg.
        assertEquals(setting.getResources().getDisplayMetrics().heightPixels, content.getTranslationY(), 0.5f);

        setting.findViewById(R.id.share_tv).performClick();
        TestApp.settle(300);
        fragment(setting, ShareDialogFragment.class).getDialog().findViewById(R.id.share_more).performClick();
        Intent send = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Sharing from the easter egg attaches the picture as EXTRA_STREAM instead of sending text
        // only.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // saving asks for the storage permission first, then the user taps again
        setting.findViewById(R.id.save_tv).performClick();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(setting).getLastRequestedPermission().requestedPermissions[0]);
        // Once the permission is granted, the second tap starts PictureDownloadService with the
        // picture's URL.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setting.findViewById(R.id.save_tv).performClick();
        Intent save = AppUpdateTest.startedService(PictureDownloadService.class);
        String url = save.getStringExtra("download_url");
        // The target file is derived from the URL: its md5 plus .jpg under Pictures/AppSo, so the
        // same URL always maps to the same file.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "AppSo/" + StringUtil.md5(url) + ".jpg");
        // Passes the appearance of the save-success toast to runDownload as its condition.
        AppUpdateTest.runDownload(save, () -> app.getString(R.string.easter_egg_save_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.easter_egg_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals((byte) 0xFF, Files.readAllBytes(saved.toPath())[0]);
        // The last broadcast asks the media scanner to index the saved file.
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // back brings the settings back before it closes the screen
        setting.onBackPressed();
        TestApp.settle(1000);
        // The first back slides the content back to 0 and leaves the activity open.
        assertEquals(0f, content.getTranslationY(), 0.5f);
        assertFalse(setting.isFinishing());
    }
}
