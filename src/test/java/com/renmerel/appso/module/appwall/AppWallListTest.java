/*
 * Tests the list of all app walls of one collection against the backend server: the count title
 * and row texts, liking through VoteService, editing and deleting one's own wall from the
 * operation sheet, hiding those actions on other people's walls, and paging. The app runs through
 * real activities, and AppWallRun polls for replies, lays out rows, runs the queued vote service,
 * and reads the server's own view of the walls for checks.
 */
package com.renmerel.appso.module.appwall;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.module.appwall.ui.activity.AppWallCollectionActivity;
import com.renmerel.appso.module.appwall.ui.activity.AppWallListActivity;
import com.renmerel.appso.module.appwall.ui.activity.SubmitAppActivity;
import com.renmerel.appso.module.appwall.ui.dialog.AppWallOperationDialogFragment;

import backend.BackendServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** All walls of a collection (AppWallListActivity, AppWallFragment, AppWallAdapter2, the operation sheet). */
@RunWith(RobolectricTestRunner.class)
public class AppWallListTest {

    @Before
    public void setUp() {
        TestApp.startServer();
    }

    /**
     * Fetches the collection JSON from the server and parses it into the model the activity
     * expects in its extras. It returns only once the first page of walls has filled the adapter.
     */
    private static AppWallListActivity openWalls(long collectionId, int count) {
        AppWallCollection collection = new Gson().fromJson(
                AppWallRun.get("/api/v5/appso/collection/" + collectionId + "/"), AppWallCollection.class);
        AppWallListActivity walls = Robolectric.buildActivity(AppWallListActivity.class, new Intent()
                .putExtra("key_collection_model", collection)
                .putExtra("key_collection_app_walls_count", count)).setup().get();
        RecyclerView list = walls.findViewById(R.id.recycler_view);
        AppWallRun.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return walls;
    }

    private static AppWallOperationDialogFragment openSheet(AppWallListActivity walls, int row) {
        RecyclerView list = walls.findViewById(R.id.recycler_view);
        // The list has no child views until it is laid out, so rows is called first and
        // getChildAt(row) then finds the row.
        AppWallRun.rows(list);
        list.getChildAt(row).findViewById(R.id.root).performClick();
        // The sheet is shown as a dialog fragment; after a short settle it is the last fragment
        // added.
        TestApp.settle(100);
        return (AppWallOperationDialogFragment) AppWallRun.lastDialog(walls);
    }

    @Test
    public void ownWallIsLikedEditedAndDeleted() {
        // The logged-in user is the author of the one wall in collection 1, which makes it the
        // user's own wall.
        loginWeibo("1234567");
        AppWallRun.main(); // runs the edit the submit screen hands on
        AppWallCollectionActivity detail = CollectionDetailTest.detail(1);
        detail.findViewById(R.id.app_wall_more).performClick();
        AppWallListActivity walls = TestApp.next(detail);
        RecyclerView list = walls.findViewById(R.id.recycler_view);
        AppWallRun.waitFor(() -> list.getAdapter().getItemCount() > 0);
        TextView title = walls.findViewById(R.id.app_wall_count_tv);
        // The title shows the number of walls in the collection, 1 here, and drops to 0 after the
        // delete below.
        assertEquals("全部推荐（1）", title.getText().toString());
        assertEquals("Ann|·|被推荐|番茄钟加种树，专注一小时就多一棵树。|2023-11-15|9", AppWallRun.rows(list).get(0));

        list.getChildAt(0).findViewById(R.id.like_ll).performClick();
        // The like count rises from 9 to 10 at once, before the vote service has run.
        assertTrue(AppWallRun.rows(list).get(0).endsWith("|10"));
        // One vote request was queued: type appwall_vote, action 0, wall id 1; running it sends
        // the vote to the server.
        assertEquals(Arrays.asList("appwall_vote/0/1"), AppWallRun.runVoteService());

        openSheet(walls, 0).getDialog().findViewById(R.id.edit_ll).performClick();
        SubmitAppActivity edit = TestApp.next(walls);
        EditText text = edit.findViewById(R.id.recommended_reason_et);
        // The edit screen opens with the wall's current text filled in.
        assertEquals("番茄钟加种树，专注一小时就多一棵树。", text.getText().toString());
        text.setText("种树专注法，一小时一棵。");
        edit.findViewById(R.id.submit_tv).performClick();
        // The success toast signals the server has the new text, which wallContents then reads
        // back.
        AppWallRun.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("种树专注法，一小时一棵。"), AppWallRun.wallContents(1));

        openSheet(walls, 0).getDialog().findViewById(R.id.delete_ll).performClick();
        TestApp.settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppWallRun.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        // After the delete, the row, the title count and the server's list all agree on zero
        // walls.
        assertEquals("全部推荐（0）", title.getText().toString());
        assertEquals(0, AppWallRun.wallContents(1).size());
    }

    @Test
    public void sheetOffersEditAndDeleteOnlyOnOwnWalls() {
        loginWeibo("1234567");
        // Collection 2's single wall belongs to someone else, so both owner actions are hidden.
        AppWallOperationDialogFragment sheet = openSheet(openWalls(2, 1), 0);
        assertEquals(View.GONE, sheet.getDialog().findViewById(R.id.edit_ll).getVisibility());
        assertEquals(View.GONE, sheet.getDialog().findViewById(R.id.delete_ll).getVisibility());
    }

    @Test
    public void wallListPagesThroughMetaNext() throws Exception {
        // Saved before the larger server takes over, and restored in finally so later tests use
        // the sample server again.
        String sample = System.getProperty("appso.server");
        // Collection 1 gets 11 more walls, 12 in all, which is more than one page.
        BackendServer larger = AppWallRun.startLargerServer();
        try {
            AppWallListActivity walls = openWalls(1, 12);
            RecyclerView list = walls.findViewById(R.id.recycler_view);
            // The first page has 10 walls, and the loading row is the 11th item.
            assertEquals(11, list.getAdapter().getItemCount()); // 10 walls and the loading row
            list.scrollToPosition(10);
            AppWallRun.rows(list);
            // Scrolling past the loading row asks for the page named by the reply's meta next.
            list.scrollBy(0, 50);
            AppWallRun.waitFor(() -> list.getAdapter().getItemCount() != 11);
            // 12 items are the 10 walls of the first page and 2 of the second; the loading row is
            // gone.
            assertEquals(12, list.getAdapter().getItemCount());
            list.scrollToPosition(11);
            List<String> rows = AppWallRun.rows(list);
            // The copies with contents wall9 and wall10 are the last rows, showing the second page
            // was added after the first.
            assertTrue(rows.toString(), rows.get(rows.size() - 2).contains("|wall9|"));
            assertTrue(rows.toString(), rows.get(rows.size() - 1).contains("|wall10|"));
        } finally {
            larger.stop();
            System.setProperty("appso.server", sample);
        }
    }
}
