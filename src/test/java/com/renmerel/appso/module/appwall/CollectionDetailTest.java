/*
 * Drives the collection detail screen under Robolectric against the backend started before each
 * test. It opens a collection either from the main tab or directly by id, then waits until both
 * the wall list and the related-article count are filled. It then checks the header counts, the
 * wall rows, the screenshot pager and the related articles, and exercises the favourite, comment,
 * more, article, download and share actions in one pass. AppWallRun.runVoteService and
 * AppWallRun.get confirm what reached the server. Separate tests cover an unreachable server, a
 * favourite while logged out and saving a screenshot by long press, and other tests in the package
 * reuse detail and text.
 */
package com.renmerel.appso.module.appwall;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.fragment.DownloadDialogFragment;
import com.renmerel.appso.module.appwall.ui.activity.AppWallCollectionActivity;
import com.renmerel.appso.module.appwall.ui.activity.AppWallListActivity;
import com.renmerel.appso.module.appwall.ui.fragment.AppWallListFragment;
import com.renmerel.appso.module.appwall.ui.fragment.ScreenshotFragment;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;
import com.renmerel.appso.module.comment.ui.activity.CommentListActivity;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.module.setting.ui.dialog.ShareDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A collection's detail screen (AppWallCollectionActivity, AppWallPresenterImpl, AppWallAdapter). */
@RunWith(RobolectricTestRunner.class)
public class CollectionDetailTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one has a server to talk to from its first request.
        TestApp.startServer();
    }

    static String text(AppWallCollectionActivity detail, int id) {
        // Throws ClassCastException if the id is not a TextView, and the string comes back
        // untrimmed, which is why the app name check trims it.
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Opens the detail of a collection and waits for its walls and related articles. */
    static AppWallCollectionActivity detail(long collectionId) {
        // The collection id goes in the app_wall_id extra, and setup() takes the activity through
        // create, start and resume so its loads have begun before waitForContent.
        AppWallCollectionActivity detail = Robolectric.buildActivity(AppWallCollectionActivity.class,
                new Intent().putExtra("app_wall_id", collectionId)).setup().get();
        waitForContent(detail);
        return detail;
    }

    private static void waitForContent(AppWallCollectionActivity detail) {
        RecyclerView walls = detail.findViewById(R.id.app_wall_rv);
        // Both conditions must hold before returning, because callers read the wall rows and the
        // article count and either could still be empty if only one were checked.
        AppWallRun.waitFor(() -> walls.getAdapter().getItemCount() > 0 && text(detail, R.id.article_count_tv).length() > 0);
        // Gives the looper a further 300 ms after the condition holds so the views filled from the
        // same answers, such as the header counts, are in place before assertions.
        TestApp.settle(300);
    }

    /** Clicks a view bound with ButterKnife, whose clicks count only once the looper has run. */
    private static void click(View view) {
        view.performClick();
        TestApp.settle(100);
    }

    @Test
    public void detailShowsAppWallsScreenshotsArticlesAndItsActionsWork() {
        // Logs in first so the favourite tap goes to the server instead of opening login, which
        // favouriteWhenLoggedOutOpensLogin covers for the logged-out case.
        loginWeibo("1234567");
        MainActivity main = AppWallRun.main();
        RecyclerView tab = AppWallRun.fragment(main, AppWallListFragment.class).getView().findViewById(R.id.recycler_view);
        // The rows are read, and the result ignored, so the tab's first row exists as a child when
        // it is clicked below.
        AppWallRun.rows(tab);
        tab.getChildAt(0).findViewById(R.id.root).performClick();
        // Opening the detail through the tab's click instead of detail() also checks that the tab
        // passes the right collection to the new activity.
        AppWallCollectionActivity detail = TestApp.next(main);
        waitForContent(detail);

        assertEquals("Forest", text(detail, R.id.app_name_tv).trim());
        assertEquals("3 人喜欢", text(detail, R.id.favorite_count_tv));
        assertEquals("1 条评论", text(detail, R.id.comment_count_tv));
        assertEquals("1 条推荐", text(detail, R.id.app_wall_count_tv));
        // The expected text of the first wall row joins the recommendation reason and a like count
        // of 9 with a bar, matching the 9 likes the tab shows for Forest.
        assertTrue(AppWallRun.rows((RecyclerView) detail.findViewById(R.id.app_wall_rv)).get(0)
                .contains("番茄钟加种树，专注一小时就多一棵树。|9"));
        // This collection has one screenshot page in the pager.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("相关文章（2）", text(detail, R.id.article_count_tv));
        LinearLayout articles = detail.findViewById(R.id.article_ll);
        // The article is picked by its position from the end of article_ll, which holds at least
        // one other view after it, and the title check below confirms which article that is.
        View firstArticle = articles.getChildAt(articles.getChildCount() - 2);
        assertEquals("本周值得关注的 5 款新应用", ((TextView) firstArticle.findViewById(R.id.article_title_tv)).getText());

        // favourite: the count rises once and the collection vote goes to the server
        click(detail.findViewById(R.id.favorite_ll));
        // The count goes from 3 to 4 in the view right after the tap, before the vote has been
        // sent.
        assertEquals("4 人喜欢", text(detail, R.id.favorite_count_tv));
        // The single queued entry is a collection vote on collection 1, and in the tab test the
        // middle number is 0 for a like and 1 for taking one back.
        assertEquals(Arrays.asList("appwall_collection_vote/0/1"), AppWallRun.runVoteService());
        // Reading the collection back from the server shows the vote arrived: 3 plus this one
        // gives 4.
        assertEquals(4, AppWallRun.get("/api/v5/appso/collection/1/").get("vote_count").getAsInt());

        // Called once with its result ignored to clear earlier recorded starts, so the check below
        // sees only the three activities started by the clicks that follow.
        AppWallRun.started();
        click(detail.findViewById(R.id.comment_ll));
        click(detail.findViewById(R.id.app_wall_more));
        click(firstArticle);
        // The list follows the order of the clicks: comments, the full wall list, then the
        // article.
        assertEquals(Arrays.asList(CommentListActivity.class.getName(), AppWallListActivity.class.getName(),
                ArticleActivity.class.getName()), AppWallRun.started());
        // Download opens a dialog rather than an activity, so it is checked through the last
        // dialog shown.
        click(detail.findViewById(R.id.download_ll));
        assertTrue(AppWallRun.lastDialog(detail) instanceof DownloadDialogFragment);

        // share through the system sheet: the share of the first wall is reported to the server
        shadowOf(detail).clickMenuItem(R.id.share);
        TestApp.settle(100);
        ShareDialogFragment share = (ShareDialogFragment) AppWallRun.lastDialog(detail);
        // share_more hands off to the system sheet, which shows up below as a single ACTION_SEND
        // start.
        share.getDialog().findViewById(R.id.share_more).performClick();
        // The share report reaches the server after the click returns, so the test waits until the
        // first wall carries share_count before reading its value.
        AppWallRun.waitFor(() -> AppWallRun.get("/api/v5/appso/collection/1/appwall/").getAsJsonArray("objects")
                .get(0).getAsJsonObject().has("share_count"));
        assertEquals(1, AppWallRun.get("/api/v5/appso/collection/1/appwall/").getAsJsonArray("objects")
                .get(0).getAsJsonObject().get("share_count").getAsInt());
        // Only ACTION_SEND is listed because the earlier call to started emptied the record.
        assertEquals(Arrays.asList(Intent.ACTION_SEND), AppWallRun.started());
    }

    @Test
    public void unreachableServerHidesTheLoadingRowWithoutAnUnhandledError() {
        // Saved so the finally block can put the shared property back for later tests.
        String server = System.getProperty("appso.server");
        System.setProperty("appso.server", "http://127.0.0.1:9");
        List<Throwable> unhandled = new ArrayList<>();
        // Collects any error RxJava would send to its global handler, and the test passes only if
        // this list stays empty.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            AppWallCollectionActivity detail = Robolectric.buildActivity(AppWallCollectionActivity.class,
                    new Intent().putExtra("app_wall_id", 1L)).setup().get();
            // When the request fails, the loading row must end up GONE.
            AppWallRun.waitFor(() -> detail.findViewById(R.id.app_wall_loading_rl).getVisibility() == View.GONE);
            // A further 500 ms lets a late error or a reappearing row show up before the final
            // checks.
            TestApp.settle(500);
            assertEquals(View.GONE, detail.findViewById(R.id.app_wall_loading_rl).getVisibility());
            assertEquals(new ArrayList<Throwable>(), unhandled);
        } finally {
            // Passing null puts RxJava's default handler back so later tests are unaffected.
            RxJavaPlugins.setErrorHandler(null);
            System.setProperty("appso.server", server);
        }
    }

    @Test
    public void favouriteWhenLoggedOutOpensLogin() {
        // No login here, and collection 2 starts with 1 favourite.
        AppWallCollectionActivity detail = detail(2);
        click(detail.findViewById(R.id.favorite_ll));
        // Logged out, the tap opens login instead of voting.
        assertEquals(Arrays.asList(LoginActivity.class.getName()), AppWallRun.started());
        // The count stays at 1, so nothing was counted in the view either.
        assertEquals("1 人喜欢", text(detail, R.id.favorite_count_tv));
    }

    @Test
    public void longPressOnScreenshotSavesIt() {
        AppWallCollectionActivity detail = detail(1);
        ScreenshotFragment screenshot = AppWallRun.fragment(detail, ScreenshotFragment.class);
        // The long press opens a list dialog, and item 0 is the save entry this test relies on.
        screenshot.getView().findViewById(R.id.screenshot_iv).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        String saved = RuntimeEnvironment.getApplication().getString(R.string.pic_save_success);
        // The save completes after the click returns, and the success toast marks when it is done.
        AppWallRun.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        // The image is looked up under AppSo in the public pictures folder by a name built from
        // the app's package, and a length above 0 shows bytes were written.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "AppSo/cc.forestapp-0.jpg").length() > 0);
    }
}
