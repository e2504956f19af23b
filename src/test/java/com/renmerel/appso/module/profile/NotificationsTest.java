/*
 * Robolectric tests of user 2's notification list, built from replies that user 1 posts to comment
 * 1 of article 1. repliesToAnn runs before startMain: it logs user 1 in with WeChat, sends the
 * replies and clears the session. annFromTheProfileTab then logs user 2 in with Weibo from the
 * running profile tab. dot tells which drawable the notification icon was created from, and list
 * lays out the RecyclerView at a fixed size so its rows can be read.
 */
package com.renmerel.appso.module.profile;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWechat;
import static com.renmerel.appso.module.profile.ProfileTestSupport.profileTab;
import static com.renmerel.appso.module.profile.ProfileTestSupport.startMain;
import static com.renmerel.appso.module.profile.ProfileTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.model.CommentRequestBody;
import com.renmerel.appso.module.comment.repository.impl.CommentRepositoryImpl;
import com.renmerel.appso.module.comment.ui.activity.CommentListActivity;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.module.profile.ui.activity.MyNotificationActivity;
import com.renmerel.appso.module.profile.ui.fragment.ProfileFragment;
import com.renmerel.appso.util.AppPreferences;
import com.renmerel.appso.util.UserSession;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Notifications of Ann (user 2) after 小明 (user 1) answers her comment 1 on article 1. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Before
    public void setUp() {
        TestApp.startServer();
    }

    /** 小明 signs in with WeChat, answers Ann's comment, and signs out again. */
    private static void repliesToAnn(int count) {
        loginWechat();
        for (int i = 1; i <= count; i++) {
            // blockingFirst waits for each reply, numbered from 1 to count, before the next is
            // sent and before the session is cleared.
            new CommentRepositoryImpl().sendComment("article", 1, new CommentRequestBody(1, "回复 " + i)).blockingFirst();
        }
        // Clearing the session makes the app start logged out, so user 2 signs in through the
        // login screen.
        UserSession.clearLogin();
    }

    /** Ann signs in with Weibo from the profile tab of the running app. */
    private static ProfileFragment annFromTheProfileTab(MainActivity main) {
        ProfileFragment profile = profileTab(main);
        // This uid signs in user 2.
        SsoHandler.uid = "1234567";
        profile.getView().findViewById(R.id.header_profile).performClick();
        LoginActivity login = TestApp.next(main);
        login.findViewById(R.id.weibo_ll).performClick();
        waitFor(login::isFinishing);
        // The 1000 ms settle lets the profile tab refresh its unread state after the login.
        TestApp.settle(1000);
        return profile;
    }

    private static boolean dot(ProfileFragment profile) {
        ImageView icon = profile.getView().findViewById(R.id.notification_src);
        // True only when the icon was created from the with-dot drawable.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_profile_notifications_with_dot;
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A fixed 1000 by 800 layout makes the list bind its first rows without a window.
        list.layout(0, 0, 1000, 800);
        return list;
    }

    @Test
    public void aReplyShowsAsAnUnreadNotificationThatOpensTheThread() {
        repliesToAnn(1);
        MainActivity main = startMain();
        ProfileFragment profile = annFromTheProfileTab(main);
        assertTrue(dot(profile));

        // Tapping the option removes the dot at once and sets has_unread_notification to false.
        // The read defaults to true, so a missing key fails the check.
        profile.getView().findViewById(R.id.option_notification).performClick();
        assertFalse(dot(profile));
        MyNotificationActivity notifications = TestApp.next(main);
        TestApp.settle(1000);
        assertEquals(false, AppPreferences.getInstance().get("has_unread_notification", true));
        View row = list(notifications).getChildAt(0);
        assertEquals("小明", ((TextView) row.findViewById(R.id.nickname_tv)).getText().toString());
        assertEquals("回复 1", ((TextView) row.findViewById(R.id.comment_tv)).getText().toString());
        // An unread row shows avatar_with_dot_iv; tapping it hides the dot and opens the comment
        // thread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.avatar_with_dot_iv).getVisibility());

        row.findViewById(R.id.root).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.avatar_with_dot_iv).getVisibility());
        Intent thread = shadowOf(notifications).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("article", thread.getStringExtra("comment_type"));
        // The thread is opened for comment 1 of type "article", with the notification passed as a
        // parcelable.
        assertEquals(1L, thread.getLongExtra("comment_id", 0));
        assertNotNull(thread.getParcelableExtra("comment_from_notification"));
        // Building CommentListActivity from that intent must show the original comment and the
        // reply.
        Activity comments = Robolectric.buildActivity(CommentListActivity.class, thread).setup().get();
        TestApp.settle(1500);
        String screen = TestApp.screen(comments);
        assertTrue(screen, screen.contains("已经种了三十棵树了。"));
        assertTrue(screen, screen.contains("回复 1"));
    }

    @Test
    public void moreUnreadThanOnePageKeepsTheLoadingRowAndPagesOn() {
        repliesToAnn(12);
        MainActivity main = startMain();
        annFromTheProfileTab(main).getView().findViewById(R.id.option_notification).performClick();
        MyNotificationActivity notifications = TestApp.next(main);
        TestApp.settle(1000);
        RecyclerView list = list(notifications);
        // Twelve replies give 11 items on the first load, the last of view type 1, the row the
        // test name calls the loading row.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(10));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.avatar_with_dot_iv).getVisibility());

        list.scrollBy(0, 10000);
        // Scrolling past the end loads the rest: 12 items, with view type 2 at position 11.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(2, list.getAdapter().getItemViewType(11));
    }
}
