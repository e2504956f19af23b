/*
 * Robolectric tests of the profile tab of MainActivity, run against the test backend that setUp
 * starts before each test. Each test reaches the tab through ProfileTestSupport, with startMain
 * and then profileTab, and reads the tab's views by id. Logins go through loginWeibo or through
 * the login screen's Weibo button. The first test checks where each row leads before and after
 * login. The second logs in and then points the app at an unreachable server, and the third stores
 * a token the backend refuses, so the app drops the session.
 */
package com.renmerel.appso.module.profile;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static com.renmerel.appso.module.profile.ProfileTestSupport.profileTab;
import static com.renmerel.appso.module.profile.ProfileTestSupport.startMain;
import static com.renmerel.appso.module.profile.ProfileTestSupport.string;
import static com.renmerel.appso.module.profile.ProfileTestSupport.text;
import static com.renmerel.appso.module.profile.ProfileTestSupport.toast;
import static com.renmerel.appso.module.profile.ProfileTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.module.profile.ui.activity.EditProfileActivity;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.module.profile.ui.activity.MyAppWallActivity;
import com.renmerel.appso.module.profile.ui.activity.MyFavoriteAppwallActivity;
import com.renmerel.appso.module.profile.ui.activity.MyFavoriteArticleActivity;
import com.renmerel.appso.module.profile.ui.activity.MyNotificationActivity;
import com.renmerel.appso.module.profile.ui.fragment.ProfileFragment;
import com.renmerel.appso.module.setting.ui.activity.SettingActivity;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.AppPreferences;
import com.renmerel.appso.util.UserSession;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile tab: logged out, logging in from it, its rows, and losing the session. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

    /**
     * Clickable rows, in the same order as the screens array of the first test. option_setting
     * must stay last, because the logged-out loop skips the last entry and checks it separately.
     */
    private static final int[] ROWS = {R.id.header_profile, R.id.option_articles, R.id.option_appwalls,
            R.id.option_notification, R.id.option_publishments, R.id.option_setting};

    @Before
    public void setUp() {
        TestApp.startServer();
    }

    /**
     * Clicks a row and returns the class name of the activity it started. getNextStartedActivity
     * removes that intent from the shadow's queue, so each call sees only its own click. If the
     * click started nothing, the intent is null and the call throws NullPointerException.
     */
    private static String opened(MainActivity main, ProfileFragment profile, int row) {
        profile.getView().findViewById(row).performClick();
        TestApp.settle(100);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void loggedOutRowsOpenLoginAndAfterLoginTheyOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        ProfileFragment profile = profileTab(main);
        // While logged out, the name and like lines show the login prompts instead of user data.
        assertEquals(string(R.string.profile_need_login), text(profile, R.id.username_tv));
        assertEquals(string(R.string.profile_login_tip), text(profile, R.id.liked_tv));
        // Every row except the last one (settings) must send a logged-out user to LoginActivity.
        for (int row = 0; row < ROWS.length - 1; row++) {
            assertEquals(LoginActivity.class.getName(), opened(main, profile, ROWS[row]));
        }
        assertEquals(SettingActivity.class.getName(), opened(main, profile, R.id.option_setting));

        // The Weibo handler answers the login with this uid, so it must be set before the button
        // is clicked.
        SsoHandler.uid = "1234567";
        profile.getView().findViewById(R.id.avatar_iv).performClick();
        LoginActivity login = TestApp.next(main);
        login.findViewById(R.id.weibo_ll).performClick();
        // LoginActivity finishes once the login chain completes, so the session exists after this
        // wait.
        waitFor(login::isFinishing);
        // The expected like count is read straight from the backend for the logged-in user, so the
        // test does not depend on a number in the sample data.
        int likes = NetworkClient.createService(ApiService.class).getUserProfile(UserSession.getUserId())
                .execute().body().getAcquiredVoteCount();
        // The profile reloads asynchronously after login, so the test waits until the like line
        // shows that count before checking the other views.
        waitFor(() -> text(profile, R.id.liked_tv).equals(string(R.string.like_count, likes)));
        assertEquals("Ann", text(profile, R.id.username_tv));
        assertEquals(string(R.string.like_count, likes), text(profile, R.id.liked_tv));
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.red_heart_iv).getVisibility());
        // Runs parallel to ROWS: index 0 (the header) opens EditProfileActivity, and index 5
        // (settings) opens SettingActivity.
        Class<?>[] screens = {EditProfileActivity.class, MyFavoriteArticleActivity.class,
                MyFavoriteAppwallActivity.class, MyNotificationActivity.class, MyAppWallActivity.class,
                SettingActivity.class};
        for (int row = 0; row < ROWS.length; row++) {
            assertEquals(screens[row].getName(), opened(main, profile, ROWS[row]));
        }
    }

    @Test
    public void unreachableServerKeepsTheLoggedInTabWithoutAnUnhandledError() {
        // Logs in before MainActivity exists, so the tab starts logged in and then tries to load
        // the profile.
        loginWeibo("1234567");
        String server = System.getProperty("appso.server");
        // The previous address is put back in finally, so later tests reach the backend again.
        System.setProperty("appso.server", "http://127.0.0.1:9");
        List<Throwable> unhandled = new ArrayList<>();
        // Collects errors that RxJava could not deliver to any subscriber. A failed profile
        // request ending up here would make the list non-empty.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            ProfileFragment profile = profileTab(startMain());
            TestApp.settle(1000);
            // Even though the request failed, the tab keeps the logged-in layout and shows a like
            // count of 0.
            assertEquals(string(R.string.like_count, 0), text(profile, R.id.liked_tv));
            assertEquals(new ArrayList<Throwable>(), unhandled);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
            System.setProperty("appso.server", server);
        }
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLogsOutAndAsksForLoginAgain() {
        loginWeibo("1234567");
        // Overwrites the stored token after login, so the session still looks valid on the device
        // while the backend refuses it.
        AppPreferences.getInstance().put("token", "Bearer expired");
        MainActivity main = startMain();
        ProfileFragment profile = profileTab(main);

        // Loading the profile with the refused token makes the app start LoginActivity by itself.
        Activity login = TestApp.next(main);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(string(R.string.profile_session_timeout), toast());
        assertFalse(UserSession.isLoggedIn());
        assertEquals(string(R.string.profile_need_login), text(profile, R.id.username_tv));
        assertEquals(View.GONE, profile.getView().findViewById(R.id.red_heart_iv).getVisibility());
    }
}
