/*
 * Robolectric tests drive the edit-profile screen against the test server that setUp starts before
 * each test. Each test logs in, starts the main activity and opens the edit screen from the
 * profile tab header. It then feeds an avatar back as a simulated activity result: a file in the
 * cache for the gallery, or a file in the app's pictures directory for the camera. waitForUpload
 * must run after that result and before save is tapped, because it waits for the upload's progress
 * bar to go away. After saving, the tests read the avatar link from AppPreferences and download it
 * to compare its bytes with PHOTO.
 */
package com.renmerel.appso.module.profile;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static com.renmerel.appso.module.profile.ProfileTestSupport.profileTab;
import static com.renmerel.appso.module.profile.ProfileTestSupport.startMain;
import static com.renmerel.appso.module.profile.ProfileTestSupport.string;
import static com.renmerel.appso.module.profile.ProfileTestSupport.text;
import static com.renmerel.appso.module.profile.ProfileTestSupport.toast;
import static com.renmerel.appso.module.profile.ProfileTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.dialog.ChooseMinePortraitFragment;
import com.renmerel.appso.module.profile.ui.activity.EditProfileActivity;
import com.renmerel.appso.module.profile.ui.fragment.ProfileFragment;
import com.renmerel.appso.util.AppPreferences;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Edit profile: the nickname rules, an avatar from the gallery or the camera, saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * Bytes written as the chosen image; a test passes only if the downloaded saved avatar equals
     * this array, so the upload and storage must keep the bytes unchanged.
     */
    private static final byte[] PHOTO = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, 5, (byte) 0xff, (byte) 0xd9};

    @Before
    public void setUp() {
        // Login, upload and save all go over the network, so the server is started before each
        // test.
        TestApp.startServer();
    }

    private static EditProfileActivity openEditProfile(MainActivity main) {
        // While logged in, the profile header opens the edit screen; TestApp.next returns the
        // activity that main started.
        profileTab(main).getView().findViewById(R.id.header_profile).performClick();
        return TestApp.next(main);
    }

    /** Taps the avatar and picks camera or gallery on the sheet; returns the intent the app started. */
    private static ShadowActivity.IntentForResult chooseAvatar(EditProfileActivity edit, int source) {
        edit.findViewById(R.id.edit_head_portrait_rl).performClick();
        // The settle lets the sheet fragment attach before the fragments are scanned; without it
        // no ChooseMinePortraitFragment is found, nothing is clicked and no intent is started.
        TestApp.settle(300);
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
            // The clicked view is gallery_tv or camera_tv, looked up on the dialog of each
            // matching fragment.
            if (f instanceof ChooseMinePortraitFragment) {
                ((DialogFragment) f).getDialog().findViewById(source).performClick();
            }
        }
        TestApp.settle(300);
        // On the camera path this is the permission request, not the capture intent, as the camera
        // test checks.
        return shadowOf(edit).getNextStartedActivityForResult();
    }

    /** The crop result arrives on the next turn of the main loop and starts the upload. */
    private static void waitForUpload(EditProfileActivity edit) {
        TestApp.settle(100);
        // waitFor polls until the progress bar is hidden; mask and fail_ll both being GONE then
        // tells a finished upload from a failed one.
        waitFor(() -> edit.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        TestApp.settle(200);
        assertEquals(View.GONE, edit.findViewById(R.id.mask).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.fail_ll).getVisibility());
    }

    private static byte[] download(String link) throws Exception {
        // Reads the whole response body with Guava's ByteStreams; the stream is closed by
        // try-with-resources.
        try (InputStream in = new URL(link).openStream()) {
            return com.google.common.io.ByteStreams.toByteArray(in);
        }
    }

    @Test
    public void nicknameAndGalleryAvatarAreSavedAndShownOnTheProfileTab() throws Exception {
        loginWeibo("1234567");
        MainActivity main = startMain();
        EditProfileActivity edit = openEditProfile(main);
        EditText nickname = edit.findViewById(R.id.edit_nick_name);
        // This user's starting nickname comes from the server's sample data for this login.
        assertEquals("Ann", nickname.getText().toString());

        // An empty nickname is refused on save with the nickname_not_null toast.
        nickname.setText("");
        edit.findViewById(R.id.save_tv).performClick();
        TestApp.settle(300);
        assertEquals(string(R.string.nickname_not_null), toast());
        nickname.setText("");
        // Appending 26 letters keeps only the first 20 ("a" to "t"), so the field caps the length
        // and shows the nickname_not_exceed_20 toast.
        nickname.append("abcdefghijklmnopqrstuvwxyz");
        assertEquals("abcdefghijklmnopqrst", nickname.getText().toString());
        assertEquals(string(R.string.nickname_not_exceed_20), toast());

        // The storage permission is granted first, so the gallery choice starts ACTION_PICK
        // directly instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent pick = chooseAvatar(edit, R.id.gallery_tv).intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), PHOTO);
        // The result data is a file Uri for the cached file, as a gallery app would return it.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForUpload(edit);

        nickname.setText("Ann Lee");
        edit.findViewById(R.id.save_tv).performClick();
        // Save closes the screen only after the server accepts it, so waitFor polls isFinishing.
        waitFor(edit::isFinishing);
        assertEquals(string(R.string.update_profile_succeed), toast());
        TestApp.settle(300);
        // The tab is fetched again after the settle so the refreshed name is read.
        ProfileFragment profile = profileTab(main);
        assertEquals("Ann Lee", text(profile, R.id.username_tv));

        // The link is kept before logging in again, because loginWeibo reloads the user from the
        // server. Matching nickname and path afterwards shows both were stored server-side and not
        // only in local preferences. Only the path is compared.
        String avatar = (String) AppPreferences.getInstance().get("user_avatar", "");
        loginWeibo("1234567");
        assertEquals("Ann Lee", AppPreferences.getInstance().get("user_nickname", ""));
        assertTrue(((String) AppPreferences.getInstance().get("user_avatar", "")).endsWith(Uri.parse(avatar).getPath()));
        assertArrayEquals(PHOTO, download(avatar));
    }

    @Test
    public void cameraAvatarAsksForThePermissionFirstAndIsUploaded() throws Exception {
        loginWeibo("1234567");
        MainActivity main = startMain();
        EditProfileActivity edit = openEditProfile(main);
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the DEFAULT category, so the
        // app finds a camera to start.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(edit.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(edit.getPackageManager()).addIntentFilterForActivity(camera, capturing);

        // CAMERA is not yet granted, so the first for-result intent is the permission request; its
        // extra lists just that permission.
        ShadowActivity.IntentForResult ask = chooseAvatar(edit, R.id.camera_tv);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The test answers the request itself with the same requestCode, which lets the app go on
        // to start the capture.
        edit.onRequestPermissionsResult(ask.requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app expects the photo in its external pictures directory under the EXTRA_OUTPUT
        // Uri's last segment, so PHOTO is written there and the result carries no data.
        Files.write(new File(edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), PHOTO);
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        waitForUpload(edit);

        edit.findViewById(R.id.save_tv).performClick();
        waitFor(edit::isFinishing);
        assertEquals(string(R.string.update_profile_succeed), toast());
        assertArrayEquals(PHOTO, download((String) AppPreferences.getInstance().get("user_avatar", "")));
        // The saved link must be non-empty as well as downloadable to PHOTO.
        assertFalse(((String) AppPreferences.getInstance().get("user_avatar", "")).isEmpty());
    }
}
