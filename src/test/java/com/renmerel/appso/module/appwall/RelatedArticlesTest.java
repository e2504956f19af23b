/*
 * Checks the related-article list for an app. The first test reaches MoreRelativeArticleActivity
 * from a collection's detail through the more button, compares the count header and titles with
 * the data and opens an article. A second test swaps in the larger backend from ColumnsTest to
 * check that all 12 articles arrive in a single answer. A third starts the screen directly while
 * no server answers, to check the error toast and that the refresh spinner stops.
 */
package com.renmerel.appso.module.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import backend.BackendServer;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.module.column.ColumnsTest;
import com.renmerel.appso.module.appwall.ui.activity.AppWallCollectionActivity;
import com.renmerel.appso.module.appwall.ui.activity.MoreRelativeArticleActivity;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The related articles of an app (MoreRelativeArticleActivity, RelatedArticleFragment, AppWallService). */
@RunWith(RobolectricTestRunner.class)
public class RelatedArticlesTest {

    @Before
    public void setUp() {
        TestApp.startServer();
    }

    @Test
    public void relatedArticlesAreListedWithTheirCountAndOpenTheArticle() {
        // Reuses the detail helper so the article count has loaded before the more button is
        // tapped.
        AppWallCollectionActivity detail = CollectionDetailTest.detail(1);
        detail.findViewById(R.id.article_more).performClick();
        MoreRelativeArticleActivity more = TestApp.next(detail);
        RecyclerView list = more.findViewById(R.id.recycler_view);
        AppWallRun.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("2篇相关文章", ((TextView) more.findViewById(R.id.app_wall_count_tv)).getText().toString());
        // Two related articles, listed in the order the server gives them.
        assertEquals(Arrays.asList("本周值得关注的 5 款新应用", "用 Forest 种一片专注的森林"), AppWallRun.rows(list));
        // The intent carries the clicked article's id as the first entry of article_ids, which for
        // the second row is 1.
        list.getChildAt(1).performClick();
        Intent article = org.robolectric.Shadows.shadowOf(more).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1, article.getIntArrayExtra("article_ids")[0]);
    }

    @Test
    public void allRelatedArticlesComeInOneAnswer() {
        // Saved before the big server starts so the finally block can restore the address.
        String server = System.getProperty("appso.server");
        // The big server has 12 related articles for collection 1's app.
        BackendServer big = ColumnsTest.startBigServer();
        try {
            AppWallCollectionActivity detail = CollectionDetailTest.detail(1);
            assertEquals("相关文章（12）", CollectionDetailTest.text(detail, R.id.article_count_tv));
            detail.findViewById(R.id.article_more).performClick();
            MoreRelativeArticleActivity more = TestApp.next(detail);
            RecyclerView list = more.findViewById(R.id.recycler_view);
            AppWallRun.waitFor(() -> list.getAdapter().getItemCount() > 0);
            assertEquals("12篇相关文章", ((TextView) more.findViewById(R.id.app_wall_count_tv)).getText().toString());
            // Exactly 12 items with nothing added for a further page shows everything came in one
            // answer.
            assertEquals(12, list.getAdapter().getItemCount());
        } finally {
            // The address is restored before the big server stops so later tests point at the
            // usual backend.
            System.setProperty("appso.server", server);
            big.stop();
        }
    }

    @Test
    public void unreachableServerToastsTheError() {
        String server = System.getProperty("appso.server");
        System.setProperty("appso.server", "http://127.0.0.1:9");
        try {
            MoreRelativeArticleActivity more = Robolectric.buildActivity(MoreRelativeArticleActivity.class,
                    new Intent().putExtra("relative_article_app_id", 11L)).setup().get();
            String error = RuntimeEnvironment.getApplication().getString(R.string.load_relative_article_error);
            // A failed load shows the load_relative_article_error string as a toast.
            AppWallRun.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            // The refresh spinner must stop after the failure rather than keep spinning.
            assertFalse(((SwipeRefreshLayout) more.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        } finally {
            System.setProperty("appso.server", server);
        }
    }
}
