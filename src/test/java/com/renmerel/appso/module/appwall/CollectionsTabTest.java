/*
 * Checks the main screen's collections tab against the backend: row texts and like counts, liking
 * and unliking a wall with the vote reaching the server, tag filters, and opening a collection or
 * the search screen. Other tests cover a like made in the wall list showing on the tab, paging
 * through meta next with a larger server, the cached first page when no server answers, and how
 * the adapter treats pending, declined and empty rows built without any server. The system
 * property appso.server selects the backend, and each test that points it elsewhere restores it in
 * a finally block.
 */
package com.renmerel.appso.module.appwall;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.module.appwall.ui.activity.AppWallCollectionActivity;
import com.renmerel.appso.module.appwall.ui.activity.AppWallListActivity;
import com.renmerel.appso.module.appwall.ui.adapter.AppWallCollectionAdapter;
import com.renmerel.appso.module.appwall.ui.fragment.AppWallListFragment;
import com.renmerel.appso.module.search.ui.activity.SearchActivity;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The collections tab of the main screen (AppWallListFragment with AppWallCollectionAdapter). */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTabTest {

    @Before
    public void setUp() {
        TestApp.startServer();
    }

    private static RecyclerView list(MainActivity main) {
        // Looks the list up on every call, so it also works for a second MainActivity built later
        // in the same test.
        return AppWallRun.fragment(main, AppWallListFragment.class).getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void tabListsCollectionsFiltersByTagLikesOnceAndOpensDetail() {
        loginWeibo("1234567");
        MainActivity main = AppWallRun.main();
        View tab = AppWallRun.fragment(main, AppWallListFragment.class).getView();
        RecyclerView list = list(main);
        // The rows show the adapter has loaded, and the data has exactly two collections, Forest
        // then Snapseed.
        List<String> rows = AppWallRun.rows(list);
        assertEquals(2, rows.size());
        // The row text is passed as the failure message, so a mismatch prints what was shown.
        assertTrue(rows.get(0), rows.get(0).startsWith("Forest") && rows.get(0).endsWith("9 赞"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Snapseed") && rows.get(1).endsWith("4 赞"));

        // Ann likes Snapseed's wall (2) once: the row and the server both count 5
        list.getChildAt(1).findViewById(R.id.like_wrapper_ll).performClick();
        // Snapseed's row goes from 4 to 5 likes in the view right after the tap.
        assertTrue(AppWallRun.rows(list).get(1).endsWith("5 赞"));
        // The 0 in the queued entry marks a like on wall 2.
        assertEquals(Arrays.asList("appwall_vote/0/2"), AppWallRun.runVoteService());
        // Asking the server for wall 2's vote count confirms the like arrived.
        assertEquals(5, AppWallRun.get("/api/v5/appso/appwall/vote/?ids=2").getAsJsonArray("objects")
                .get(0).getAsJsonObject().get("count").getAsInt());
        // a second tap takes the like back
        AppWallRun.rows(list);
        // The same wrapper now shows the liked state, so this tap takes the like back.
        list.getChildAt(1).findViewById(R.id.like_wrapper_ll).performClick();
        assertTrue(AppWallRun.rows(list).get(1).endsWith("4 赞"));
        // 1 marks taking the like back, and 5 less this one leaves 4 on the server.
        assertEquals(Arrays.asList("appwall_vote/1/2"), AppWallRun.runVoteService());
        assertEquals(4, AppWallRun.get("/api/v5/appso/appwall/vote/?ids=2").getAsJsonArray("objects")
                .get(0).getAsJsonObject().get("count").getAsInt());

        // The photo tag leaves only Snapseed in the list.
        tab.findViewById(R.id.photo_tag_tv).performClick();
        // Waiting for a non-empty adapter keeps the row read below from running before the
        // filtered page is in.
        AppWallRun.waitFor(() -> list.getAdapter().getItemCount() > 0);
        rows = AppWallRun.rows(list);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Snapseed") && rows.get(0).endsWith("4 赞"));

        // The tool tag also leaves one collection, which the intent below shows has id 1.
        tab.findViewById(R.id.tool_tag_tv).performClick();
        AppWallRun.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, AppWallRun.rows(list).size());
        list.getChildAt(0).findViewById(R.id.root).performClick();
        // getNextStartedActivity gives the intent rather than a running activity, so only its
        // target and extra are checked.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AppWallCollectionActivity.class.getName(), detail.getComponent().getClassName());
        // The id travels as a long, and 0 is what this read returns if the extra is absent.
        assertEquals(1L, detail.getLongExtra("app_wall_id", 0));

        tab.findViewById(R.id.search_iv).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the cache keeps the unfiltered list, whatever tag was picked last
        String server = System.getProperty("appso.server");
        // With no server answering, the new activity can only show what was cached, and 2 rows
        // means the cache holds the unfiltered list rather than the last tool-filtered one.
        System.setProperty("appso.server", "http://127.0.0.1:9");
        try {
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestApp.settle(500);
            assertEquals(2, list(again).getAdapter().getItemCount());
        } finally {
            // Restored even if an assertion fails so later tests reach the backend again.
            System.setProperty("appso.server", server);
        }
    }

    @Test
    public void likeMadeInTheWallListReachesTheTab() {
        loginWeibo("1234567");
        MainActivity main = AppWallRun.main();
        // The collection model is built from the server's own JSON so the wall list receives the
        // same fields the tab has.
        AppWallCollection forest = new Gson().fromJson(
                AppWallRun.get("/api/v5/appso/collection/1/"), AppWallCollection.class);
        // Opens the wall list directly, passing the collection model and a wall count of 1 as
        // extras.
        AppWallListActivity walls = Robolectric.buildActivity(AppWallListActivity.class, new Intent()
                .putExtra("key_collection_model", forest).putExtra("key_collection_app_walls_count", 1)).setup().get();
        RecyclerView wallList = walls.findViewById(R.id.recycler_view);
        AppWallRun.waitFor(() -> wallList.getAdapter().getItemCount() > 0);
        AppWallRun.rows(wallList);
        // Likes the only wall in this list while the MainActivity built above stays open.
        wallList.getChildAt(0).findViewById(R.id.like_ll).performClick();
        TestApp.settle(100);
        // Forest's row on the tab goes from 9 to 10 without the tab being reloaded.
        assertTrue(AppWallRun.rows(list(main)).get(0).endsWith("10 赞"));
    }

    @Test
    public void tabPagesThroughMetaNextAndShowsItsCachedPageFirst() throws Exception {
        String sample = System.getProperty("appso.server");
        // The previous address is saved before the larger server starts so the finally at the end
        // can restore it.
        BackendServer larger = AppWallRun.startLargerServer();
        try {
            MainActivity main = AppWallRun.main();
            RecyclerView list = list(main);
            assertEquals(11, list.getAdapter().getItemCount()); // 10 collections and the loading row
            // Scrolling to the loading row and then a little further is what asks for the next
            // page.
            list.scrollToPosition(10);
            AppWallRun.rows(list);
            list.scrollBy(0, 50);
            // Waiting for any change rather than a fixed value lets the assertion below report the
            // actual count if paging goes wrong.
            AppWallRun.waitFor(() -> list.getAdapter().getItemCount() != 11);
            // The second page raises the count from 11 to 13.
            assertEquals(13, list.getAdapter().getItemCount());
            list.scrollToPosition(12);
            List<String> rows = AppWallRun.rows(list);
            // After scrolling to the end, App8 sits third from last and App10 last, so the new
            // items are in order at the end.
            assertTrue(rows.toString(), rows.get(rows.size() - 3).startsWith("App8"));
            assertTrue(rows.toString(), rows.get(rows.size() - 1).startsWith("App10"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the larger server running.
            larger.stop();
        }
        // with the server gone, a new start still shows the first page it cached
        System.setProperty("appso.server", "http://127.0.0.1:9");
        try {
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestApp.settle(500);
            // 10 items, one fewer than the live first page, so the cached page is shown without
            // its loading row.
            assertEquals(10, list(again).getAdapter().getItemCount());
        } finally {
            System.setProperty("appso.server", sample);
        }
    }

    @Test
    public void pendingOrDeclinedCollectionToastsAndEmptyRowShowsItsText() {
        // Built from JSON so that only the fields this test needs are set: a recommended wall with
        // a publish status and an author.
        List<AppWallCollection> collections = new ArrayList<>();
        // One row per status in this order, so row 0 is pending and row 1 declined.
        for (String status : new String[] {"PND", "DCL"}) {
            collections.add(new Gson().fromJson("{\"id\":1,\"recommended_appwall\":{\"id\":3,\"pub_status\":\""
                    + status + "\",\"created_by\":{\"id\":1,\"nickname\":\"小明\"}}}", AppWallCollection.class));
        }
        AppWallCollection empty = new AppWallCollection();
        // An item flagged as the empty view is drawn as the empty row.
        empty.setEmptyView(true);
        collections.add(empty);
        // MainActivity serves only as a host here; the list is added to its content frame, so
        // neither the tab nor the server feeds it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(new AppWallCollectionAdapter(main, collections, 0));
        ((FrameLayout) main.findViewById(android.R.id.content)).addView(list);
        // Attaching the list to the content frame lets it lay out all three rows.
        List<String> rows = AppWallRun.rows(list);
        assertEquals(3, rows.size());
        // Tapping a pending wall shows its toast.
        list.getChildAt(0).findViewById(R.id.root).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_when_click_app_wall_pnd),
                ShadowToast.getTextOfLatestToast());
        // A declined wall shows a different toast.
        list.getChildAt(1).findViewById(R.id.root).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_when_click_app_wall_dcl),
                ShadowToast.getTextOfLatestToast());
        // The empty row shows the search_empty string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_empty), rows.get(2));
    }
}
