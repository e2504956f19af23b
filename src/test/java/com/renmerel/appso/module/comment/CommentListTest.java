/*
 * Drives the comment list activity under Robolectric against the test server that TestApp starts,
 * with a weibo user logged in before each test. Tests reach the list in one of two ways: by
 * tapping through another screen, or through openList with type and id extras. They then read rows
 * through row and content, which scroll to a position and settle the looper before fetching the
 * view holder. Comments are written straight through the repository's sendComment and compared
 * with what the server's comment endpoint returns through comments. The static helpers are also
 * used by CommentPostTest and SendCommentTaskTest.
 */
package com.renmerel.appso.module.comment;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.model.CommentRequestBody;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.module.appwall.ui.activity.AppWallCollectionActivity;
import com.renmerel.appso.module.comment.repository.impl.CommentRepositoryImpl;
import com.renmerel.appso.module.comment.ui.activity.CommentListActivity;
import com.renmerel.appso.module.profile.ui.activity.MyNotificationActivity;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.widget.imageviewer.ImageViewerActivity;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The comment list, opened from the collection screen and from a notification. */
@RunWith(RobolectricTestRunner.class)
public class CommentListTest {

    /** A new user of the sample data (another weibo uid than the sample users'). */
    static final String NEW_USER = "7777001";
    /**
     * A second weibo uid; the notification test switches to it after NEW_USER has replied, and
     * expects that reply in its notification list.
     */
    static final String ANN = "1234567";

    @Before
    public void setUp() {
        TestApp.startServer();
        loginWeibo(NEW_USER);
    }

    @Test
    public void collectionScreenOpensCommentsWithCountImageViewerAndCopy() {
        // Collection 1 is expected to hold exactly one comment with one picture; every assertion
        // below relies on that sample data.
        CommentListActivity list = openCollectionComments(1);
        assertTrue(TestApp.screen(list).contains("1 条评论"));
        RecyclerView.ViewHolder row = row(list, 0);
        assertEquals("付费版值得买吗？", content(row));

        RecyclerView grid = row.itemView.findViewById(R.id.imgs_rv);
        // Tapping the first thumbnail must start ImageViewerActivity with the picture URLs under
        // key_image_urls; only the end of the path is compared.
        grid.getChildAt(0).findViewById(R.id.img_iv).performClick();
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringArrayListExtra("key_image_urls").get(0).endsWith("/uploads/cover-blue.png"));

