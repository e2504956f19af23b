package com.renmerel.appso.module.profile;

import static org.robolectric.Shadows.shadowOf;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.util.AppPreferences;
import com.renmerel.appso.util.UserSession;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchI8Test {
    @Before
    public void setUp() {
        TestApp.startServer();
    }

    @Test
    public void weibo() {
        System.out.println("before: token=" + AppPreferences.getInstance().get("token", ""));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.print(TestApp.screen(login));
        login.findViewById(R.id.weibo_ll).performClick();
        TestApp.settle(3000);
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast() + " finishing=" + login.isFinishing());
        System.out.println("user=" + UserSession.getUserId() + " nick=" + AppPreferences.getInstance().get("user_nickname", ""));
        System.out.println("svc=" + shadowOf(login.getApplication()).getNextStartedService());
    }

    @Test
    public void wechat() {
        System.out.println("before: token=" + AppPreferences.getInstance().get("token", ""));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.weixin_ll).performClick();
        TestApp.settle(500);
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
        android.content.Intent i = shadowOf(login.getApplication()).getNextStartedActivity();
        System.out.println("started=" + i);
        Robolectric.buildActivity(com.renmerel.appso.wxapi.WXEntryActivity.class, i).setup();
        TestApp.settle(3000);
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast() + " finishing=" + login.isFinishing());
        System.out.println("user=" + UserSession.getUserId() + " nick=" + AppPreferences.getInstance().get("user_nickname", ""));
    }
}
