/*
 * Runs the startup screens under Robolectric against the backend replacement, stepping the main
 * looper through TestApp. One test walks the launch, guide and main screens and checks the main
 * pages and list; the other removes the network and points the app elsewhere to check that the
 * launch screen still moves on.
 */
package com.renmerel.appso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.module.launch.ui.activity.LaunchActivity;
import com.renmerel.appso.module.launch.ui.activity.VideoGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** The start path: launch screen, the video guide on the first start, then the four main pages. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void setUp() {
        // Every media source reports a 1000 ms duration, so the guide's clips can play and
        // complete under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestApp.startServer();
    }

    @Test
    public void firstStartShowsGuideThenMainPagesWithArticles() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TestApp.settle(1000);
        System.out.print(TestApp.screen(launch));

        VideoGuideActivity guide = TestApp.next(launch);
        // The device's part: the video surface appears, each clip plays for a second.
        SurfaceView surface = guide.findViewById(R.id.surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Calling the fake holder's callbacks by hand lets the guide see its surface created and
        // start playback.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        for (int page = 0; page < 4; page++) {
            // 3000 ms per page is well past the 1000 ms clip length.
            TestApp.settle(3000);
            System.out.print(TestApp.screen(guide));
            guide.nextPage();
        }
        guide.findViewById(R.id.btn_enter).performClick();

        MainActivity main = TestApp.next(guide);
        TestApp.settle(2000);
        System.out.print(TestApp.screen(main));
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Four main pages, and the article list must have filled from the sample data.
        assertEquals(4, pager.getAdapter().getCount());
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter().getItemCount() > 1);
    }

    @Test
    public void offlineStartWithoutAdsStillLeavesTheLaunchScreen() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        String server = System.getProperty("appso.server");
        // The interceptor re-reads this property on every request, so the change applies even to
        // an already built Retrofit.
        System.setProperty("appso.server", "http://127.0.0.1:1");
        try {
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            assertTrue(TestApp.next(launch) instanceof VideoGuideActivity);
            assertTrue(launch.isFinishing());
        } finally {
            // setUp has set the property, so the saved value is non-null, as System.setProperty
            // requires.
            System.setProperty("appso.server", server);
        }
    }
}
