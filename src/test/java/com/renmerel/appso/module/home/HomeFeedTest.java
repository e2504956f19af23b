package com.renmerel.appso.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.module.home.ui.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Before
    public void setUp() {
        TestApp.startServer();
    }

    private static HomeFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no HomeFragment");
    }

    @Test
    public void explore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle(2000);
        HomeFragment home = home(main);
        RecyclerView list = home.getView().findViewById(com.renmerel.appso.R.id.recycler_view);
        System.out.println("count " + list.getAdapter().getItemCount() + " children " + list.getChildCount() + " h " + list.getHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            System.out.println(i + " type " + list.getChildViewHolder(c).getItemViewType() + " pos " + list.getChildAdapterPosition(c));
        }
        list.scrollBy(0, 5000);
        TestApp.settle(2000);
        System.out.println("count " + list.getAdapter().getItemCount());
        System.out.print(TestApp.screen(main));
    }
}
