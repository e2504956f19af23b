/*
 * Tests the home tab of MainActivity against the test server's sample articles: the paged feed,
 * pull-to-refresh, the banner, the search icon and the offline cache. FEED lists the twelve
 * article titles in feed order. scrollThrough collects the titles actually laid out while
 * scrolling, keyed by adapter position, so comparing the result with FEED shows every page arrived
 * once and in order. The offline test points the appso.server property at an unreachable address
 * and restores it in a finally block.
 */
package com.renmerel.appso.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;
import com.renmerel.appso.module.home.ui.fragment.HomeFragment;
import com.renmerel.appso.module.search.ui.activity.SearchActivity;
import com.renmerel.appso.widget.banner.AppSoBanner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home tab: the feed of the data file page by page, the banner, the search icon. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * The order scrollThrough must return; the offline test expects only the first ten titles.
     */
    private static final List<String> FEED = Arrays.asList("如何挑选一款好用的笔记应用", "Android 省电设置全指南",
            "本周值得关注的 5 款新应用", "Snapseed 修图入门：五个必会技巧", "用 Forest 种一片专注的森林",
            "周末读物 第6期", "周末读物 第7期", "周末读物 第8期", "周末读物 第9期", "周末读物 第10期",
            "周末读物 第11期", "周末读物 第12期");

    @Before
    public void setUp() {
        TestApp.startServer();
    }

    static RecyclerView feed(MainActivity main) {
        // Returns the list of the first HomeFragment found; its view must already exist, so
        // callers settle first.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no HomeFragment");
    }

    /** Scrolls the list from the top to its end as a user would; returns the article titles by position. */
    static Map<Integer, String> scrollThrough(RecyclerView list) {
        // A TreeMap keeps titles ordered by adapter position, and a row seen in several passes
        // keeps a single entry, so overlapping screens add no duplicates.
        Map<Integer, String> titles = new TreeMap<>();
        list.scrollToPosition(0);
        TestApp.settle(100);
        for (int i = 0; i < 40; i++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                TextView title = row.findViewById(R.id.title_tv);
                View adTag = row.findViewById(R.id.item_home_ad_tag_tv);
                // Only rows with both a title and an ad-tag view count, and only when the tag is
                // not visible, so ad rows and rows lacking either view are left out.
                if (title != null && adTag != null && adTag.getVisibility() != View.VISIBLE) {
                    titles.put(list.getChildAdapterPosition(row), title.getText().toString());
                }
            }
            // Each step scrolls half the list height and settles 300 ms so page loads can finish;
            // 40 steps bound the walk.
            list.scrollBy(0, list.getHeight() / 2);
            TestApp.settle(300);
        }
        return titles;
    }

    @Test
    public void listsTheDataFileLoadsMoreOnScrollAndOpensTappedArticle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle(2000);
        RecyclerView list = feed(main);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // the first page (10 of the 12 articles) ends with the load-more row while meta.next is set
        assertEquals(1, adapter.getItemViewType(adapter.getItemCount() - 1));

        Map<Integer, String> titles = scrollThrough(list);
        // Equality with FEED shows that all twelve articles came, each once and in order, across
        // both pages.
        assertEquals(FEED, new ArrayList<>(titles.values()));
        // every fourth row from the fourth on is a big-picture row
        assertEquals(5, adapter.getItemViewType(4));
        // After the last page, the final row has view type 2 instead of the load-more type 1.
        assertEquals(2, adapter.getItemViewType(adapter.getItemCount() - 1));
        View last = list.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);
        assertEquals("周末读物 第12期", ((TextView) last.findViewById(R.id.title_tv)).getText().toString());

        list.scrollToPosition(0);
        TestApp.settle(300);
        // Position 1 is the row of the first article in FEED, which the opened page must show.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ArticleActivity article = TestApp.next(main);
        // The article HTML reaches the WebView through loadDataWithBaseURL; the checks show the
        // body came out as h1 and p tags with no ## left in it.
        String html = shadowOf((WebView) article.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>如何挑选一款好用的笔记应用</h1>"));
        assertTrue(html, html.contains("<p>笔记应用对比。</p>"));
        assertTrue(html, !html.contains("##"));
    }

    @Test
    public void pullingDownReloadsTheFirstPageAndPagingStartsOver() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle(2000);
        RecyclerView list = feed(main);
        scrollThrough(list);
        // The item count with every page loaded, compared against the count after the refresh.
        int allPages = list.getAdapter().getItemCount();

        list.scrollToPosition(0);
        TestApp.settle(300);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        long t = SystemClock.uptimeMillis();
        // A down at y 50, ten moves of 60 px each to y 650, and an up drag the finger 600 px down
        // over the top of the list.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 50 + i * 60, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 650, 0));
        assertTrue(refresh.isRefreshing());
        // the layout tells its listener when its spinner animation ends, which Robolectric does not play
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TestApp.settle(2000);
        // A smaller count and the load-more type 1 at the end show the list went back to the first
        // page; scrolling then loads the rest again in order.
        assertTrue(list.getAdapter().getItemCount() < allPages);
        assertEquals(1, list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1));
        assertEquals(FEED, new ArrayList<>(scrollThrough(list).values()));
    }

    @Test
    public void bannerShowsTheBannersAndOpensTheTappedArticle_searchIconOpensSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle(2000);
        AppSoBanner banner = main.findViewById(R.id.banner);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        // The sample data is expected to give at least three banner pages.
        assertTrue(pages.getAdapter().getCount() >= 3);
        View first = pages.getChildAt(0);
        // banners come by their position: position 1 is article 2
        assertEquals("Snapseed 修图入门：五个必会技巧", ((TextView) first.findViewById(R.id.title_tv)).getText().toString());
        first.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries all ids plus the index of the tapped one, so the article opened is
        // article_ids[article_index]; the -1 default would throw if the index were absent.
        assertEquals(2, intent.getIntArrayExtra("article_ids")[intent.getIntExtra("article_index", -1)]);

        main.findViewById(R.id.search_image_iv).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheCachedCopyWhenTheServerCannotBeReached() {
        // A first start while the server is reachable fills the cache before the address is
        // changed.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.settle(2000);
        String server = System.getProperty("appso.server");
        // Points the property at an address the app cannot reach; finally puts the real one back
        // even when an assertion fails.
        System.setProperty("appso.server", "http://127.0.0.1:9");
        try {
            MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestApp.settle(1000);
            RecyclerView list = feed(offline);
            // the cache holds the first page as the server sent it, without the load-more row
            assertEquals(FEED.subList(0, 10), new ArrayList<>(scrollThrough(list).values()));
            // The cached page ends with type 2, not the load-more type 1.
            assertEquals(2, list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1));
        } finally {
            System.setProperty("appso.server", server);
        }
    }
}
