/*
 * Robolectric tests of third-party sign-in and the app's login chain against the test server.
 * Setting the static SsoHandler.uid before a Weibo login picks the uid that login reports; an
 * empty uid makes it fail. The tests cover a first-time Weibo login from the launch guide, a
 * repeated WeChat login through loginWechat, and a failed step. For each case they check the
 * session left in UserSession, the preferences and the toast.
 */
package com.renmerel.appso.module.profile;

import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWeibo;
import static com.renmerel.appso.module.profile.ProfileTestSupport.loginWechat;
import static com.renmerel.appso.module.profile.ProfileTestSupport.profileTab;
import static com.renmerel.appso.module.profile.ProfileTestSupport.string;
import static com.renmerel.appso.module.profile.ProfileTestSupport.text;
import static com.renmerel.appso.module.profile.ProfileTestSupport.toast;
import static com.renmerel.appso.module.profile.ProfileTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.model.login.ThirdPartyOAuthEntity;
import com.renmerel.appso.module.launch.ui.activity.VideoGuideActivity;
import com.renmerel.appso.module.profile.exception.ProfileException;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.service.BindDeviceTokenService;
import com.renmerel.appso.util.AppPreferences;
import com.renmerel.appso.util.UserSession;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in through the Weibo and WeChat stand-ins and the app's login chain against the backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestApp.startServer();
    }

    @Test
    public void weiboLoginFromTheGuideMakesAUserShownOnTheProfileTabAndFindsHimAgain() {
        // A uid not in the sample data, so the server creates a new user, whose id is above 2.
        SsoHandler.uid = "wb-first-time";
        VideoGuideActivity guide = Robolectric.buildActivity(VideoGuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_login_weibo).performClick();
        // The guide starts main and main starts the login screen; waitFor polls until that screen
        // closes on success.
        MainActivity main = TestApp.next(guide);
        LoginActivity login = TestApp.next(main);
        waitFor(login::isFinishing);

        assertEquals(string(R.string.toast_login_success), toast());
        long userId = UserSession.getUserId();
        assertTrue(userId > 2);
        // The new user gets a default nickname built from "weibo_" and the new id.
        assertEquals("weibo_" + userId, text(profileTab(main), R.id.username_tv));

        // Logging in again with the same uid must give the same id, so no second user is created.
        UserSession.clearLogin();
        loginWeibo("wb-first-time");
        assertEquals(userId, UserSession.getUserId());
    }

    @Test
    public void wechatLoginAnswersThroughWxEntryActivityAndFindsTheSameUserTwice() {
        // The second pass shows that the existing user 1 is found again rather than created anew;
        // each pass also starts BindDeviceTokenService.
        for (int i = 0; i < 2; i++) {
            assertTrue(loginWechat().isFinishing());
            assertEquals(string(R.string.toast_login_success), toast());
            assertEquals(1L, UserSession.getUserId());
            assertEquals("小明", AppPreferences.getInstance().get("user_nickname", ""));
            assertEquals(BindDeviceTokenService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedService().getComponent().getClassName());
            // The session is cleared so the second pass starts logged out.
            UserSession.clearLogin();
        }
    }

    @Test
    public void aFailedStepClearsTheSessionAndTheLoginScreenSaysSo() {
        loginWeibo("1234567");
        assertTrue(UserSession.isLoggedIn());

        // A token the server does not accept makes this step fail. The RxJava Completable's
        // blockingGet returns that error instead of throwing it.
        Throwable error = new ProfilePresenter().loginThirdParty(new ThirdPartyOAuthEntity("weixin",
                new ThirdPartyOAuthEntity.AuthInfo("wx-user-1", "not-from-wechat", 7200)))
                .ignoreElements().blockingGet();
        assertTrue(error instanceof ProfileException);
        // The failure ends a session that was active before the call, and the user id falls back
        // to 0.
        assertFalse(UserSession.isLoggedIn());
        assertEquals(0L, UserSession.getUserId());

        // Logging in first means the waitFor below sees the session cleared by the failing Weibo
        // login, not a session that was never set.
        loginWeibo("1234567");
        SsoHandler.uid = "";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.weibo_ll).performClick();
        waitFor(() -> !UserSession.isLoggedIn());
        TestApp.settle(500);
        assertEquals(string(R.string.auth_fail), toast());
        // On failure the login screen shows auth_fail and stays open.
        assertFalse(login.isFinishing());
    }
}
