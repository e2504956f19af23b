/*
 * Tests composing comments in CommentPostActivity, opened mostly from the collection screen's
 * comment list, with text and picked pictures. Picking goes through the app's add tile and chooser
 * dialog, then a picker result from receiveResult whose content URI the MediaStoreProvider answers
 * from a small temp file. Each test submits and checks both the list on screen and the server's
 * stored comments through CommentListTest's helpers. The failure test points the appso.server
 * system property at an unreachable address for the upload and puts the saved value back before
 * retrying.
 */
package com.renmerel.appso.module.comment;

import static com.renmerel.appso.module.comment.CommentListTest.comments;
import static com.renmerel.appso.module.comment.CommentListTest.content;
import static com.renmerel.appso.module.comment.CommentListTest.openCollectionComments;
import static com.renmerel.appso.module.comment.CommentListTest.row;
import static com.renmerel.appso.module.comment.CommentListTest.waitFor;
import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.module.comment.ui.activity.CommentListActivity;
import com.renmerel.appso.module.comment.ui.activity.CommentPostActivity;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.util.SnackbarHelper;
import com.renmerel.appso.util.UserSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Writing a comment with text and pictures, and what happens when sending fails. */
@RunWith(RobolectricTestRunner.class)
public class CommentPostTest {

    /** The phone's media store, which hands the picked pictures' rows and bytes to the app. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Set by setUp before each test; every query row and every openFile call refers to this
         * one file, whatever id is asked for.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, while each row supplies id, display name and
            // path in that order, so addRow throws unless the projection has exactly three
            // columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Returns one row per selection argument, each parsed as a long id; a null args array
            // gives an empty cursor, and a non-numeric argument throws NumberFormatException.
            for (String id : args == null ? new String[0] : args) {
                cursor.addRow(new Object[]{Long.parseLong(id), "IMG_" + id + ".png", picture.getPath()});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same file read-only, so the id in the picked URI matters only to
            // query.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws IOException {
        TestApp.startServer();
        loginWeibo(CommentListTest.NEW_USER);
        // A fresh temp file per test holds the bytes the provider serves.
        MediaStoreProvider.picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(MediaStoreProvider.picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        // Registers the provider under the authority media, which matches the content URIs
        // pickPicture hands back.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Grants both storage permissions before any activity starts, so the picture flow runs
        // with them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void newUserPostsTwoCommentsOneWithAPicture() throws IOException {
        // Collection 1 starts with one comment, so the count label goes from 1 to 2 and then to 3
        // as the two posts arrive.
        CommentListActivity list = openCollectionComments(1);
        list.findViewById(R.id.edit_comment_ll).performClick();
        CommentPostActivity post = TestApp.next(list);
        ((EditText) post.findViewById(R.id.comment_edit_et)).setText("第一条评论");
        post.findViewById(R.id.comment_submit_tv).performClick();
        // Polls the list screen, not the post screen, until the new text appears.
        waitFor(() -> TestApp.screen(list).contains("第一条评论"));
        assertEquals("第一条评论", content(row(list, 0)));
        assertTrue(TestApp.screen(list).contains("2 条评论"));

        list.findViewById(R.id.edit_comment_ll).performClick();
        post = TestApp.next(list);
        ((EditText) post.findViewById(R.id.comment_edit_et)).setText("带图的评论");
        // Media id 42 becomes the selection argument the provider turns into its single row;
        // pickPicture returns once the tile's progress bar is gone.
        pickPicture(post, 42);
        View tile = tile(post);
        // A successful upload leaves the cancel button visible and the mask hidden; the failure
        // test below expects the opposite.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.cancel_iv).getVisibility());
        assertEquals(View.GONE, tile.findViewById(R.id.mask).getVisibility());
        post.findViewById(R.id.comment_submit_tv).performClick();
        waitFor(() -> TestApp.screen(list).contains("带图的评论"));
        // An extra settle before row 0's picture grid is read, since the text may show first.
        TestApp.settle(500);

        RecyclerView.ViewHolder top = row(list, 0);
        assertEquals("带图的评论", content(top));
        assertEquals(1, ((RecyclerView) top.itemView.findViewById(R.id.imgs_rv)).getAdapter().getItemCount());
        assertEquals("第一条评论", content(row(list, 1)));
        assertTrue(TestApp.screen(list).contains("3 条评论"));
        // With an empty query the endpoint's first entry is the newest comment, which matches row
        // 0 on screen and carries the one picture.
        Comment sent = comments("collection", 1, "").get(0);
        assertEquals(1, sent.getCommentImages().size());

        // the "sending" snackbar shown meanwhile: dark text on its white ground
        TextView sending = SnackbarHelper.makeProgressSnackbar(list, R.string.comment_sending).getView()
                .findViewById(android.support.design.R.id.snackbar_text);
        assertNotEquals(Color.WHITE, sending.getCurrentTextColor());
    }

    @Test
    public void emptyTextIsRefusedAndLoggedOutSubmitOpensLogin() {
        // Opened directly with postIntent, so no list screen is involved.
        CommentPostActivity post = Robolectric.buildActivity(CommentPostActivity.class, postIntent()).setup().get();
        ((EditText) post.findViewById(R.id.comment_edit_et)).setText("  ");
        post.findViewById(R.id.comment_submit_tv).performClick();
        assertEquals(post.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(post).getNextStartedActivity());
        TestApp.settle(100);

        // After logout, non-empty text passes the empty check and the submit starts LoginActivity.
        UserSession.clearLogin();
        ((EditText) post.findViewById(R.id.comment_edit_et)).setText("写点什么");
        post.findViewById(R.id.comment_submit_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
    }

    // a picture that failed to upload fails the send; "edit" hands the draft back with the picture
    // waiting for its retry
    @Test
    public void failedUploadFailsTheSendAndEditRestoresTheDraft() throws IOException {
        CommentListActivity list = openCollectionComments(1);
        list.findViewById(R.id.edit_comment_ll).performClick();
        CommentPostActivity post = TestApp.next(list);
        ((EditText) post.findViewById(R.id.comment_edit_et)).setText("断网时写的");
        // Saves the server address so it can be put back after the failed upload and send.
        String server = System.getProperty("appso.server");
        System.setProperty("appso.server", "http://127.0.0.1:1");
        pickPicture(post, 7);
        View tile = tile(post);
        // With the server unreachable, the tile shows fail_ll and the mask together.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.fail_ll).getVisibility());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.mask).getVisibility());
        post.findViewById(R.id.comment_submit_tv).performClick();
        // The failure appears on the list screen as a snackbar with an edit action; the count of 1
        // confirms nothing new reached the server.
        waitFor(() -> list.findViewById(R.id.snackbar_edit) != null);
        System.setProperty("appso.server", server);
        assertEquals(1, comments("collection", 1, "").size());

        list.findViewById(R.id.snackbar_edit).performClick();
        // the draft reaches the new screen in a parcel, as between the app and the system
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back checks that the draft's extras
        // survive parceling, not only being held in memory.
        shadowOf(list).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent edit = Intent.CREATOR.createFromParcel(parcel);
        // The class loader lets the draft's app types in the extras be rebuilt from the parcel
        // when they are first read.
        edit.setExtrasClassLoader(CommentPostActivity.class.getClassLoader());
        post = Robolectric.buildActivity(CommentPostActivity.class, edit).setup().get();
        assertEquals("断网时写的", ((EditText) post.findViewById(R.id.comment_edit_et)).getText().toString());
        // Tapping the mask retries the upload now that the server address is restored; success
        // hides fail_ll and shows cancel_iv.
        tile(post).findViewById(R.id.mask).performClick();
        // The lambda needs an effectively final copy of post, because post is reassigned in this
        // method.
        CommentPostActivity draft = post;
        waitFor(() -> tile(draft).findViewById(R.id.fail_ll).getVisibility() == View.GONE);
        tile = tile(post);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.cancel_iv).getVisibility());
        assertEquals(View.GONE, tile.findViewById(R.id.fail_ll).getVisibility());
        post.findViewById(R.id.comment_submit_tv).performClick();
        waitFor(() -> TestApp.screen(list).contains("断网时写的"));

        assertEquals("断网时写的", content(row(list, 0)));
        List<Comment> sent = comments("collection", 1, "");
        // The collection now holds two comments, the sample one and the draft, and the draft
        // carries its retried picture.
        assertEquals(2, sent.size());
        assertEquals(1, sent.get(0).getCommentImages().size());
    }

    /** The add tile, the gallery choice, and the picker's answer with one media-store picture. */
    static void pickPicture(CommentPostActivity post, long mediaId) {
        ((RecyclerView) post.findViewById(R.id.img_rv)).getChildAt(0).performClick();
        // Child 0 of img_rv is the add tile; tapping it opens the chooser dialog, which is then
        // the first fragment.
        TestApp.settle(300);
        DialogFragment chooser = (DialogFragment) post.getSupportFragmentManager().getFragments().get(0);
        chooser.getDialog().findViewById(R.id.gallery_tv).performClick();
        TestApp.settle(300);
        // The gallery choice starts a picker for a result; receiveResult answers it with a media
        // URI ending in the given id.
        Intent picker = shadowOf(post).getNextStartedActivityForResult().intent;
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + mediaId)));
        // Returns when the upload has ended, whether it succeeded or failed, since uploadEnded
        // checks only the progress bar.
        waitFor(() -> uploadEnded(post));
    }

    /** The first picture's tile no longer shows upload progress. */
    static boolean uploadEnded(CommentPostActivity post) {
        View progress = tile(post).findViewById(R.id.progress_bar);
        // A tile without a progress_bar view counts as not ended, so polling goes on.
        return progress != null && progress.getVisibility() == View.GONE;
    }

    /** The first picture's tile. */
    static View tile(CommentPostActivity post) {
        return ((RecyclerView) post.findViewById(R.id.img_rv)).getChildAt(0);
    }

    static Intent postIntent() {
        Intent intent = new Intent();
        intent.putExtra("comment_type", "collection");
        // The post screen takes the collection id as a long under column_edit_id, not comment_id.
        intent.putExtra("column_edit_id", 1L);
        return intent;
    }
}
