/*
 * Static helpers that the profile tests, and other test classes such as the push tests, call to
 * drive the app under Robolectric. The login helpers either run the presenter's login chain
 * directly, or click a login button and answer the outgoing request. startMain and profileTab
 * bring up MainActivity and its profile fragment, and text, toast and string read what the user
 * would see. Most helpers call TestApp.settle at the end, so the asynchronous work a step started
 * has run before the caller asserts.
 */
package com.renmerel.appso.module.profile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.model.login.ThirdPartyOAuthEntity;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.module.profile.ui.fragment.ProfileFragment;
import com.renmerel.appso.service.VoteService;
import com.renmerel.appso.wxapi.WXEntryActivity;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the profile tests: login, the profile tab, started services. */
public final class ProfileTestSupport {

    private ProfileTestSupport() {
    }

    /**
     * Checks the condition at most 150 times, calling TestApp.settle(100) between checks. It
     * returns silently when the condition never holds, so the caller's next assertion reports the
     * failure.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            TestApp.settle(100);
        }
    }

    /** The app's login chain as LoginActivity runs it once Weibo has answered for this user id. */
    public static void loginWeibo(String uid) {
        // blockingSubscribe waits for the whole chain, so the session is stored by the time this
        // method returns.
        new ProfilePresenter().loginThirdParty(new ThirdPartyOAuthEntity("weibo",
                new ThirdPartyOAuthEntity.AuthInfo(uid, "tok", 3600))).blockingSubscribe();
    }

    /** The WeChat button of the login screen, answered by WeChat through the app's WXEntryActivity. */
    static LoginActivity loginWechat(LoginActivity login) {
        // The click starts an outgoing activity request. The next intent queued on the application
        // is handed to WXEntryActivity, which completes the login, and the wait ends when the
        // login screen finishes.
        login.findViewById(R.id.weixin_ll).performClick();
        TestApp.settle(100);
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, wechat).setup();
        waitFor(login::isFinishing);
        return login;
    }

    /**
     * Runs the same steps on a newly built login screen.
     */
    static LoginActivity loginWechat() {
        return loginWechat(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle(1000);
        return main;
    }

    static ProfileFragment profileTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        TestApp.settle(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) {
                return (ProfileFragment) f;
            }
        }
        throw new AssertionError("no profile tab");
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The latest toast, also the app's icon toasts (toast_delete_comment). */
    static String toast() {
        // Toasts with a custom view keep their text in delete_tv. Plain toasts fall back to
        // Robolectric's recorded text, which is null when no toast was shown.
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.delete_tv)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id, Object... args) {
        // Formats the resource with args; for example, like_count with 5 fills its placeholder
        // with 5.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Runs the VoteService requests the app started, as the system would. */
    static void runVotes() throws ReflectiveOperationException {
        // Drains every started service: VoteService intents are run and all others are discarded.
        // onHandleIntent is not public, so it is called by reflection on the test thread, and each
        // vote request runs to completion in order before the final settle.
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (VoteService.class.getName().equals(intent.getComponent().getClassName())) {
                VoteService service = Robolectric.buildService(VoteService.class, intent).create().get();
                Method handle = VoteService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            }
        }
        TestApp.settle(1000);
    }
}
