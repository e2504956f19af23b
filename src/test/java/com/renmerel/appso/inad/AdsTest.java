/*
 * Exercises the app's ad handling under Robolectric against a local backend server: the launch
 * screen's opening ad, the home-screen ad and logo animation used when ads are missing, banner and
 * feed ads on the main list, the ad under an article, the parsing of ad click links, and feed ads
 * loaded by position. Each test drives real activities, then polls with await, which moves the
 * main looper's clock while the server answers on real threads. Shows and clicks are checked
 * through the server's monitor counts endpoint. Tests that need other data swap in their own
 * server through serverWithout, and tearDown undoes that.
 */
package com.renmerel.appso.inad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;
import com.renmerel.appso.module.browser.ui.activity.BrowserActivity;
import com.renmerel.appso.module.launch.ui.activity.LaunchActivity;
import com.renmerel.appso.module.launch.ui.activity.VideoGuideActivity;
import com.renmerel.appso.module.launch.ui.intro.LaunchFragment;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Ads from the ad server of the backend replacement: opening ads, banner and feed ads, the article ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Server started by serverWithout for the current test; it stays null when the test uses the
     * sample server, and tearDown relies on that to decide whether to restore anything.
     */
    private BackendServer ownServer;
    /**
     * The appso.server value from before serverWithout replaced it; tearDown writes it back after
     * stopping ownServer.
     */
    private String sampleServer;

    @Before
    public void setUp() {
        TestApp.startServer();
    }

    /**
     * Like a supplier of booleans, but allowed to throw checked exceptions, so a condition can
     * call hits, which does network reads.
     */
    private interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to 10 s of real time for network replies, moving the app's clock 10 ms a step. */
    private static void await(Condition condition) throws Exception {
        // Each step advances the app clock 10 ms and sleeps 20 ms of real time. So 500 steps give
        // at most 10 s real and 5 s of app time, and the loop stops as soon as the condition
        // holds.
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        // The condition is checked once more, so running out of steps fails the test instead of
        // returning quietly.
        assertTrue(condition.holds());
    }

    @After
    public void tearDown() {
        // Only tests that called serverWithout have a server of their own to stop.
        if (ownServer != null) {
            ownServer.stop();
            System.setProperty("appso.server", sampleServer);
        }
    }

    /** Runs the backend replacement on the sample data without the ads of these positions. */
    private void serverWithout(String... positions) throws Exception {
        List<String> dropped = Arrays.asList(positions);
        JsonObject data = TestApp.sampleData();
        JsonArray ads = new JsonArray();
        // Ads are kept unless their position string is among the dropped ones. For example,
        // serverWithout("YOUR_OPENING_POSITION_ID") keeps every ad except those at that position.
        for (JsonElement ad : data.getAsJsonArray("ads")) {
            if (!dropped.contains(ad.getAsJsonObject().get("position").getAsString())) {
                ads.add(ad);
            }
        }
        data.add("ads", ads);
        // Read before startServer(data) so the value to restore is the sample server's.
        sampleServer = System.getProperty("appso.server");
        ownServer = TestApp.startServer(data);
    }

    /** Monitor hits the ad server counted for an ad and event (show / click). */
    private static int hits(int ad, String event) throws Exception {
        // The counts document is keyed first by ad id as a string, then by event name.
        try (InputStream in = new URL(System.getProperty("appso.server") + "/ads/monitor/counts").openStream()) {
            // The \A delimiter makes the scanner's single token the whole reply body.
            JsonObject counts = new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            JsonObject ofAd = counts.getAsJsonObject(String.valueOf(ad));
            // A missing ad or event counts as 0, so polling before the first report returns 0
            // instead of failing.
            return ofAd == null || !ofAd.has(event) ? 0 : ofAd.get(event).getAsInt();
        }
    }

    /** The ad server counts one hit of the ad and event, and no second one comes after. */
    private static void countedOnce(int ad, String event) throws Exception {
        // After the first hit arrives, 300 ms of real time gives any duplicate report a chance to
        // land before the exact count is checked.
        await(() -> hits(ad, event) >= 1);
        Thread.sleep(300);
        assertEquals(1, hits(ad, event));
    }

    /** The visible texts under a view, joined by '|'. */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // A hidden view and its whole subtree add nothing, so hidden labels never match.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Every non-empty text is followed by '|', so the result ends in a bar. The assertions
        // rely on this when they match, for example, "广告|" followed by a title and a closing bar.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The first view of the type under a view, depth first. */
    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself is tested before its children, so calling find on an ImageView returns
        // that view.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View skipButton(LaunchActivity launch) {
        // Depends on the layout: the ad is the first child of ad_fl, and the skip control is that
        // child's second child.
        ViewGroup ad = (ViewGroup) ((ViewGroup) launch.findViewById(R.id.ad_fl)).getChildAt(0);
        return ad.getChildAt(1);
    }

    @Test
    public void openingAdShowsWithItsTagAndSkipThenTheAppGoesOn() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The ad tag only becomes visible once the ad reply has arrived and the ad is shown.
        await(() -> launch.findViewById(R.id.ad_tag_tv).getVisibility() == View.VISIBLE);
        TestApp.settle(300);

        assertNotNull(find(launch.findViewById(R.id.ad_fl), ImageView.class).getDrawable());
        // Only the fixed prefix is checked, because the rest of the label changes as the countdown
        // runs (see the next test).
        assertTrue(texts(skipButton(launch)).startsWith("跳过"));
        countedOnce(1, "show");

        skipButton(launch).performClick();
        assertTrue(TestApp.next(launch) instanceof VideoGuideActivity);
        // Skipping moves the app on without reporting a click.
        assertEquals(0, hits(1, "click"));
    }

    @Test
    public void openingAdCountsDownAndClosesByItself() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        await(() -> launch.findViewById(R.id.ad_tag_tv).getVisibility() == View.VISIBLE);
        // The label read at about 1 s is compared with the one at about 3 s; a difference shows
        // the countdown is running while no activity has started yet.
        TestApp.settle(1000);
        String early = texts(skipButton(launch));
        TestApp.settle(2000);
        assertNotEquals(early, texts(skipButton(launch)));
        assertNull(shadowOf(launch).peekNextStartedActivity());

        // After about 6 s of app time in all, the ad closes by itself and the guide screen
        // follows.
        TestApp.settle(3000);
        assertTrue(TestApp.next(launch) instanceof VideoGuideActivity);
    }

    @Test
    public void openingAdClickIsCountedOnceAndOpensItsLandingPage() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        await(() -> launch.findViewById(R.id.ad_tag_tv).getVisibility() == View.VISIBLE);

        find(launch.findViewById(R.id.ad_fl), ImageView.class).performClick();
        BrowserActivity browser = TestApp.next(launch);
        countedOnce(1, "click");
        // the page the browser loads is the landing page itself, not one more click count
        String url = browser.getIntent().getStringExtra("key_url");
        // The landing page URL reaches the browser in the key_url extra.
        assertEquals("https://www.example/appso/article/1", url);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void withoutOpeningAdTheHomeScreenAdShowsItsLandingPageUntilClosed() throws Exception {
        // With the opening position gone, ad 2 (the home-screen ad) fills ad_fl instead.
        serverWithout("YOUR_OPENING_POSITION_ID");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        countedOnce(2, "show");

        find(launch.findViewById(R.id.ad_fl), ImageView.class).performClick();
        TestApp.settle(6000);
        WebView landing = find(launch.findViewById(R.id.ad_fl), WebView.class);
        assertEquals("https://www.example/appso/article/2", shadowOf(landing).getLastLoadedUrl());
        countedOnce(2, "click");
        assertNull(shadowOf(launch).peekNextStartedActivity());
        // A tel: link is taken over by the app: the client returns true and a dial intent is
        // started.
        assertTrue(shadowOf(landing).getWebViewClient().shouldOverrideUrlLoading(landing, "tel:10086"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(launch).getNextStartedActivity().getAction());

        // the close button of the landing page's toolbar
        ViewGroup page = (ViewGroup) landing.getParent();
        // The close button is taken as the first ImageView inside the page's last child.
        find(page.getChildAt(page.getChildCount() - 1), ImageView.class).performClick();
        assertTrue(TestApp.next(launch) instanceof VideoGuideActivity);
    }

    @Test
    public void withoutAnyOpeningAdTheLogoAnimationRunsThenTheAppGoesOn() throws Exception {
        // With both opening positions dropped, no ad is shown and only LaunchFragment runs before
        // the guide.
        serverWithout("YOUR_OPENING_POSITION_ID", "YOUR_HOME_POSITION_ID");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        await(() -> launch.getSupportFragmentManager().findFragmentById(R.id.content_fl) instanceof LaunchFragment);

        assertEquals(0, ((ViewGroup) launch.findViewById(R.id.ad_fl)).getChildCount());
        assertEquals(View.GONE, launch.findViewById(R.id.ad_tag_tv).getVisibility());
        assertTrue(TestApp.next(launch) instanceof VideoGuideActivity);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void bannerAndFeedAdsShowWithTheirTagAreCountedOnceAndOpenTheirArticle() throws Exception {
        // The 2000dp-tall screen from the qualifier gives the list room to lay out row 3 without
        // scrolling.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestApp.settle(1000);
        VideoGuideActivity guide = TestApp.next(launch);
        guide.findViewById(R.id.btn_enter).performClick();
        MainActivity main = TestApp.next(guide);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Rows arrive from the server after the screen opens, so the test waits until row 3 holds
        // the ad tag text.
        await(() -> list.findViewHolderForAdapterPosition(3) != null
                && texts(list.findViewHolderForAdapterPosition(3).itemView).contains("广告"));

        // banner slot 1: the ad of YOUR_BANNER_POSITION_ID_1, showing the article its link names
        assertTrue(texts(main.findViewById(R.id.banner)).contains("广告|本周值得关注的 5 款新应用|"));
        // feed slot 2 (after the header): the ad of YOUR_FEED_POSITION_ID_1, for article 4
        assertTrue(texts(list.findViewHolderForAdapterPosition(3).itemView).startsWith("Android 省电设置全指南|广告|"));
        // Ad 6 is the feed ad shown in row 3.
        countedOnce(6, "show");
        // the rows are bound again: the impression is not counted again
        list.getAdapter().notifyDataSetChanged();
        TestApp.settle(1000);
        Thread.sleep(300);
        assertEquals(1, hits(6, "show"));

        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.root).performClick();
        TestApp.settle(1000);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        // The clicked feed ad opens article 4 as the first of the ids handed to ArticleActivity.
        assertEquals(4, opened.getIntArrayExtra("article_ids")[0]);
        countedOnce(6, "click");
    }

    @Test
    public void articleAdShowsUnderTheArticleIsCountedOnceAndOpensItsArticle() throws Exception {
        // The extras ArticleActivity reads here: where the article came from, the list of ids, and
        // which index to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("article_from", 0).putExtra("article_ids", new int[]{1}).putExtra("article_index", 0);
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        WebView web = article.findViewById(R.id.web_view);
        // The article HTML is in once loadDataWithBaseURL has been called; the ad comes only after
        // the page has finished loading.
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);

        // the page finishes loading twice (e.g. reloaded): the ad is drawn each time, counted once
        for (int i = 0; i < 2; i++) {
            // onPageFinished is called by hand twice; the ad must be drawn both times but counted
            // only once.
            shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
            TestApp.settle(1000);
        }
        // The ad is drawn by a JavaScript call carrying its cover image URL; the pattern accepts
        // any host.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("javascript:renderJiong\\('http://.*/uploads/cover-red.png'\\)"));
        countedOnce(3, "show");

        // Clicking the article ad opens article 5 and reports one click for ad 3.
        article.clickAd();
        Intent opened = shadowOf(article).getNextStartedActivity();
        assertEquals(5, opened.getIntArrayExtra("article_ids")[0]);
        countedOnce(3, "click");
    }

    @Test
    public void clickLinksOfTheAdServerNameTheirTarget() {
        String monitor = "http://127.0.0.1:8088/ads/monitor?ad=6&event=click&url=";
        AdLinkTarget article = new AdLinkTarget(monitor + "appso%3A%2F%2Farticle%2F4");
        assertEquals(1, article.type);
        assertEquals("4", article.id);
        AdLinkTarget internal = new AdLinkTarget(monitor + "appso%3A%2F%2Fbrowser%2Finternal%2Fhttps%3A%2F%2Fwww.example%2F");
        assertEquals(0, internal.type);
        assertEquals("internal", internal.source);
        assertEquals("https://www.example/", internal.id);
        assertEquals("external", new AdLinkTarget(monitor + "appso%3A%2F%2Fbrowser%2Fexternal%2Fhttps%3A%2F%2Fwww.example%2F").source);
        assertEquals(2, new AdLinkTarget("https://www.example/promo").type);
        assertEquals(-1, new AdLinkTarget("  ").type);
    }

    @Test
    public void aPositionWithoutStoredAdIsLeftOutAndTheOthersStillCome() throws Exception {
        serverWithout("YOUR_FEED_POSITION_ID_1");
        List<Article> result = new ArrayList<>();
        // The loaded articles arrive through the callback, so the test waits until the list is
        // filled.
        AdManager.getInstance().loadSecondaryArticles(result::addAll);
        await(() -> !result.isEmpty());

        // Only the feed ad of the remaining position comes back, with the index (6) the server
        // gives its position.
        assertEquals(1, result.size());
        assertEquals("YOUR_FEED_POSITION_ID_2", result.get(0).getAdEntity().position.positionId);
        assertEquals(6, result.get(0).getAdEntity().position.index);
    }
}
