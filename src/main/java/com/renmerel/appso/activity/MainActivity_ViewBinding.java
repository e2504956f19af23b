/*
 * Attaches MainActivity's pager, tab layout and publish button from the inflated layout and routes
 * publish clicks to MainActivity.onClick. unbind reverses all of this and may be called only once.
 */
package com.renmerel.appso.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;
    private View publishView;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;
        // Each required lookup throws if activity_main lacks the view or it has the wrong type.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        // One lookup serves both the btnPublish field and the click listener; castView then fails
        // if that view is not a RelativeLayout.
        View view = Utils.findRequiredView(source, R.id.btn_publish, "field 'btnPublish' and method 'onClick'");
        target.btnPublish = Utils.castView(view, R.id.btn_publish, "field 'btnPublish'", RelativeLayout.class);
        this.publishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A repeat call throws, because the first unbind sets target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.viewPager = null;
        target.tabLayout = null;
        target.btnPublish = null;
        // Clearing the listener releases the anonymous listener's hold on the activity, alongside
        // the nulled view fields.
        this.publishView.setOnClickListener(null);
        this.publishView = null;
    }
}
