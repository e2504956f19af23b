/*
 * Robolectric tests that drive ImageViewerActivity in two ways: through an article reader's
 * clickImg with a JSON array of image URLs, or directly through an intent extra. Before each test,
 * setUp calls TestApp.startServer and reads the server's address from the appso.server system
 * property. Every image URL is built from that address. The tests check the "i/n" page indicator,
 * saving through a storage-permission request, the toast and media-scanner broadcast after a save,
 * the back button, and that GIF URLs get their own fragment type.
 */
package com.renmerel.appso.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.module.article.ArticleReaderTest;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;
import com.renmerel.appso.util.StringUtil;
import com.renmerel.appso.widget.imageviewer.ImageViewerActivity;
import com.renmerel.appso.widget.imageviewer.fragment.GifFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The image viewer: opened from an article's picture, "i/n", saving the shown picture. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private String server;

    @Before
    public void setUp() {
        TestApp.startServer();
        server = System.getProperty("appso.server");
    }

    /** The user taps the second picture of article 1's page (the page script hands over every image). */
    private ImageViewerActivity openFromArticle() {
        ArticleActivity reader = ArticleReaderTest.open(0, 1);
        // The array holds four strings and the last one is empty, yet the test expects "2/3", so
        // the empty entry must not become a page. Index 1 makes cover-blue the first page shown.
        reader.clickImg(1, "[\"" + server + "/uploads/cover-red.png\",\"" + server + "/uploads/cover-blue.png\",\""
                + server + "/uploads/icon-green.png\",\"\"]");
        return TestApp.next(reader);
    }

    private static File saved(String url) {
        // The expected name is the MD5 of the full URL plus ".jpg", even for a PNG source, in an
        // AppSo folder under the public Pictures directory. The assertions only hold if the viewer
        // saves under exactly this path.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AppSo"),
                StringUtil.md5(url) + ".jpg");
    }

    @Test
    public void pagesFromTheTappedPictureAndSavesTheShownOneAfterThePermission() {
        ImageViewerActivity viewer = openFromArticle();
        TextView indicator = viewer.findViewById(R.id.indicator_tv);
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals("2/3", indicator.getText().toString());
        // Index 2 is the last of the three pages, so the indicator should read "3/3" once
        // TestApp.settle has run.
        pager.setCurrentItem(2);
        TestApp.settle(300);
        assertEquals("3/3", indicator.getText().toString());

        viewer.findViewById(R.id.download_rl).performClick();
        assertArrayEquals(STORAGE, shadowOf(viewer).getLastRequestedPermission().requestedPermissions);
        // The grant is recorded in the application shadow before the result is delivered by hand,
        // so a later permission check inside the viewer also sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        viewer.onRequestPermissionsResult(0, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        TestApp.settle(2000);
        // The file expected is for icon-green, the page shown when download was clicked, not
        // cover-blue, the picture that was tapped.
        File file = saved(server + "/uploads/icon-green.png");
        assertTrue(file.length() > 0);
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(file.getPath(), scan.getData().getPath());

        viewer.findViewById(R.id.back_rl).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void cancelledOrRefusedStoragePermissionSavesNothing() {
        ImageViewerActivity viewer = openFromArticle();
        viewer.findViewById(R.id.download_rl).performClick();
        // The first call, with empty arrays, mimics a cancelled dialog and the second an explicit
        // denial. Only the denial's toast is checked, as the latest one.
        viewer.onRequestPermissionsResult(0, new String[0], new int[0]);
        viewer.onRequestPermissionsResult(0, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        TestApp.settle(1000);
        assertEquals("文件写权限已经被禁止", ShadowToast.getTextOfLatestToast());
        // No paging happened, so cover-blue is the shown page and the only file a save could have
        // written.
        assertFalse(saved(server + "/uploads/cover-blue.png").exists());
    }

    @Test
    public void opensOnTheFirstPictureAndGivesGifsTheirOwnPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class);
        // No start position is passed, so the viewer should open on the first URL ("1/2"). A URL
        // ending in .gif is expected to get a GifFragment page.
        intent.putStringArrayListExtra("key_image_urls", new ArrayList<>(Arrays.asList(
                server + "/uploads/cover-red.png", server + "/uploads/missing.gif")));
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        TestApp.settle(1000);
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.indicator_tv)).getText().toString());
        assertTrue(viewer.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GifFragment));
    }
}
