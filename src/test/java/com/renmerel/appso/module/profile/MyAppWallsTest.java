/*
 * Robolectric tests of the screen that lists the logged-in user's app walls on five ViewPager tabs
 * by status. setUp logs in through loginWechat, opens the screen from the profile tab and keeps it
 * in walls. tab selects a page and lays out its list at a fixed size so rows exist; rows turns
 * those rows into text, and title reads the toolbar count. The sample data gives one published and
 * one pending wall: tab 0 shows both, tabs 2 and 3 one each, and tabs 1 and 4 the empty text.
 */
package com.renmerel.appso.module.profile;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWechat;
import static com.renmerel.appso.module.profile.ProfileTestSupport.profileTab;
import static com.renmerel.appso.module.profile.ProfileTestSupport.runVotes;
import static com.renmerel.appso.module.profile.ProfileTestSupport.startMain;
import static com.renmerel.appso.module.profile.ProfileTestSupport.string;
import static com.renmerel.appso.module.profile.ProfileTestSupport.toast;
import static com.renmerel.appso.module.profile.ProfileTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.module.appwall.ui.activity.AppWallCollectionActivity;
import com.renmerel.appso.module.appwall.ui.dialog.AppWallOperationDialogFragment;
import com.renmerel.appso.module.profile.ui.activity.MyAppWallActivity;
import com.renmerel.appso.module.profile.ui.adapter.AppWallPagerAdapter;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My app walls (user 1 of the sample data: a published and a pending wall): tabs by status and row actions. */
@RunWith(RobolectricTestRunner.class)
public class MyAppWallsTest {

    /**
     * The activity under test, opened anew in setUp for each test.
     */
    private MyAppWallActivity walls;

    @Before
    public void setUp() {
        TestApp.startServer();
        loginWechat();
        MainActivity main = startMain();
        profileTab(main).getView().findViewById(R.id.option_publishments).performClick();
        walls = TestApp.next(main);
        // The 1000 ms settle lets the walls load before any tab is read.
        TestApp.settle(1000);
    }

    private RecyclerView tab(int position) {
        ViewPager pager = walls.findViewById(R.id.viewPager);
        pager.setCurrentItem(position);
        // The settle lets the selected page's fragment create its view before it is read.
        TestApp.settle(300);
        Fragment page = ((AppWallPagerAdapter) pager.getAdapter()).getItem(position);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // An exact 1000 by 3000 measure and layout makes the RecyclerView bind its rows without a
        // window, tall enough for every row of the sample data.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** Each row as "app name / status label", or the empty text. */
    private List<String> rows(int position) {
        RecyclerView list = tab(position);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView empty = row.findViewById(R.id.empty_text_view);
            // A row holding empty_text_view is the empty placeholder and yields its text; any
            // other row yields its trimmed title, " / " and the status label.
            rows.add(empty != null ? empty.getText().toString()
                    : ((TextView) row.findViewById(R.id.title_tv)).getText().toString().trim() + " / "
                    + ((TextView) row.findViewById(R.id.status_iv)).getText());
        }
        return rows;
    }

    private String title() {
        return ((TextView) walls.findViewById(R.id.toolbar_title_tv)).getText().toString();
    }

    @Test
    public void fiveTabsListTheWallsByStatusWithTheCountInTheTitle() {
        // The title count "（2）" equals the number of walls on tab 0.
        assertEquals(string(R.string.publishment_app_wal_title) + "（2）", title());
        String published = "Snapseed / " + string(R.string.pub_status_pub);
        String pending = "Forest / " + string(R.string.pub_status_pnd);
        // Tab 0 lists the pending wall before the published one.
        assertEquals(Arrays.asList(pending, published), rows(0));
        // The like control is hidden on the pending row and shown on the published row.
        assertEquals(View.GONE, tab(0).getChildAt(0).findViewById(R.id.like_rl).getVisibility());
        assertEquals(View.VISIBLE, tab(0).getChildAt(1).findViewById(R.id.like_rl).getVisibility());
        assertEquals(Arrays.asList(string(R.string.profile_appwall_recommand_empty)), rows(1));
        assertEquals(Arrays.asList(published), rows(2));
        assertEquals(Arrays.asList(pending), rows(3));
        assertEquals(Arrays.asList(string(R.string.profile_appwall_refused_empty)), rows(4));
    }

    @Test
    public void aPublishedWallIsLikedAndOpensItsCollectionAPendingOneIsDeleted() throws Exception {
        ApiService api = NetworkClient.createService(ApiService.class);
        // The current vote count of wall 2 is read from the server first, so the test does not
        // depend on the sample count.
        int votes = api.getAppWallVotes("2").execute().body().getData().get(0).getCount();
        View published = tab(0).getChildAt(1);
        published.findViewById(R.id.like_rl).performClick();
        // The row shows votes + 1 at once, before runVotes; the server reaches votes + 1 only
        // after runVotes.
        assertEquals(string(R.string.appwall_like_count, votes + 1),
                ((TextView) published.findViewById(R.id.bottom_zan_tv)).getText().toString());
        runVotes();
        assertEquals(votes + 1, api.getAppWallVotes("2").execute().body().getData().get(0).getCount());

        // Tapping the published row opens its collection with app_wall_id 2.
        published.findViewById(R.id.root).performClick();
        TestApp.settle(100);
        Intent collection = shadowOf(walls).getNextStartedActivity();
        assertEquals(AppWallCollectionActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals(2L, collection.getLongExtra("app_wall_id", 0));

        // Tapping the pending row opens the operations sheet; delete, then the positive button of
        // the confirm dialog, removes the wall.
        tab(0).getChildAt(0).findViewById(R.id.root).performClick();
        TestApp.settle(300);
        AppWallOperationDialogFragment operations = null;
        for (Fragment f : walls.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppWallOperationDialogFragment) {
                operations = (AppWallOperationDialogFragment) f;
            }
        }
        operations.getDialog().findViewById(R.id.delete_ll).performClick();
        TestApp.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> string(R.string.toast_deleted).equals(toast()));
        TestApp.settle(1000);
        // After the deleted toast and a settle, tab 0 keeps only the published wall and the title
        // count drops to 1.
        assertEquals(Arrays.asList("Snapseed / " + string(R.string.pub_status_pub)), rows(0));
        assertEquals(string(R.string.publishment_app_wal_title) + "（1）", title());
    }
}
