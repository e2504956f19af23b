/*
 * Attaches BaseToolbarActivity's title view and back button to the inflated layout, sends
 * back-button clicks to its onClick, and clears both again in unbind.
 */
package com.renmerel.appso.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class BaseToolbarActivity_ViewBinding implements Unbinder {
    private BaseToolbarActivity target;
    private View backView;

    public BaseToolbarActivity_ViewBinding(final BaseToolbarActivity target, View source) {
        this.target = target;
        // Both lookups throw if the layout lacks the view, so every layout used by a
        // BaseToolbarActivity must contain toolbar_title_tv and toolbar_back_rl.
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.toolbar_title_tv, "field 'mTitleTv'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.toolbar_back_rl, "method 'onClick'");
        this.backView = view;
        // Clicks pass through ButterKnife's debouncing listener and reach onClick with the tapped
        // view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        BaseToolbarActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mTitleTv = null;
        // Removing the listener drops the anonymous listener's reference to the activity.
        this.backView.setOnClickListener(null);
        this.backView = null;
    }
}
