/*
 * Drives the article reader in Robolectric against the test server and checks what it shows and
 * starts. Tests open the reader through `open` with a list of ids and a tapped index, let
 * background work finish with `TestApp.settle`, then read the rendered HTML, the count labels and
 * the intents the reader started. Likes are checked in three places: on screen at once, on the
 * server after `runVoteService` replays the started `VoteService`, and in the home list's article
 * objects through reflection. Shares, the download sheet and the page's script and link callbacks
 * are driven the same way, each followed by a settle before asserting.
 */
package com.renmerel.appso.module.article;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.fragment.DownloadDialogFragment;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;
import com.renmerel.appso.module.article.ui.optiondialog.AppOptionDialogFragment;
import com.renmerel.appso.module.browser.ui.activity.BrowserActivity;
import com.renmerel.appso.module.comment.ui.activity.CommentListActivity;
import com.renmerel.appso.module.home.ui.fragment.HomeFragment;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.service.VoteService;
import com.renmerel.appso.widget.SwipeBackLayout;
import com.renmerel.appso.widget.imageviewer.ImageViewerActivity;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The article reader: the page, the swipe to the neighbours, like, comments, share, download, the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class ArticleReaderTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh sample server; `serverArticle` later reads article state
        // from whatever address the `appso.server` property holds.
        TestApp.startServer();
    }

    /** Opens the reader as the lists do (Navigator.openArticleIds): ids of a list and the tapped index. */
    public static ArticleActivity open(int index, int... ids) {
        // The extras copy what a list passes. `article_ids` is the whole list and `article_index`
        // picks the tapped entry. For example, open(1, 5, 1, 3) shows article 1, with 5 as its
        // previous and 3 as its next neighbour.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class);
        intent.putExtra("article_from", 0);
        intent.putExtra("article_ids", ids);
        intent.putExtra("article_index", index);
        ArticleActivity reader = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // The page, counts and neighbour titles load in the background, so callers get the reader
        // only after it has had 1500 ms to fill them in.
        TestApp.settle(1500);
        return reader;
    }

    private static String page(ArticleActivity reader) {
        // Reads only the HTML last handed to `loadDataWithBaseURL`, which is how the reader
        // renders the article; a URL loaded with `loadUrl` would not appear here.
        return shadowOf((WebView) reader.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    private static String text(ArticleActivity reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    /** A finger drag on the reader from y0 to y1. */
    private static void drag(SwipeBackLayout layout, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        // All events share one down time `t`, so the layout sees them as one gesture.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves spaced evenly in time and distance, 10 ms apart. For a drag from h-10 to
            // h-310, each step moves 30 px up and the last move lands exactly on y1 before the UP
            // at t+120.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
        // The reader acts on the gesture asynchronously, so 500 ms pass before callers check
        // whether it finished or started another activity.
        TestApp.settle(500);
    }

    private static JsonObject serverArticle(long id) throws Exception {
        // Reads the server's own record, not the app's. For id 1 the request goes to
        // `<appso.server>/api/v5/appso/article/1/`, and the stream is closed by the try block.
        URL url = new URL(System.getProperty("appso.server") + "/api/v5/appso/article/" + id + "/");
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Runs the VoteService the reader started, as the system would. */
    private static Intent runVoteService(ArticleActivity reader) {
        Intent intent;
        // Started services are queued. Any intent that is not for `VoteService` is popped and
        // discarded until the vote intent is found or the queue runs dry, in which case `intent`
        // is null and the assertion below fails.
        while ((intent = shadowOf(reader).getNextStartedService()) != null
                && !VoteService.class.getName().equals(intent.getComponent().getClassName())) {
        }
        assertNotNull(intent);
        // Runs the service with flags 0 and start id 1. The intent is returned so callers can
        // check its extras, such as `vote_type`.
        Robolectric.buildService(VoteService.class, intent).create().startCommand(0, 1);
        TestApp.settle(1000);
        return intent;
    }

    @Test
    public void showsTheArticleItsCountsAndNeighboursAndSwipesToTheNext() {
        // Article 1 sits between 5 (previous) and 3 (next), which fixes the neighbour titles
        // asserted below.
        ArticleActivity reader = open(1, 5, 1, 3);
        String html = page(reader);
        assertTrue(html, html.contains("<h1>用 Forest 种一片专注的森林</h1>"));
        assertTrue(html, html.contains("<p>放下手机，种下一棵树。</p>"));
        assertTrue(html, html.contains("AppSo / "));
        // The generated page must not keep any "##" sequence.
        assertFalse(html, html.contains("##"));
        assertEquals("12 人喜欢", text(reader, R.id.like_count_tv));
        assertEquals("2 条评论", text(reader, R.id.comment_count_tv));
        assertEquals("本周值得关注的 5 款新应用", text(reader, R.id.next_title_tv));
        assertEquals("如何挑选一款好用的笔记应用", text(reader, R.id.previous_title_tv));

        reader.findViewById(R.id.comment_ll).performClick();
        Intent comments = shadowOf(reader).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("article", comments.getStringExtra("comment_type"));
        // The comment id is put as a long; reading it with `getIntExtra` would return the default.
        assertEquals(1L, comments.getLongExtra("comment_id", -1));
        assertEquals(2, comments.getIntExtra("comment_count", -1));

        SwipeBackLayout layout = reader.findViewById(R.id.swipe_back_layout);
        // Drags 300 px upward starting 10 px from the bottom, which finishes this reader and opens
        // the next id in the list, 3.
        drag(layout, layout.getHeight() - 10, layout.getHeight() - 310);
        assertTrue(reader.isFinishing());
        ArticleActivity next = TestApp.next(reader);
        assertTrue(page(next).contains("<h1>本周值得关注的 5 款新应用</h1>"));
        // The list index moved by one, so the article just left is now the previous one.
        assertEquals("用 Forest 种一片专注的森林", text(next, R.id.previous_title_tv));
    }

    @Test
    public void swipingDownOpensThePreviousArticleExceptOnTheFirst() {
        // At index 0 there is no previous article. A downward drag starts nothing, keeps the
        // reader open and shows the `no_more_previous_tv` notice instead.
        ArticleActivity first = open(0, 5, 1);
        SwipeBackLayout layout = first.findViewById(R.id.swipe_back_layout);
        drag(layout, 10, 310);
        assertNull(shadowOf(first).getNextStartedActivity());
        assertFalse(first.isFinishing());
        assertEquals(View.VISIBLE, first.findViewById(R.id.no_more_previous_tv).getVisibility());

        ArticleActivity second = open(1, 5, 1);
        layout = second.findViewById(R.id.swipe_back_layout);
        // At index 1, the same downward drag opens id 5, the entry before it.
        drag(layout, 10, 310);
        ArticleActivity previous = TestApp.next(second);
        assertTrue(page(previous).contains("<h1>如何挑选一款好用的笔记应用</h1>"));
    }

    @Test
    public void likeAndUnlikeChangeTheCountOnScreenOnTheServerAndInTheHomeList() throws Exception {
        // The main screen is built first so its home list holds article 1 for `homeArticle` to
        // inspect after the vote.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle(2000);
        // Liking needs a logged-in user; without one, the tap opens login instead (see
        // `likeWithoutLoginOpensLogin`).
        loginWeibo("1234567");
        ArticleActivity reader = open(0, 1);

        reader.findViewById(R.id.like_ll).performClick();
        // The label moves from 12 to 13 on the tap itself, before the vote reaches the server.
        assertEquals("13 人喜欢", text(reader, R.id.like_count_tv));
        Intent vote = runVoteService(reader);
        assertEquals("article_vote", vote.getStringExtra("vote_type"));
        // The server count changes only after the started `VoteService` has run.
        assertEquals(13, serverArticle(1).get("vote_count").getAsInt());
        Article inHome = homeArticle(main, 1);
        assertTrue(inHome.isVoted());
        assertEquals(13, inHome.getVoteCount());

        Thread.sleep(600); // the button takes one tap per 500 ms
        reader.findViewById(R.id.like_ll).performClick();
        assertEquals("12 人喜欢", text(reader, R.id.like_count_tv));
        runVoteService(reader);
        assertEquals(12, serverArticle(1).get("vote_count").getAsInt());
        // The unlike clears the server's `voted` flag as well as lowering the count back to 12.
        assertFalse(serverArticle(1).get("voted").getAsBoolean());
        assertEquals(12, homeArticle(main, 1).getVoteCount());
    }

    @SuppressWarnings("unchecked")
    private static Article homeArticle(MainActivity main, long id) throws Exception {
        // Reaches into `HomeFragment`'s private `articles` list. Ad entries are skipped even when
        // they share the id, and an `AssertionError` is thrown if no matching article is found in
        // any home fragment.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                java.lang.reflect.Field field = HomeFragment.class.getDeclaredField("articles");
                field.setAccessible(true);
                for (Article a : (List<Article>) field.get(f)) {
                    if (a.getId() == id && !a.isAd()) {
                        return a;
                    }
                }
            }
        }
        throw new AssertionError("article " + id + " not in the home list");
    }

    @Test
    public void likeWithoutLoginOpensLogin() {
        ArticleActivity reader = open(0, 1);
        reader.findViewById(R.id.like_ll).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        // The count stays at 12 because nothing was voted.
        assertEquals("12 人喜欢", text(reader, R.id.like_count_tv));
    }

    private static void share(ArticleActivity reader, int target) throws InterruptedException {
        Thread.sleep(600); // the button takes one tap per 500 ms
        reader.findViewById(R.id.share_ll).performClick();
        TestApp.settle(300);
        // The share sheet is shown under the tag "ArticleActivity"; the tapped target is looked up
        // inside that dialog.
        DialogFragment sheet = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("ArticleActivity");
        sheet.getDialog().findViewById(target).performClick();
        // The 1500 ms wait gives each share time to be reported to the server before the next one.
        TestApp.settle(1500);
    }

    @Test
    public void shareSendsTheArticleAndReportsEachShare() throws Exception {
        ArticleActivity reader = open(0, 1);
        share(reader, R.id.share_more);
        Intent send = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the title followed directly by the article link, with no separator.
        assertEquals("用 Forest 种一片专注的森林https://www.example/appso/article/1", send.getStringExtra(Intent.EXTRA_TEXT));
        share(reader, R.id.share_weibo);
        share(reader, R.id.share_weixin);
        share(reader, R.id.share_moment);
        // After the four shares (more, Weibo, WeChat, Moments), the server's share count reads 4.
        assertEquals(4, serverArticle(1).get("share_count").getAsInt());
    }

    @Test
    public void downloadOffersTheRelatedAppsThenTheirDownloadLinks() {
        // Article 3 carries related apps, so its action reads "下载" and opens an app list.
        ArticleActivity reader = open(0, 3);
        assertEquals("下载", text(reader, R.id.download_tv));
        reader.findViewById(R.id.download_ll).performClick();
        TestApp.settle(300);
        AppOptionDialogFragment apps = (AppOptionDialogFragment) reader.getSupportFragmentManager().findFragmentByTag("ArticleActivity");
        RecyclerView list = apps.getDialog().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The second row of the two is Snapseed.
        View snapseed = list.getChildAt(1);
        assertEquals("Snapseed - 修图", ((TextView) snapseed.findViewById(R.id.app_name)).getText().toString());
        snapseed.performClick();
        TestApp.settle(300);
        // Picking an app dismisses the list, so its tag is gone. The download choices then open
        // under the tag "AppOptionAdapter".
        assertNull(reader.getSupportFragmentManager().findFragmentByTag("ArticleActivity"));
        DownloadDialogFragment download = (DownloadDialogFragment) reader.getSupportFragmentManager().findFragmentByTag("AppOptionAdapter");
        // Only the Google Play route is offered for this app. Tapping it opens the Play Store
        // package with the app's store link as data.
        assertEquals(View.GONE, download.getDialog().findViewById(R.id.download_directly_ll).getVisibility());
        View google = download.getDialog().findViewById(R.id.download_google_play_ll);
        assertEquals(View.VISIBLE, google.getVisibility());
        google.performClick();
        Intent store = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals("https://play.example/snapseed", store.getDataString());
    }

    @Test
    public void pageScriptsOpenTheImageViewerTheBrowserAndTheQrAction() {
        ArticleActivity reader = open(0, 1);
        // the page's script hands over all its images (cover, body, the ad slot last) and the index tapped
        reader.clickImg(1, "[\"http://img/cover.png\",\"http://img/1.png\",\"http://img/2.png\",\"http://img/ad.png\"]");
        Intent viewer = shadowOf(reader).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList("http://img/cover.png", "http://img/1.png", "http://img/2.png"),
                viewer.getStringArrayListExtra("key_image_urls"));
        assertEquals(1, viewer.getIntExtra("key_image_index", -1));

        WebView web = reader.findViewById(R.id.web_view);
        // Returning true means the reader handles the link itself, by starting `BrowserActivity`
        // with the URL and the article title.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example/forest"));
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.example/forest", browser.getStringExtra("key_url"));
        assertEquals("用 Forest 种一片专注的森林", browser.getStringExtra("key_title"));
        // A link ending in .jpg starts no activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example/photo.jpg");
        assertNull(shadowOf(reader).getNextStartedActivity());

        reader.showAppOption("https://apps.example/forest");
        TestApp.settle(300);
        // The QR action's dialog is taken as the first fragment in the manager. Its first list
        // item starts an activity whose data is the URL given to `showAppOption`.
        AlertDialog qr = (AlertDialog) ((DialogFragment) reader.getSupportFragmentManager().getFragments().get(0)).getDialog();
        qr.getListView().performItemClick(null, 0, 0);
        assertEquals("https://apps.example/forest", shadowOf(reader).getNextStartedActivity().getDataString());
    }
}