        row.itemView.findViewById(R.id.root).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the long-press menu is the copy action, checked both through the clipboard
        // text and through the confirmation toast.
        menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("付费版值得买吗？", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(list.getString(R.string.has_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationOpensListWithThatCommentFirstAndItsArticle() {
        // NEW_USER replies to comment 1 of article 1 before the login switches, so the reply
        // exists when ANN's notifications load.
        send("article", 1, 1, "我也种了树");
        loginWeibo(ANN);
        MyNotificationActivity notifications = Robolectric.buildActivity(MyNotificationActivity.class).setup().get();
        RecyclerView rows = notifications.findViewById(R.id.recycler_view);
        // The notification rows load in the background, so the tap waits until at least one row is
        // laid out.
        waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.root).performClick();
        CommentListActivity list = TestApp.next(notifications);

        RecyclerView.ViewHolder first = row(list, 0);
        assertEquals("我也种了树", content(first));
        // The notified comment comes first, labelled current_comment, and the other comments
        // follow under all_comments.
        assertEquals(list.getString(R.string.current_comment), ((TextView) first.itemView.findViewById(R.id.comment_type_desc_tv)).getText());
        assertEquals("已经种了三十棵树了。", content(row(list, 1)));
        assertEquals(list.getString(R.string.all_comments), ((TextView) row(list, 1).itemView.findViewById(R.id.comment_type_desc_tv)).getText());

        list.findViewById(R.id.goto_detail_page_tv).performClick();
        Intent article = shadowOf(list).getNextStartedActivity();
        // The article button passes the article id as a one-element int array under article_ids.
        assertArrayEquals(new int[]{1}, article.getIntArrayExtra("article_ids"));
    }

    // threading: up to three replies show open under their comment, more fold until tapped
    @Test
    public void moreThanThreeRepliesFoldUntilExpanded() {
        // Three replies to comment 4 of article 2 stay within the open limit, so row 0 uses view
        // type 4.
        for (int i = 1; i <= 3; i++) {
            send("article", 2, 4, "回复" + i);
        }
        CommentListActivity list = openList("article", 2);
        assertEquals(4, row(list, 0).getItemViewType());

        // A fourth reply crosses the limit; the list is opened again so it loads all four replies
        // and shows row 0 folded as type 3.
        send("article", 2, 4, "回复4");
        list = openList("article", 2);
        RecyclerView.ViewHolder folded = row(list, 0);
        assertEquals(3, folded.getItemViewType());
        assertTrue(TestApp.screen(list).contains("展开 4 条回复"));
        assertFalse(TestApp.screen(list).contains("回复4"));

        // Tapping the fold switches row 0 to type 4; settling for 300 ms lets the change run
        // before the row is read again.
        folded.itemView.findViewById(R.id.expandable_layout).performClick();
        TestApp.settle(300);
        assertEquals(4, row(list, 0).getItemViewType());
        assertTrue(TestApp.screen(list).contains("@小明, 回复4"));
    }

    // paging via meta.next: the pages follow one another without gaps, doubles or a footer left behind
    @Test
    public void scrollingLoadsEveryPageAndDoubleTapReturnsToTop() throws IOException {
        // The loop below keeps scrolling until the adapter holds all 25 comments, or until 100
        // rounds have passed.
        for (int i = 1; i <= 25; i++) {
            send("collection", 2, 0, "评论" + i);
        }
        CommentListActivity list = openList("collection", 2);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Each round scrolls 400 px and settles 300 ms so a page request can finish; if the list
        // stops growing, the cap ends the loop and the count assertion fails.
        for (int i = 0; i < 100 && rv.getAdapter().getItemCount() < 25; i++) {
            rv.scrollBy(0, 400);
            TestApp.settle(300);
        }
        // One request with limit=100 gives the server's order for all 25 comments; every row is
        // compared position by position, so a gap or a repeated page shifts rows off their match.
        List<Comment> server = comments("collection", 2, "?platform=android&limit=100");
        assertEquals(25, rv.getAdapter().getItemCount());
        for (int i = 0; i < 25; i++) {
            assertEquals(server.get(i).getContent(), content(row(list, i)));
        }

        // Two toolbar clicks in a row form the double tap; waitFor allows for a scroll before the
        // first visible child must be position 0.
        list.findViewById(R.id.toolbar).performClick();
        list.findViewById(R.id.toolbar).performClick();
        waitFor(() -> rv.getChildAdapterPosition(rv.getChildAt(0)) == 0);
        assertEquals(0, rv.getChildAdapterPosition(rv.getChildAt(0)));
    }

    /** The collection screen's comment button, as a user taps it. */
    static CommentListActivity openCollectionComments(long collectionId) {
        // The collection id goes in as a long under app_wall_id, and the 1500 ms settle lets the
        // collection screen load before its comment button is tapped.
        Intent intent = new Intent();
        intent.putExtra("app_wall_id", collectionId);
        AppWallCollectionActivity collection = Robolectric.buildActivity(AppWallCollectionActivity.class, intent).setup().get();
        TestApp.settle(1500);
        collection.findViewById(R.id.comment_ll).performClick();
        CommentListActivity list = TestApp.next(collection);
        // Returns once the list shows a row, or after waitFor's 10 s limit; in that case the
        // caller's assertions fail instead.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        return list;
    }

    /** The list with the extras the article reader and Navigator.openCommentList give. */
    static CommentListActivity openList(String type, long id) {
        Intent intent = new Intent();
        // comment_id carries the id of the article or collection whose comments are listed, as the
        // matching comments("article", 2, ...) calls show.
        intent.putExtra("comment_type", type);
        intent.putExtra("comment_id", id);
        CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        return list;
    }

    /** Lets the app run until the background work it waits for has shown, for at most 10 s. */
    static void waitFor(BooleanSupplier shown) {
        // 100 rounds of 100 ms give the 10 s limit; on timeout the method returns quietly and
        // leaves failing to the caller's assertions.
        for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
            TestApp.settle(100);
        }
    }

    static RecyclerView.ViewHolder row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Scrolling first lets the holder exist, because findViewHolderForAdapterPosition returns
        // null for rows that are not laid out; 200 ms lets the layout run.
        rv.scrollToPosition(position);
        TestApp.settle(200);
        return rv.findViewHolderForAdapterPosition(position);
    }

    static String content(RecyclerView.ViewHolder row) {
        return ((TextView) row.itemView.findViewById(R.id.content_tv)).getText().toString();
    }

    /** A comment by the logged-in user, sent as the app sends it. */
    static Comment send(String type, long id, long parentId, String text) {
        // blockingFirst waits for the server's reply, so the comment exists before the caller goes
        // on.
        return new CommentRepositoryImpl().sendComment(type, id, new CommentRequestBody(parentId, text)).blockingFirst();
    }

    static List<Comment> comments(String type, long id, String query) throws IOException {
        // Calls the endpoint synchronously through execute, bypassing the screens; query is
        // appended as is, so it must start with ? or be empty.
        ListResponse<Comment> page = NetworkClient.createService(ApiService.class)
                .getComments("https://sso.example/api/v5/appso/" + type + "/" + id + "/comment/" + query).execute().body();
        return page.getData();
    }

    /** The bottom sheet or dialog fragment shown last. */
    static DialogFragment sheet(CommentListActivity list) {
        // Takes the last fragment in the support fragment manager; an empty list throws
        // IndexOutOfBoundsException, and a fragment that is not a DialogFragment throws
        // ClassCastException.
        List<Fragment> fragments = list.getSupportFragmentManager().getFragments();
        return (DialogFragment) fragments.get(fragments.size() - 1);
    }
}
