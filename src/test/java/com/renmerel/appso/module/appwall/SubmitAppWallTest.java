/*
 * Checks submitting an app wall against the backend, starting from the publish button and going
 * through the app search and SubmitAppActivity. The tests cover the text rules, the prompt when
 * the user already has a wall for the app, failures that offer retry or edit in a snackbar, and
 * the submit screen opened from a shared store link. Success is judged on the server side:
 * ownWalls asks the app's own ApiService how many walls the user has for a package.
 * waitForOwnWalls waits for that number and checks it again after a pause. newWall opens the
 * submit screen for a package and app name, and submit types a reason and taps the button.
 */
package com.renmerel.appso.module.appwall;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.module.appwall.ui.activity.AppWallCollectionActivity;
import com.renmerel.appso.module.appwall.ui.activity.SubmitAppActivity;
import com.renmerel.appso.module.appwall.ui.dialog.PermissionRequestDialogFragment;
import com.renmerel.appso.module.appwall.ui.dialog.SubmitAppDialogFragment;
import com.renmerel.appso.module.guide.ui.GuideFirstShareAppWallActivity;
import com.renmerel.appso.module.guide.ui.SearchGuideDialog;
import com.renmerel.appso.module.search.ui.activity.SearchAppWallActivity;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Submitting an app wall: the publish button, the app search (SearchAppWallActivity with
 * WandoujiaSearchFragment), SubmitAppActivity, and the AppEvent MainActivity runs through SubmitAppHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitAppWallTest {

    @Before
    public void setUp() {
        TestApp.startServer();
    }

    private static SubmitAppActivity newWall(String packageName, String appName) {
        // The submit screen is opened with this action and the package and app name extras, the
        // same way a picked app is passed to it.
        return Robolectric.buildActivity(SubmitAppActivity.class, new Intent("com.renmerel.appso.new_app_wall")
                .putExtra("key_package_name", packageName).putExtra("key_app_name", appName)).setup().get();
    }

    private static void submit(SubmitAppActivity submit, String text) {
        ((EditText) submit.findViewById(R.id.recommended_reason_et)).setText(text);
        // Only taps the button; callers wait or settle afterwards because the result comes later.
        submit.findViewById(R.id.submit_tv).performClick();
    }

    /** How many walls the logged-in user has written about a package, as the server answers the app. */
    private static int ownWalls(String packageName) {
        try {
            // execute() runs the request synchronously on the test thread, so the count is what
            // the server holds at that moment.
            return NetworkClient.createService(ApiService.class)
                    .getAppWallsByPackage(packageName, "android_wandoujia").execute().body().getData().size();
        } catch (IOException e) {
            // An IOException is rethrown as AssertionError because the waitFor lambda that calls
            // this method cannot throw a checked exception.
            throw new AssertionError(e);
        }
    }

    private static void waitForOwnWalls(String packageName, int count) {
        AppWallRun.waitFor(() -> ownWalls(packageName) == count);
        // Settling 500 ms and checking again catches a duplicate submission arriving after the
        // count first matched.
        TestApp.settle(500);
        assertEquals(count, ownWalls(packageName));
    }

    @Test
    public void wallForAPickedAppAppearsInTheCollectionsWalls() {
        // This user starts with no walls for cc.forestapp, as the text-rule test's check of 0
        // shows.
        loginWeibo("7654321");
        MainActivity main = AppWallRun.main();
        main.findViewById(R.id.btn_publish).performClick();
        TestApp.settle(100);
        SearchAppWallActivity search = TestApp.next(main);
        // The first visit to the search screen shows the search guide as a dialog.
        assertTrue(AppWallRun.lastDialog(search) instanceof SearchGuideDialog);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        // Before anything is typed, the list holds a single hint row.
        assertEquals(Arrays.asList("输入应用名开始搜索"), AppWallRun.rows(results));
        // Grants the phone-state permission before the query is typed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((EditText) search.findViewById(R.id.search_et)).setText("forest");
        // Results arrive after the text changes, and the first row contains Forest once they are
        // in.
        AppWallRun.waitFor(() -> AppWallRun.rows(results).get(0).contains("Forest"));
        // The single row's text starts with the provider credit, then a bar and the app's full
        // title.
        assertEquals(Arrays.asList("搜索结果由豌豆荚提供|Forest - 专注森林"), AppWallRun.rows(results));
        results.getChildAt(0).findViewById(R.id.root).performClick();

        SubmitAppActivity submit = TestApp.next(search);
        // The submit screen shows the full title taken from the search result.
        assertEquals("Forest - 专注森林", ((TextView) submit.findViewById(R.id.app_name_tv)).getText().toString());
        submit(submit, "每天种一棵树，专注不玩手机。");
        // The picked app's package is cc.forestapp, and exactly one wall now exists for it.
        waitForOwnWalls("cc.forestapp", 1);
        // the first success opens the share guide; the wall is on its collection's list
        assertTrue(AppWallRun.started().contains(GuideFirstShareAppWallActivity.class.getName()));
        AppWallCollectionActivity detail = CollectionDetailTest.detail(1);
        // The collection now counts 2 walls, and the new reason is on the second row.
        assertEquals("2 条推荐", ((TextView) detail.findViewById(R.id.app_wall_count_tv)).getText().toString());
        assertTrue(AppWallRun.rows((RecyclerView) detail.findViewById(R.id.app_wall_rv)).get(1)
                .contains("每天种一棵树，专注不玩手机。"));
    }

    @Test
    public void emptyOrTooLongTextIsRefused() {
        loginWeibo("7654321");
        SubmitAppActivity submit = newWall("cc.forestapp", "Forest");
        // A reason of spaces only is refused as empty.
        submit(submit, "   ");
        TestApp.settle(500);
        assertEquals("推荐理由不能为空", ShadowToast.getTextOfLatestToast());
        // An over-long reason gets its own toast.
        submit(submit, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六");
        TestApp.settle(500);
        assertEquals("推荐理由太长了", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached the server.
        assertEquals(0, ownWalls("cc.forestapp"));
    }

    @Test
    public void appAlreadyOnTheWallAsksFirstAndContinueSubmits() {
        // This user already has one wall for cc.forestapp, as the count of 1 below shows, so
        // submitting brings up the duplicate prompt.
        loginWeibo("1234567");
        AppWallRun.main();
        SubmitAppActivity submit = newWall("cc.forestapp", "Forest");
        submit(submit, "再推荐一次。");
        AppWallRun.waitFor(() -> AppWallRun.lastDialog(submit) instanceof SubmitAppDialogFragment);
        SubmitAppDialogFragment ask = (SubmitAppDialogFragment) AppWallRun.lastDialog(submit);
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button cancels, and after 500 ms the user still has exactly one wall.
        TestApp.settle(500);
        assertEquals(1, ownWalls("cc.forestapp"));

        // Submitting again asks once more, and the wait makes sure a new dialog is showing, not
        // the one just dismissed.
        submit.findViewById(R.id.submit_tv).performClick();
        AppWallRun.waitFor(() -> AppWallRun.lastDialog(submit) != ask && AppWallRun.lastDialog(submit) instanceof SubmitAppDialogFragment);
        ((AlertDialog) AppWallRun.lastDialog(submit).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button goes ahead, so a second wall for the same package exists.
        waitForOwnWalls("cc.forestapp", 2);
    }

    @Test
    public void laterVisitAsksForPhonePermissionAndUnknownAppShowsNoResultRow() {
        loginWeibo("7654321");
        // The first visit is built and thrown away so that the second one counts as a later visit.
        Robolectric.buildActivity(SearchAppWallActivity.class).setup();
        TestApp.settle(1000);
        SearchAppWallActivity search = Robolectric.buildActivity(SearchAppWallActivity.class).setup().get();
        TestApp.settle(1000);
        // On the later visit the last dialog is the permission request rather than the search
        // guide.
        PermissionRequestDialogFragment ask = (PermissionRequestDialogFragment) AppWallRun.lastDialog(search);
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle(100);
        // Accepting the dialog makes the activity ask the system for READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(search).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((EditText) search.findViewById(R.id.search_et)).setText("nosuchapp");
        RecyclerView results = search.findViewById(R.id.recycler_view);
        // Waits until the hint row has been replaced by the search outcome.
        AppWallRun.waitFor(() -> !AppWallRun.rows(results).get(0).equals("输入应用名开始搜索"));
        assertEquals(Arrays.asList("没有找到这个应用"), AppWallRun.rows(results));
        // Clearing the field brings the hint row back.
        search.findViewById(R.id.edit_close_btn).performClick();
        TestApp.settle(100);
        assertEquals(Arrays.asList("输入应用名开始搜索"), AppWallRun.rows(results));
    }

    /** Submits a new wall whose duplicate check is answered but whose submission finds no server. */
    private static void submitWhileServerGoesAway(MainActivity main, String text) throws InterruptedException {
        String server = System.getProperty("appso.server");
        submit(newWall("cc.forestapp", "Forest"), text);
        Thread.sleep(1000); // the check's reply waits on the main looper
        // Switching to an address with no server only after the check has been answered makes just
        // the submission fail.
        System.setProperty("appso.server", "http://127.0.0.1:9");
        try {
            // The failure shows a snackbar in MainActivity, whose retry and edit actions the two
            // tests below tap.
            AppWallRun.waitFor(() -> main.findViewById(R.id.snackbar_retry) != null);
        } finally {
            // Restored as soon as the snackbar appears so the retry or edit that follows reaches
            // the server.
            System.setProperty("appso.server", server);
        }
        TestApp.settle(500);
    }

    @Test
    public void failedSubmitOffersRetryWhichResends() throws Exception {
        loginWeibo("7654321");
        MainActivity main = AppWallRun.main();
        submitWhileServerGoesAway(main, "失败后重试的推荐。");
        // The failed send stored nothing.
        assertEquals(0, ownWalls("cc.forestapp"));
        // Clears recorded starts so only what the retry opens is listed below.
        AppWallRun.started();
        main.findViewById(R.id.snackbar_retry).performClick();
        waitForOwnWalls("cc.forestapp", 1);
        // The retried submission succeeds and opens the share guide, as the first success does in
        // the picked-app test.
        assertEquals(Arrays.asList(GuideFirstShareAppWallActivity.class.getName()), AppWallRun.started());
    }

    @Test
    public void failedSubmitOffersEditWhichReopensTheText() throws Exception {
        loginWeibo("7654321");
        MainActivity main = AppWallRun.main();
        submitWhileServerGoesAway(main, "失败后修改的推荐。");
        AppWallRun.started();
        main.findViewById(R.id.snackbar_edit).performClick();
        // Edit reopens the submit screen with the app name and the failed text already filled in.
        SubmitAppActivity again = TestApp.next(main);
        assertEquals("Forest", ((TextView) again.findViewById(R.id.app_name_tv)).getText().toString());
        assertEquals("失败后修改的推荐。",
                ((EditText) again.findViewById(R.id.recommended_reason_et)).getText().toString());
        submit(again, "改好的推荐。");
        // Only the edited text is sent, giving exactly one wall.
        waitForOwnWalls("cc.forestapp", 1);
    }

    @Test
    public void storePageSharedIntoTheAppStartsTheSubmitScreen() {
        loginWeibo("7654321");
        // The shared text is the app name, a colon, then a store page on the test server.
        String page = "Snapseed:" + System.getProperty("appso.server") + "/wandoujia.com/apps/com.niksoftware.snapseed";
        SubmitAppActivity submit = Robolectric.buildActivity(SubmitAppActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, page)).setup().get();
        // Waiting until the submit button has a click listener lets the shared page be turned into
        // an app before the reason is submitted.
        AppWallRun.waitFor(() -> submit.findViewById(R.id.submit_tv).hasOnClickListeners());
        assertEquals("Snapseed", ((TextView) submit.findViewById(R.id.app_name_tv)).getText().toString());
        submit(submit, "修图必备。");
        // The package is the last segment of the shared page's path.
        waitForOwnWalls("com.niksoftware.snapseed", 1);
        // Success shows a dialog whose title is read through the appcompat alert title id.
        assertEquals("推荐成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void playStoreLinkWithFurtherParametersSubmitsForItsPackage() {
        loginWeibo("7654321");
        // The id parameter is followed by a further parameter that must not become part of the
        // package name.
        String page = System.getProperty("appso.server") + "/play.google.com/store/apps/details?id=com.niksoftware.snapseed&hl=en";
        SubmitAppActivity submit = Robolectric.buildActivity(SubmitAppActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, page)).setup().get();
        AppWallRun.waitFor(() -> submit.findViewById(R.id.submit_tv).hasOnClickListeners());
        submit(submit, "修图必备。");
        // One wall for the package given by id shows the trailing hl parameter was left out.
        waitForOwnWalls("com.niksoftware.snapseed", 1);
    }
}
