/*
 * Runs SendCommentTask directly against the test server, without screens, and collects the
 * EventBus events it posts into a synchronized list. Each test builds one task for article 2 with
 * a single picture whose upload status is set beforehand. It then checks which events arrive and
 * how many comments the server holds for that article. In these tests a CommentChangedEvent
 * carries the sent comment, and a SendCommentTaskEvent carries the task whose send failed.
 */
package com.renmerel.appso.module.comment;

import static com.renmerel.appso.module.comment.CommentListTest.comments;
import static com.renmerel.appso.module.comment.CommentListTest.waitFor;
import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.renmerel.appso.TestApp;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.model.CommentRequestBody;
import com.renmerel.appso.module.comment.event.CommentChangedEvent;
import com.renmerel.appso.module.comment.event.SendCommentTaskEvent;
import com.renmerel.appso.module.comment.model.SendCommentTask;
import com.renmerel.appso.module.comment.model.UploadImageTask;
import com.renmerel.appso.module.comment.repository.CommentRepository;
import com.renmerel.appso.module.comment.repository.impl.CommentRepositoryImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The send task's rules: it waits for the pictures still uploading, and a failed picture fails it. */
@RunWith(RobolectricTestRunner.class)
public class SendCommentTaskTest {

    /**
     * Synchronized because the subscriber methods may be called from the thread that posts the
     * event while the test thread polls the list.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    private final CommentRepository repository = new CommentRepositoryImpl();
    private UploadImageTask picture;

    @Subscribe
    public void onEvent(CommentChangedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(SendCommentTaskEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws IOException {
        TestApp.startServer();
        loginWeibo(CommentListTest.NEW_USER);
        // Registration comes before any task runs, so no event from it is missed.
        EventBus.getDefault().register(this);
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // The picture's uri and file name point at the temp file written above.
        picture = new UploadImageTask(1, 1);
        picture.setUri(Uri.fromFile(file));
        picture.setFileName(file.getName());
    }

    @Test
    public void sendWaitsForThePictureStillUploading() throws IOException {
        // While the picture is still processing, running the task posts nothing and sends nothing:
        // after a second the event list is empty and article 2 still has one comment.
        picture.setStatus(UploadImageTask.STATUS_PROCESSING);
        task().run();
        TestApp.settle(1000);
        assertTrue(events.isEmpty());
        assertEquals(1, comments("article", 2, "").size());

        // Uploading the picture through the same repository lets the waiting task go on and send
        // the comment with the picture attached.
        repository.uploadImage(picture, RuntimeEnvironment.getApplication());
        waitFor(() -> !events.isEmpty());
        Comment sent = ((CommentChangedEvent) events.get(0)).comment;
        assertEquals("有图", sent.getContent());
        assertEquals(1, sent.getCommentImages().size());
        assertEquals(sent, comments("article", 2, "").get(0));
    }

    @Test
    public void failedPictureFailsTheSendAndRetryUploadsItAgain() throws IOException {
        // A picture already in error fails the task with a SendCommentTaskEvent that carries the
        // task itself, and nothing is sent.
        picture.setStatus(UploadImageTask.STATUS_ERROR);
        SendCommentTask task = task();
        task.run();
        waitFor(() -> !events.isEmpty());
        assertEquals(1, events.size());
        assertSame(task, ((SendCommentTaskEvent) events.get(0)).task);
        assertEquals(1, comments("article", 2, "").size());

        // start on the failed task uploads the picture again, which reaches STATUS_COMPLETED, and
        // then sends the comment.
        task.start();
        waitFor(() -> events.size() > 1);
        assertEquals(UploadImageTask.STATUS_COMPLETED, picture.getStatus());
        assertEquals("有图", ((CommentChangedEvent) events.get(1)).comment.getContent());
        assertEquals(2, comments("article", 2, "").size());
    }

    private SendCommentTask task() {
        List<UploadImageTask> pictures = new ArrayList<>();
        pictures.add(picture);
        // Every test sends the same text to article 2 with parent id 0, as a top-level comment.
        return new SendCommentTask("article", 2L, pictures, repository, RuntimeEnvironment.getApplication(),
                new CommentRequestBody(0, "有图"), null);
    }
}
