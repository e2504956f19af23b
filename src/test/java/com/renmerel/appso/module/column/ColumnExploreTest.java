package com.renmerel.appso.module.column;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.renmerel.appso.R;
import com.renmerel.appso.TestApp;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.module.column.ui.fragment.ColumnFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColumnExploreTest {
    @Before public void setUp() { TestApp.startServer(); }

    @Test public void explore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle(2000);
        ColumnFragment f = null;
        for (Fragment x : main.getSupportFragmentManager().getFragments()) if (x instanceof ColumnFragment) f = (ColumnFragment) x;
        RecyclerView list = f.getView().findViewById(R.id.recycler_view);
        System.out.println("columns: " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
        list.measure(1080, 1920); list.layout(0,0,1080,1920);
        System.out.println("children " + list.getChildCount());
        list.getChildAt(0).findViewById(R.id.root).performClick();
        android.app.Activity detail = TestApp.next(main);
        TestApp.settle(2000);
        System.out.print(TestApp.screen(detail));
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        System.out.println("rows " + rows.getAdapter().getItemCount());
        f.getView().findViewById(R.id.search_image_iv).performClick();
        System.out.println("search: " + shadowOf(main).getNextStartedActivity());
    }
}
