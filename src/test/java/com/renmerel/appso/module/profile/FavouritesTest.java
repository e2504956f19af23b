/*
 * Robolectric tests check that likes given in the article reader and on an app-wall collection
 * page show up in the profile's favourite lists, and that a long list loads its rest on scroll.
 * Every like is followed by runVotes before the lists are opened. The first test keeps the reader
 * open to unlike later and reads the already open articles list again. The second test casts its
 * votes through ApiService before the app starts, so the list holds twelve articles from its first
 * load.
 */
package com.renmerel.appso.module.profile;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static com.renmerel.appso.module.profile.ProfileTestSupport.profileTab;
import static com.renmerel.appso.module.profile.ProfileTestSupport.runVotes;
import static com.renmerel.appso.module.profile.ProfileTestSupport.startMain;
import static com.renmerel.appso.module.profile.ProfileTestSupport.string;
import static com.renmerel.appso.module.profile.ProfileTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.module.article.ArticleReaderTest;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;
import com.renmerel.appso.model.Empty;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites: what the user liked in the reader and on a collection page. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() {
        TestApp.startServer();
    }

    @Test
    public void aLikedArticleAndCollectionShowInFavourites() throws Exception {
        loginWeibo("1234567");
        MainActivity main = startMain();
        ArticleActivity reader = ArticleReaderTest.open(0, 2);
        reader.findViewById(R.id.like_ll).performClick();
        runVotes();
        // Opens collection 2 from main; the 1000 ms settle lets its page load before the favourite
        // button is tapped.
        Navigator.openAppWallCollection(main, 2);
        Activity collection = TestApp.next(main);
        TestApp.settle(1000);
        collection.findViewById(R.id.favorite_ll).performClick();
        runVotes();

        profileTab(main).getView().findViewById(R.id.option_articles).performClick();
        Activity articles = TestApp.next(main);
        TestApp.settle(1000);
        String screen = TestApp.screen(articles);
        // The list title carries the count in full-width parentheses, here "（1）" for the single
        // liked article.
        assertTrue(screen.contains(string(R.string.profile_option_articles) + "（1）"));
        assertTrue(screen.contains("Snapseed 修图入门：五个必会技巧"));

        TestApp.settle(200);
        profileTab(main).getView().findViewById(R.id.option_appwalls).performClick();
        Activity walls = TestApp.next(main);
        TestApp.settle(1000);
        screen = TestApp.screen(walls);
        assertTrue(screen.contains(string(R.string.profile_option_appwalls) + "（1）"));
        assertTrue(screen.contains("Snapseed"));

        // A second tap in the reader removes the like; without runVotes or reopening, the open
        // articles list must drop the article within 300 ms.
        reader.findViewById(R.id.like_ll).performClick();
        TestApp.settle(300);
        screen = TestApp.screen(articles);
        assertFalse(screen.contains("Snapseed 修图入门：五个必会技巧"));
    }

    @Test
    public void moreLikedArticlesThanOnePageAreListedPageByPage() throws Exception {
        loginWeibo("1234567");
        ApiService api = NetworkClient.createService(ApiService.class);
        for (int id = 1; id <= 12; id++) {
            // Twelve articles, ids 1 to 12, are liked for the logged-in user straight through the
            // API.
            api.voteArticle(id, new Empty()).execute();
        }
        MainActivity main = startMain();
        profileTab(main).getView().findViewById(R.id.option_articles).performClick();
        Activity articles = TestApp.next(main);
        TestApp.settle(1000);
        RecyclerView list = articles.findViewById(R.id.recycler_view);
        // Twelve liked articles give 11 adapter items on the first load; the twelfth arrives only
        // after scrolling to the end.
        assertEquals(11, list.getAdapter().getItemCount());

        // Scrolling far past the end asks for the next page; waitFor polls until the twelfth item
        // is there.
        list.scrollBy(0, 10000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 10000);
        TestApp.settle(300);
        String screen = TestApp.screen(articles);
        assertTrue(screen, screen.contains("用 Forest 种一片专注的森林"));
        // Each bound row's view type must equal the adapter's type at its position, so no row
        // keeps a stale type after the next page arrives.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(i));
            assertEquals(list.getAdapter().getItemViewType(row.getAdapterPosition()), row.getItemViewType());
        }
    }
}
