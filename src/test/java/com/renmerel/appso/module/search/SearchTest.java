/*
 * Robolectric tests of SearchActivity and MoreSearchResultActivity against the test backend's
 * search. Tests type a keyword, fire the search action and read the titles of the result rows in
 * each section, and they check clicks through the intents those clicks start. Some tests start
 * their own backend with extra rows built from a copy of the sample data. Others point
 * appso.server at an unreachable address so that requests fail. In every case, tearDown restores
 * the sample server's address and stops any backend a test started.
 */
package com.renmerel.appso.module.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.module.search.ui.activity.MoreSearchResultActivity;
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
import org.robolectric.shadows.ShadowToast;

/** The search screen and its "more" lists, against the backend replacement's search index. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Backend that a test started with changed data, or null if none; tearDown stops it.
     */
    private BackendServer ownServer;
    /**
     * Address of the sample backend, read after setUp starts it and written back in tearDown,
     * because tests overwrite the property.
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
        if (ownServer != null) {
            ownServer.stop();
        }
    }

    /** The sample data plus articles "周末读物 加刊N" (older than the rest) with the given ids as objectID. */
    private void useSampleWithArticles(String... objectIds) throws Exception {
        // Each extra article is a deep copy of the first sample article, so only id, objectID,
        // title and date differ. published_at drops by one per index (1600000000, 1599999999,
        // ...), so each later entry is older, and moreArticlesPagesThroughAllHits expects 加刊9 to
        // be listed last.
        JsonObject data = TestApp.sampleData();
        JsonArray articles = data.getAsJsonArray("articles");
        for (int i = 0; i < objectIds.length; i++) {
            JsonObject a = articles.get(0).getAsJsonObject().deepCopy();
            a.addProperty("id", 200 + i);
            a.addProperty("objectID", objectIds[i]);
            a.addProperty("title", "周末读物 加刊" + i);
            a.addProperty("published_at", 1600000000L - i);
            articles.add(a);
        }
        ownServer = TestApp.startServer(data);
    }

    private static SearchActivity search(String keyword) {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = screen.findViewById(R.id.search_et);
        field.setText(keyword);
        // Firing the IME search action on the field starts the search, as the keyboard's search
        // key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.settle(1500);
        return screen;
    }

    private static List<String> titles(ViewGroup rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row of a section holds its title in a view with id title.
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Intent clickRow(Activity screen, int sectionId, int index) {
        ((ViewGroup) screen.findViewById(sectionId)).getChildAt(index).performClick();
        // Returns the intent that the click started, taken off the activity's queue.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void keywordShowsHitsInTheirSectionsAndRowsOpenThem() {
        SearchActivity screen = search("应用");
        // This keyword gives two article hits and one column hit. No app wall matches, and two
        // hits are too few to bring up the more link.
        assertEquals(Arrays.asList("如何挑选一款好用的笔记应用", "本周值得关注的 5 款新应用"),
                titles(screen.findViewById(R.id.article_results)));
        assertEquals(Arrays.asList("新应用速递"), titles(screen.findViewById(R.id.column_results)));
        assertEquals(false, shown(screen, R.id.appwall_ll));
        assertEquals(false, shown(screen, R.id.more_article));

        // Row 1 is the second article hit; the article screen receives its id 3 as a one-element
        // array.
        Intent article = clickRow(screen, R.id.article_results, 1);
        assertArrayEquals(new int[]{3}, article.getIntArrayExtra("article_ids"));
        Intent column = clickRow(screen, R.id.column_results, 0);
        assertEquals(2L, column.getLongExtra("column_id", -1));
        assertEquals("每周发现好应用。", column.getStringExtra("column_content"));

        screen = search("专注");
        assertEquals(Arrays.asList("用 Forest 种一片专注的森林"), titles(screen.findViewById(R.id.article_results)));
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.appwall_results)).getChildCount());
        Intent wall = clickRow(screen, R.id.appwall_results, 0);
        // The app-wall row passes both the wall id and the item id.
        assertEquals(1L, wall.getLongExtra("app_wall_id", -1));
        assertEquals(1L, wall.getLongExtra("app_wall_item_id", -1));
    }

    @Test
    public void noHitShowsTheEmptyViewAndAFailedSearchToasts() {
        SearchActivity screen = search("没有这个词");
        assertEquals(true, shown(screen, R.id.search_empty));
        assertEquals(false, shown(screen, R.id.result_sv));

        // With the server unreachable, a new search shows the search_error toast instead of
        // results.
        System.setProperty("appso.server", "http://127.0.0.1:1");
        search("应用");
        assertEquals(screen.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreLinkOnlyAboveThreeHits() {
        // Seven sample articles match this keyword, so the section stops at three rows and shows
        // the more link.
        SearchActivity seven = search("周末读物");
        assertEquals(3, ((ViewGroup) seven.findViewById(R.id.article_results)).getChildCount());
        assertEquals(true, shown(seven, R.id.more_article));

        // Exactly three hits fill the section without a more link, so the link needs more than
        // three hits.
        SearchActivity three = search("appso");
        assertEquals(3, ((ViewGroup) three.findViewById(R.id.article_results)).getChildCount());
        assertEquals(false, shown(three, R.id.more_article));
    }

    @Test
    public void moreArticlesPagesThroughAllHits() throws Exception {
        // Ten extra matching articles plus the sample's seven make 17 hits.
        useSampleWithArticles("200", "201", "202", "203", "204", "205", "206", "207", "208", "209");
        SearchActivity screen = search("周末读物");
        screen.findViewById(R.id.more_article).performClick();
        MoreSearchResultActivity more = TestApp.next(screen);
        RecyclerView list = more.findViewById(R.id.recycler_view);
        // The first page holds 10 results.
        assertEquals(10, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // Three scrolls to the end, each followed by a settle, load the remaining pages until
            // all 17 are in the list. The last row is then the oldest extra article.
            list.scrollBy(0, 100000);
            TestApp.settle(1000);
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(17, list.getAdapter().getItemCount());
        assertEquals("周末读物 加刊9", titles.get(titles.size() - 1));
    }

    @Test
    public void articleHitWithUnparsableIdIsSkipped() throws Exception {
        // The objectID "draft" is not a number, so that hit is left out while the hits around it
        // stay.
        useSampleWithArticles("200", "draft", "202");
        SearchActivity screen = search("加刊");
        assertEquals(Arrays.asList("周末读物 加刊0", "周末读物 加刊2"), titles(screen.findViewById(R.id.article_results)));
    }

    private static RecyclerView moreList(int type, String keyword) {
        // key_search_type selects the list; the assertions below show that 1 lists app walls and 2
        // lists columns.
        Intent intent = new Intent().putExtra("key_search_type", type).putExtra("key_query", keyword);
        MoreSearchResultActivity more = Robolectric.buildActivity(MoreSearchResultActivity.class, intent).setup().get();
        TestApp.settle(1500);
        return more.findViewById(R.id.recycler_view);
    }

    @Test
    public void moreAppWallsAndColumnsListTheirKindAndAskOnceWhenNone() {
        assertEquals(Arrays.asList("新应用速递"), titles(moreList(2, "应用")));
        RecyclerView walls = moreList(1, "专注");
        assertEquals(1, walls.getChildCount());
        assertEquals("番茄钟加种树，专注一小时就多一棵树。",
                ((TextView) walls.getChildAt(0).findViewById(R.id.sub_title)).getText().toString());

        // No app wall matches "应用", so the list stays empty.
        assertEquals(0, moreList(1, "应用").getAdapter().getItemCount());
        // a request still going out now would fail and toast
        System.setProperty("appso.server", "http://127.0.0.1:1");
        TestApp.settle(1500);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() {
        JsonObject data = TestApp.sampleData();
        // Adds fifteen copies to each table, named 补货清单 0 to 14. App walls carry that text in
        // content and the other tables in title, and since only these rows match, every more list
        // totals 15.
        for (String table : new String[]{"articles", "appwalls", "columns"}) {
            JsonArray rows = data.getAsJsonArray(table);
            for (int i = 0; i < 15; i++) {
                JsonObject row = rows.get(0).getAsJsonObject().deepCopy();
                row.addProperty("id", 300 + i);
                row.addProperty(table.equals("appwalls") ? "content" : "title", "补货清单 " + i);
                rows.add(row);
            }
        }
        ownServer = TestApp.startServer(data);
        String server = System.getProperty("appso.server");
        for (int type = 0; type < 3; type++) {
            RecyclerView list = moreList(type, "补货清单");
            // The first page shows 10 of the 15.
            assertEquals(10, list.getAdapter().getItemCount());
            System.setProperty("appso.server", "http://127.0.0.1:1");
            // Scrolling to the end while the server is unreachable requests the next page, which
            // fails and leaves 10 items.
            list.scrollBy(0, 100000);
            TestApp.settle(1000);
            assertEquals(10, list.getAdapter().getItemCount());
            System.setProperty("appso.server", server);
            // Scrolling up and then back down triggers the load again. With the server back, the
            // same page arrives and the list reaches 15.
            list.scrollBy(0, -300);
            list.scrollBy(0, 100000);
            TestApp.settle(1000);
            assertEquals("type " + type, 15, list.getAdapter().getItemCount());
        }
    }
}
