/*
 * Robolectric tests of the version check that MainActivity runs on a later start, of the two
 * update dialogs, and of the download and install path. Each test starts a backend from the sample
 * data, sometimes with one extra version entry and its APK file, and then waits for a dialog
 * fragment tagged "update". The download runs ApkDownloadService from the intent the app started,
 * with FileDownloader's service bound by hand, until an install activity appears. startedService,
 * findStartedService and runDownload are public static helpers that work on the application's
 * queue of started services.
 */
package com.renmerel.appso.module.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.setting.ui.dialog.CheckNewVersionDialogFragment;
import com.renmerel.appso.module.setting.ui.dialog.StrongUpdateDialogFragment;
import com.renmerel.appso.service.ApkDownloadService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app update: MainActivity checks the stored version on a later start, shows the update dialog,
 * and "update now" downloads the APK through ApkDownloadService and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * ISO-8859-1 turns each character into exactly one byte, so the octal escapes stay single
     * bytes. The downloaded file is later compared with these bytes.
     */
    private static final byte[] APK = "PK\3\4 appso 1.1".getBytes(StandardCharsets.ISO_8859_1);

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * The appso.server value from before the test, which may be null. In that case tearDown clears
     * the property instead of setting it, because setProperty rejects a null value.
     */
    private String serverSetting;

    @Before
    public void setUp() {
        serverSetting = System.getProperty("appso.server");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        if (serverSetting == null) {
            System.clearProperty("appso.server");
        } else {
            System.setProperty("appso.server", serverSetting);
        }
    }

    /** The sample data with one more stored version, whose APK the server keeps as a file. */
    private void startServerWithVersion(String version, String type) throws Exception {
        // The version's download_link and the file's name share the name appso-VERSION.apk, so the
        // backend serves the APK bytes at the link that the download request carries.
        JsonObject data = TestApp.sampleData();
        JsonObject entry = new JsonObject();
        entry.addProperty("platform", "android");
        entry.addProperty("version", version);
        entry.addProperty("description", "修复了一些问题");
        entry.addProperty("download_link", "/uploads/appso-" + version + ".apk");
        entry.addProperty("notification_type", type);
        data.getAsJsonArray("versions").add(entry);
        JsonObject file = new JsonObject();
        file.addProperty("name", "appso-" + version + ".apk");
        file.addProperty("type", "application/vnd.android.package-archive");
        file.addProperty("base64", Base64.getEncoder().encodeToString(APK));
        data.getAsJsonArray("files").add(file);
        server = TestApp.startServer(data);
    }

    private static DialogFragment waitForDialog(MainActivity main) {
        // Checks up to 80 times, settling 100 between checks, and returns null when no fragment
        // tagged update has appeared.
        for (int i = 0; i < 80 && main.getSupportFragmentManager().findFragmentByTag("update") == null; i++) {
            TestApp.settle(100);
        }
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("update");
    }

    /** Taps within 1.5 s of the dialog appearing are ignored. */
    private static void pastTapGuard() throws InterruptedException {
        // Both real time and settled time pass the 1.5 s guard, so the next tap counts whichever
        // clock the guard reads.
        Thread.sleep(1600);
        TestApp.settle(1600);
    }

    @Test
    public void newerVersionShowsDialogAndUpdateNowInstallsTheDownloadedApk() throws Exception {
        startServerWithVersion("1.1", "general");
        // the first start shows the guides, a later one checks the version after 5 s
        SettingTest.startApp();
        MainActivity main = SettingTest.startApp();

        DialogFragment dialog = waitForDialog(main);
        assertTrue(dialog instanceof CheckNewVersionDialogFragment);
        assertEquals("1.1", ((TextView) dialog.getDialog().findViewById(R.id.new_version_number_tv)).getText().toString());
        pastTapGuard();
        dialog.getDialog().findViewById(R.id.update_now_btn).performClick();
        TestApp.settle(200);
        // The click shows the start_download toast.
        assertEquals(app.getString(R.string.start_download), ShadowToast.getTextOfLatestToast());

        // The app asks ApkDownloadService to fetch the new version's link.
        Intent download = startedService(ApkDownloadService.class);
        assertTrue(download.getStringExtra("download_url").endsWith("/uploads/appso-1.1.apk"));
        // The download counts as done once any activity has been started. Peeking leaves that
        // intent in the queue for the next line to take.
        runDownload(download, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Exactly one APK is left in the external cache directory, and it holds the bytes the
        // backend served.
        File[] apks = app.getExternalCacheDir().listFiles((dir, name) -> name.endsWith(".apk"));
        assertEquals(1, apks.length);
        assertArrayEquals(APK, Files.readAllBytes(apks[0].toPath()));
    }

    /** A later start straight into MainActivity (guides already seen). */
    private MainActivity laterStart() {
        // Marks home as entered, as a first start would, so MainActivity skips the guides and runs
        // the version check. Waiting here means the dialog is already shown when the caller looks
        // for it.
        new ProfilePresenter().markHomeEntered();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForDialog(main);
        return main;
    }

    @Test
    public void otherThanGeneralIsAStrongUpdateThatKeepsBackAndEarlyTaps() throws Exception {
        // The type "force" leads to StrongUpdateDialogFragment.
        startServerWithVersion("2.0", "force");
        MainActivity main = laterStart();

        DialogFragment dialog = waitForDialog(main);
        assertTrue(dialog instanceof StrongUpdateDialogFragment);
        // This tap comes before the guard period ends, and back is pressed as a full down and up
        // pair. Neither may close the dialog or start the download.
        dialog.getDialog().findViewById(R.id.update_now_btn).performClick();
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestApp.settle(200);
        assertTrue(dialog.getDialog().isShowing());
        assertNull(findStartedService(ApkDownloadService.class));
    }

    @Test
    public void noNewerVersionOrNoServerShowsNothing() throws Exception {
        // The sample data alone has no newer version, so no dialog appears.
        TestApp.startServer();
        MainActivity main = laterStart();
        assertNull(waitForDialog(main));

        // a failed check must not reach the main thread's uncaught handler (a crash on a phone)
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        // Uncaught exceptions on this thread are collected instead of thrown, and the previous
        // handler is put back in finally.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The same later start, now with the server unreachable: the failed check must show
            // nothing.
            System.setProperty("appso.server", "http://127.0.0.1:9");
            main = laterStart();
            assertNull(waitForDialog(main));
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    public static Intent startedService(Class<?> service) {
        // Works like findStartedService, but fails the test when the service was not started.
        Intent intent = findStartedService(service);
        if (intent == null) {
            throw new AssertionError(service.getSimpleName() + " was not started");
        }
        return intent;
    }

    public static Intent findStartedService(Class<?> service) {
        Intent intent;
        // Drains the queue of started services up to the first intent for the class. Intents
        // before it are discarded, and null means the queue ran out.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Runs the download service from the app's intent until done. Robolectric binds no service by
     * itself, so FileDownloader's own download service is built and bound here, once, as Android
     * would (a second instance in the process would take over its message flow).
     */
    public static void runDownload(Intent intent, BooleanSupplier done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binds only when FileDownloader has no service connection yet, so repeated calls reuse
        // the first instance.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                    Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        }
        // Builds the service class named in the intent and sends it one start command with id 1.
        Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class), intent)
                .create().startCommand(0, 1);
        // Settles up to 100 times, 100 each, and returns without failing if done never holds,
        // leaving that check to the caller.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            TestApp.settle(100);
        }
    }
}
