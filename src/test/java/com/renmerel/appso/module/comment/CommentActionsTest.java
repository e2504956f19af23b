/*
 * Tests actions on single comments through the bottom sheet that opens when a comment row is
 * tapped: replying, reporting and deleting. Each test is logged in as `CommentListTest.NEW_USER`,
 * and the list helpers come from `CommentListTest`. Results are checked on screen, in toasts, and
 * on the server through `comments`. Steps that wait on the network use `waitFor` rather than a
 * fixed delay.
 */
package com.renmerel.appso.module.comment;

import static com.renmerel.appso.module.comment.CommentListTest.comments;
import static com.renmerel.appso.module.comment.CommentListTest.content;
import static com.renmerel.appso.module.comment.CommentListTest.openCollectionComments;
import static com.renmerel.appso.module.comment.CommentListTest.row;
import static com.renmerel.appso.module.comment.CommentListTest.send;
import static com.renmerel.appso.module.comment.CommentListTest.sheet;
import static com.renmerel.appso.module.comment.CommentListTest.waitFor;
import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.module.comment.ui.activity.CommentListActivity;
import com.renmerel.appso.module.comment.ui.activity.CommentPostActivity;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reply to or report someone else's comment, delete one's own. */
@RunWith(RobolectricTestRunner.class)
public class CommentActionsTest {

    @Before
    public void setUp() {
        TestApp.startServer();
        // Every test acts as a logged-in user other than the authors of the sample comments.
        loginWeibo(CommentListTest.NEW_USER);
    }

    @Test
    public void replyShowsUnderItsComment() throws IOException {
        CommentListActivity list = openCollectionComments(1);
        // Tapping a row opens the action sheet, which needs 300 ms to appear before its buttons
        // are found.
        row(list, 0).itemView.findViewById(R.id.root).performClick();
        TestApp.settle(300);
        sheet(list).getDialog().findViewById(R.id.reply_tv).performClick();
        CommentPostActivity post = TestApp.next(list);
        EditText text = post.findViewById(R.id.comment_edit_et);
        // The post screen's hint names the comment being answered.
        assertEquals("回复 小明：", text.getHint().toString());
        text.setText("值得买");
        post.findViewById(R.id.comment_submit_tv).performClick();
        // Waits until the reply text, prefixed with "@小明, ", appears on the list screen.
        waitFor(() -> TestApp.screen(list).contains("@小明, 值得买"));

        RecyclerView.ViewHolder thread = row(list, 0);
        // After the reply, row 0 has view type 4 and a nested list whose first child is the new
        // reply.
        assertEquals(4, thread.getItemViewType());
        RecyclerView replies = thread.itemView.findViewById(R.id.children_comments);
        assertEquals("@小明, 值得买", ((android.widget.TextView) replies.getChildAt(0).findViewById(R.id.content_tv)).getText().toString());
        assertTrue(TestApp.screen(list).contains("2 条评论"));
        // On the server, the new child's `root` field reads 3.
        assertEquals(3, comments("collection", 1, "").get(0).getChildren().get(0).getRoot());
    }

    @Test
    public void reportToastsTheResult() {
        CommentListActivity list = openCollectionComments(1);
        // The first report goes to the working server and ends with the success toast.
        report(list, list.getString(R.string.comment_report_success));
        assertEquals(list.getString(R.string.comment_report_success), ShadowToast.getTextOfLatestToast());

        String server = System.getProperty("appso.server");
        // With the server address broken, the same report ends with the failure toast. The address
        // is restored before the next assertion, so a failure there does not leave it broken.
        System.setProperty("appso.server", "http://127.0.0.1:1");
        report(list, list.getString(R.string.comment_report_fail));
        System.setProperty("appso.server", server);
        assertEquals(list.getString(R.string.comment_report_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingOwnCommentRemovesItWithItsReplies() throws IOException {
        // Posts a top-level comment and a reply under it, so the list shows three comments with
        // the user's own comment first.
        Comment mine = send("collection", 1, 0, "我的评论");
        send("collection", 1, mine.getId(), "补充一句");
        CommentListActivity list = openCollectionComments(1);
        assertTrue(TestApp.screen(list).contains("3 条评论"));
        assertEquals("我的评论", content(row(list, 0)));

        row(list, 0).itemView.findViewById(R.id.root).performClick();
        TestApp.settle(300);
        // Delete asks for confirmation in a second dialog, whose `delete_ll` button carries out
        // the removal.
        sheet(list).getDialog().findViewById(R.id.delete_tv).performClick();
        TestApp.settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_ll).performClick();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Waits until the list holds a single row; removing the comment also removed the reply
        // posted under it.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);

        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("付费版值得买吗？", content(row(list, 0)));
        assertTrue(TestApp.screen(list).contains("1 条评论"));
        // The deletion toast uses a custom view whose `delete_tv` text reads "已删除".
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.delete_tv);
        assertEquals("已删除", toast.getText().toString());
        List<Comment> left = comments("collection", 1, "");
        // The server is left with one comment for this collection.
        assertEquals(1, left.size());
    }

    private static void report(CommentListActivity list, String result) {
        // Opens the sheet on the first row, picks report, then `ad_tv` in the sheet that follows.
        // It waits until the latest toast shows the expected text.
        row(list, 0).itemView.findViewById(R.id.root).performClick();
        TestApp.settle(300);
        sheet(list).getDialog().findViewById(R.id.report_tv).performClick();
        TestApp.settle(300);
        sheet(list).getDialog().findViewById(R.id.ad_tv).performClick();
        waitFor(() -> result.equals(ShadowToast.getTextOfLatestToast()));
    }
}
