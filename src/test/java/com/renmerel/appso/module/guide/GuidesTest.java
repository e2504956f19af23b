/*
 * Checks that each first-visit guide dialog appears on its screen's first visit and not on the
 * next, starting from the test server's state. The helpers read the activity's support fragment
 * manager: showing counts fragments of exactly one class whose dialog is showing, guide returns
 * the first such fragment, and tap clicks the dialog's root view. A second visit means building a
 * new activity of the same class within the same test, so the record of a shown guide has to
 * outlast the activity. Some guides ignore taps until a moment has passed, which the tests wait
 * out with Thread.sleep.
 */
package com.renmerel.appso.module.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.model.login.ThirdPartyOAuthEntity;
import com.renmerel.appso.module.appwall.ui.activity.AppWallCollectionActivity;
import com.renmerel.appso.module.appwall.ui.layout.CardFrameLayout;
import com.renmerel.appso.module.guide.ui.AppWallLikeGuideDialog;
import com.renmerel.appso.module.guide.ui.ArticleGuideDialogFragment;
import com.renmerel.appso.module.guide.ui.GuideDialogFragment;
import com.renmerel.appso.module.guide.ui.GuideEditProfileDialogFragment;
import com.renmerel.appso.module.guide.ui.GuideHomeDialogFragment;
import com.renmerel.appso.module.guide.ui.SearchGuideDialog;
import com.renmerel.appso.module.launch.ui.activity.LaunchActivity;
import com.renmerel.appso.module.launch.ui.activity.VideoGuideActivity;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.search.ui.activity.SearchAppWallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Guides: each one shows on its screen's first visit, and only then. */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    @Before
    public void setUp() {
        // Only the server is started; the tab test logs a user in on its own.
        TestApp.startServer();
    }

    /** The guides of a type the screen shows. */
    private static int showing(FragmentActivity activity, Class<? extends DialogFragment> type) {
        int count = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Matches the exact class, so subclasses do not count.
            if (fragment.getClass() == type && ((DialogFragment) fragment).getDialog().isShowing()) {
                count++;
            }
        }
        return count;
    }

    private static <T extends DialogFragment> T guide(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return type.cast(fragment);
            }
        }
        // Fails the test when no fragment of the class was added.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void tap(DialogFragment guide) {
        guide.getDialog().findViewById(R.id.root).performClick();
        // 100 ms lets the click's effects run before the caller checks the page.
        TestApp.settle(100);
    }

    @Test
    public void homeGuideShowsOnTheFirstHomeVisitAndPagesThrough() throws Exception {
        // The launch screen moves on to the video guide within the settle, and its enter button
        // leads to MainActivity, where the home guide shows.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestApp.settle(1000);
        VideoGuideActivity video = TestApp.next(launch);
        video.findViewById(R.id.btn_enter).performClick();
        MainActivity main = TestApp.next(video);
        TestApp.settle(1000);

        GuideHomeDialogFragment home = guide(main, GuideHomeDialogFragment.class);
        assertTrue(home.getDialog().isShowing());
        // A tap right after showing leaves page 2 hidden; only after 1.6 s of real time, waited
        // with Thread.sleep rather than a looper settle, does a tap advance.
        tap(home);
        assertEquals(View.GONE, home.getDialog().findViewById(R.id.guide_page_2).getVisibility());
        Thread.sleep(1600);
        tap(home);
        assertEquals(View.VISIBLE, home.getDialog().findViewById(R.id.guide_page_2).getVisibility());
        tap(home);
        assertEquals(View.VISIBLE, home.getDialog().findViewById(R.id.guide_page_3).getVisibility());
        // The tap on page 3 dismisses the guide and removes its fragment.
        tap(home);
        assertFalse(home.isAdded());

        // A fresh MainActivity is the next visit, and the home guide must not be showing there.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle(1500);
        assertEquals(0, showing(again, GuideHomeDialogFragment.class));
    }

    @Test
    public void tabGuidesShowOnceAndCloseOnATapAfterAMoment() throws Exception {
        // Logs in through the presenter with a weibo token, so MainActivity starts with that user
        // logged in.
        new ProfilePresenter().loginThirdParty(new ThirdPartyOAuthEntity("weibo",
                new ThirdPartyOAuthEntity.AuthInfo("1234567", "tok", 3600))).blockingSubscribe();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle(500);
        ViewPager pager = main.findViewById(R.id.view_pager);

        // Each tab is visited, left and visited again; showing must still count exactly one guide,
        // so a return visit neither repeats the guide nor stacks a second one.
        pager.setCurrentItem(1);
        TestApp.settle(300);
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        TestApp.settle(300);
        assertEquals(1, showing(main, AppWallLikeGuideDialog.class));

        pager.setCurrentItem(3);
        TestApp.settle(300);
        pager.setCurrentItem(0);
        pager.setCurrentItem(3);
        TestApp.settle(300);
        GuideEditProfileDialogFragment profile = guide(main, GuideEditProfileDialogFragment.class);
        assertEquals(1, showing(main, GuideEditProfileDialogFragment.class));
        // The first tap comes too early and the guide stays; after 1.6 s the second tap closes it.
        tap(profile);
        assertTrue(profile.isAdded());
        Thread.sleep(1600);
        tap(profile);
        assertFalse(profile.isAdded());
    }

    @Test
    public void searchAndAppWallGuidesShowOnTheFirstVisitOnly() throws Exception {
        SearchAppWallActivity search = Robolectric.buildActivity(SearchAppWallActivity.class).setup().get();
        TestApp.settle(1000);
        // A second search screen in the same test is the return visit and must show no guide.
        assertEquals(1, showing(search, SearchGuideDialog.class));
        SearchAppWallActivity searchAgain = Robolectric.buildActivity(SearchAppWallActivity.class).setup().get();
        TestApp.settle(1000);
        assertEquals(0, showing(searchAgain, SearchGuideDialog.class));

        // Both collection screens get the same extras: collection id 1 and app_wall_entry 1.
        Intent wall = new Intent(RuntimeEnvironment.getApplication(), AppWallCollectionActivity.class)
                .putExtra("app_wall_id", 1L).putExtra("app_wall_entry", 1);
        AppWallCollectionActivity collection = Robolectric.buildActivity(AppWallCollectionActivity.class, wall).setup().get();
        TestApp.settle(1500);
        assertEquals(1, showing(collection, GuideDialogFragment.class));
        // the card pulled up to the article (status 2), twice
        CardFrameLayout card = collection.findViewById(R.id.card_fl);
        // The status listener is called twice with 2 instead of dragging the card, and exactly one
        // article guide must result.
        card.getStatusChangedListener().onStatusChanged(2);
        card.getStatusChangedListener().onStatusChanged(2);
        TestApp.settle(300);
        assertEquals(1, showing(collection, ArticleGuideDialogFragment.class));

        // The second collection screen must not show the collection guide again.
        AppWallCollectionActivity collectionAgain = Robolectric.buildActivity(AppWallCollectionActivity.class, wall).setup().get();
        TestApp.settle(1500);
        assertEquals(0, showing(collectionAgain, GuideDialogFragment.class));
    }
}
