/*
 * Tests the columns tab in `MainActivity` and a column's detail screen against the backend server.
 * Most tests use the sample server. One test swaps in a larger data set from `startBigServer` to
 * exercise paging, and another points `appso.server` at a failing address to check the cache.
 * `tearDown` restores the property and stops any extra server, so tests do not leak state into
 * each other. Rows are read either from what the `RecyclerView` has laid out (`shown`) or from the
 * detail screen's private article list (`articles`).
 */
package com.renmerel.appso.module.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.model.login.ThirdPartyOAuthEntity;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;
import com.renmerel.appso.module.column.ui.activity.ColumnDetailActivity;
import com.renmerel.appso.module.column.ui.fragment.ColumnFragment;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.search.ui.activity.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The columns tab and a column's page, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ColumnsTest {

    /**
     * Set only by tests that start the larger server; null otherwise, and `tearDown` skips it
     * then.
     */
    private BackendServer bigServer;
    /**
     * The sample server's address, captured after start-up, so tests that change `appso.server`
     * can be undone in `tearDown`.
     */
    private String sampleServer;

    @Before
    public void setUp() {
        TestApp.startServer();
        sampleServer = System.getProperty("appso.server");
    }

    @After
    public void tearDown() {
        System.setProperty("appso.server", sampleServer);
        if (bigServer != null) {
            bigServer.stop();
        }
    }

    /**
     * Starts a server with the sample data plus 21 more columns (three pages of 10) and 10 more articles in
     * column 1, each related to app 11 (12 of each), and points the app at it.
     */
    public static BackendServer startBigServer() {
        // The loop runs for i from 3 to 23, adding 21 copies of the first column; the first ten
        // values (3 to 12) also add an article copy. For example, i = 3 gives column 3 titled
        // "专栏3" and article 103 titled "文章3" with `published_at` 1599999997. The column tab then
        // holds 23 columns and the first column 12 articles.
        JsonObject data = TestApp.sampleData();
        JsonArray columns = data.getAsJsonArray("columns");
        JsonArray articles = data.getAsJsonArray("articles");
        for (int i = 3; i <= 23; i++) {
            JsonObject c = columns.get(0).getAsJsonObject().deepCopy();
            c.addProperty("id", i);
            c.addProperty("title", "专栏" + i);
            columns.add(c);
            if (i > 12) {
                continue;
            }
            JsonObject a = articles.get(0).getAsJsonObject().deepCopy();
            a.addProperty("id", 100 + i);
            a.addProperty("title", "文章" + i);
            // Each later copy is one second older than the one before, so 文章12 is the oldest copy.
            a.addProperty("published_at", 1600000000L - i);
            articles.add(a);
        }
        return TestApp.startServer(data);
    }

    private static ColumnFragment columnTab(MainActivity main) {
        // Returns the first `ColumnFragment` the main screen holds, failing the test if there is
        // none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ColumnFragment) {
                return (ColumnFragment) f;
            }
        }
        throw new AssertionError("no ColumnFragment");
    }

    /** The titles the list shows, in order, the footer as "footer". */
    private static List<String> shown(RecyclerView list, int titleId) {
        List<String> titles = new ArrayList<>();
        // Only rows currently laid out are read, so the result depends on the scroll position. A
        // row without the title view is recorded as "footer".
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(titleId);
            titles.add(title == null ? "footer" : title.getText().toString());
        }
        return titles;
    }

    private static RecyclerView list(ColumnFragment tab) {
        return tab.getView().findViewById(R.id.recycler_view);
    }

    @SuppressWarnings("unchecked")
    private static List<Article> articles(ColumnDetailActivity detail) {
        // Reads the detail screen's private `articles` list, turning reflection failures into test
        // failures.
        try {
            java.lang.reflect.Field field = ColumnDetailActivity.class.getDeclaredField("articles");
            field.setAccessible(true);
            return (List<Article>) field.get(detail);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Until the column's first page is in (its spinner stops). */
    private static void waitLoaded(ColumnDetailActivity detail) {
        SwipeRefreshLayout spinner = detail.findViewById(R.id.swipe_refresh_layout);
        // The first 300 ms lets the refresh begin. After that it polls up to 100 times at 100 ms
        // each, about 10 s in all, and returns even if the spinner is still running.
        TestApp.settle(300);
        for (int i = 0; i < 100 && spinner.isRefreshing(); i++) {
            TestApp.settle(100);
        }
    }

    @Test
    public void tabShowsColumnsAndOpensThemAndSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle(2000);
        ColumnFragment tab = columnTab(main);
        assertEquals(Arrays.asList("效率工具", "新应用速递"), shown(list(tab), R.id.title_tv));

        // The second card is "新应用速递", whose detail screen reports two articles.
        list(tab).getChildAt(1).findViewById(R.id.root).performClick();
        ColumnDetailActivity detail = TestApp.next(main);
        waitLoaded(detail);
        assertEquals("2篇文章", ((TextView) detail.findViewById(R.id.article_number)).getText().toString());
        assertEquals("每周发现好应用。", ((TextView) detail.findViewById(R.id.column_content)).getText().toString());
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Android 省电设置全指南", "本周值得关注的 5 款新应用"), shown(rows, R.id.title_tv));

        tab.getView().findViewById(R.id.search_image_iv).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabShowsTheCachedColumnsWhenTheServerFails() {
        // The first main screen loads the columns from the working server, so a copy is stored
        // before the server address is broken.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.settle(2000);
        // Points the app at a port where the test expects requests to fail; `tearDown` restores
        // the real address.
        System.setProperty("appso.server", "http://127.0.0.1:1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle(2000);
        ColumnFragment tab = columnTab(main);
        assertEquals(Arrays.asList("效率工具", "新应用速递"), shown(list(tab), R.id.title_tv));
        // On failure the tab still lists the stored columns, and its spinner is not left running.
        assertEquals(false, ((SwipeRefreshLayout) tab.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void likeInTheReaderUpdatesTheColumnRow() {
        // Logs in directly through the presenter; `blockingSubscribe` waits until the login
        // finishes before the column is opened.
        new ProfilePresenter().loginThirdParty(new ThirdPartyOAuthEntity("weibo",
                new ThirdPartyOAuthEntity.AuthInfo("1234567", "tok", 3600))).blockingSubscribe();
        Intent intent = new Intent().putExtra("column_id", 1L).putExtra("column_title", "效率工具");
        ColumnDetailActivity detail = Robolectric.buildActivity(ColumnDetailActivity.class, intent).setup().get();
        waitLoaded(detail);
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        rows.getChildAt(0).findViewById(R.id.root).performClick();
        // the reader as the row started it, not laid out on screen (its window is not needed here)
        Intent read = shadowOf(detail).getNextStartedActivity();
        // The reader is built from the intent the row started.
        ArticleActivity reader = Robolectric.buildActivity(ArticleActivity.class, read).create().start().resume().get();
        TestApp.settle(1500);
        reader.findViewById(R.id.like_ll).performClick();
        TestApp.settle(500);

        // The like changes the detail screen's own article object in place, marking it voted with
        // 31 votes.
        Article row = articles(detail).get(0);
        assertTrue(row.isVoted());
        assertEquals(31, row.getVoteCount());
    }

    @Test
    public void tabPagesAndColumnGetsAllItsArticlesAtOnce() throws Exception {
        bigServer = startBigServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle(2000);
        RecyclerView grid = list(columnTab(main));
        // The first load yields 11 items, one more than a page of 10.
        assertEquals(11, grid.getAdapter().getItemCount());
        List<String> cards = new ArrayList<>();
        // Twelve scroll steps of 300 px, each followed by a 700 ms settle, let later pages load.
        // Titles are kept in the order first seen, with the footer left out.
        for (int i = 0; i < 12; i++) {
            for (String title : shown(grid, R.id.title_tv)) {
                if (!cards.contains(title) && !title.equals("footer")) {
                    cards.add(title);
                }
            }
            grid.scrollBy(0, 300);
            TestApp.settle(700);
        }
        List<String> expected = new ArrayList<>(Arrays.asList("效率工具", "新应用速递"));
        for (int i = 3; i <= 23; i++) {
            expected.add("专栏" + i);
        }
        assertEquals(expected, cards);
        // After paging ends there are 23 items, one per column, with no extra row.
        assertEquals(23, grid.getAdapter().getItemCount());

        Intent intent = new Intent().putExtra("column_id", 1L).putExtra("column_title", "效率工具");
        ColumnDetailActivity detail = Robolectric.buildActivity(ColumnDetailActivity.class, intent).setup().get();
        waitLoaded(detail);
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        // The column detail receives all 12 articles in one load, and the article count label
        // agrees.
        assertEquals(12, rows.getAdapter().getItemCount());
        assertEquals("12篇文章", ((TextView) detail.findViewById(R.id.article_number)).getText().toString());
        // Scrolling to the end twice loads nothing more; the list stays at 12, and the last entry
        // is the oldest copy, 文章12.
        rows.scrollBy(0, 100000);
        TestApp.settle(1500);
        rows.scrollBy(0, 100000);
        TestApp.settle(1000);
        assertEquals(12, rows.getAdapter().getItemCount());
        assertEquals("文章12", articles(detail).get(11).getTitle());
    }
}
