/*
 * Checks the in-app browser reached from an article's link and from the launch screen's ad. The
 * first test enters through `ArticleReaderTest.open` and a link click, then drives the browser's
 * web view through its shadow: links, custom schemes, back, refresh, share and open-outside, and
 * finally system back. The second enters from `LaunchActivity.onAdClick` and checks that leaving
 * goes to the main screen.
 */
package com.renmerel.appso.module.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.module.article.ArticleReaderTest;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;
import com.renmerel.appso.module.browser.ui.activity.BrowserActivity;
import com.renmerel.appso.module.launch.ui.activity.LaunchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser: opened from an article's link or from the launch ad. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh sample server.
        TestApp.startServer();
    }

    private static void tap(BrowserActivity browser, int id) {
        // Taps a view, then settles for 100 ms so the click's effects land before asserting.
        browser.findViewById(id).performClick();
        TestApp.settle(100);
    }

    @Test
    public void opensTheArticleLinkWalksBackAndForthRefreshesSharesAndOpensOutside() {
        ArticleActivity reader = ArticleReaderTest.open(0, 1);
        WebView page = reader.findViewById(R.id.web_view);
        // Following a page link starts the browser, which `TestApp.next` then builds from the
        // reader.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example/forest");
        BrowserActivity browser = TestApp.next(reader);

        // The title bar carries the article's title passed in the intent.
        assertEquals("用 Forest 种一片专注的森林", ((TextView) browser.findViewById(R.id.title_tv)).getText().toString());
        WebView web = browser.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://www.example/forest", shadow.getLastLoadedUrl());
        // Ordinary http links load inside the same web view.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example/forest/2");
        assertEquals("https://www.example/forest/2", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "renmerel://article/1");
        assertEquals("https://www.example/forest/2", shadow.getLastLoadedUrl());

        // The shadow reports no history by default, so it is told it can go back before the back
        // arrow is expected to call `goBack`.
        shadow.setCanGoBack(true);
        tap(browser, R.id.back_iv);
        assertEquals(1, shadow.getGoBackInvocations());
        // Refresh lives in the options menu and reloads the page.
        shadowOf(browser).clickMenuItem(R.id.refresh);
        assertEquals(1, shadow.getReloadInvocations());
        // Share and open-outside both use the page now shown, /forest/2, not the one the browser
        // was opened with.
        tap(browser, R.id.share_iv);
        Intent share = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.example/forest/2", share.getStringExtra(Intent.EXTRA_TEXT));
        tap(browser, R.id.open_iv);
        Intent outside = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example/forest/2", outside.getDataString());

        // system back walks the pages opened here, then closes
        browser.onBackPressed();
        // The first back reloads the earlier page, /forest, and keeps the browser open.
        assertEquals("https://www.example/forest", shadow.getLastLoadedUrl());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        // The second back finishes the browser without starting anything.
        assertTrue(browser.isFinishing());
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void closingTheLaunchAdPageGoesToTheMainScreen() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.onAdClick("https://www.example/ad");
        // Opened from the launch ad, the browser loads the ad's URL.
        BrowserActivity browser = TestApp.next(launch);
        assertEquals("https://www.example/ad", shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Leaving this browser starts `MainActivity` and finishes, since the main screen was never
        // opened under it.
        tap(browser, R.id.browser_back_ll);
        assertEquals(MainActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(browser.isFinishing());
    }
}
