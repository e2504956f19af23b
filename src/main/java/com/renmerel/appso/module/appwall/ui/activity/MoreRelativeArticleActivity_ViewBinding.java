/*
 * Binds articleCountTv to the app_wall_count_tv view and forwards debounced back_ll clicks to the
 * activity's onClick. unbind clears the field and removes the listener, and throws if it is called
 * a second time.
 */
package com.renmerel.appso.module.appwall.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class MoreRelativeArticleActivity_ViewBinding implements Unbinder {
    private MoreRelativeArticleActivity target;

    private View backLlView;

    public MoreRelativeArticleActivity_ViewBinding(final MoreRelativeArticleActivity target, View source) {
        this.target = target;

        View view;
        target.articleCountTv = Utils.findRequiredViewAsType(source, R.id.app_wall_count_tv, "field 'articleCountTv'", TextView.class);
        // back_ll gets a listener only, with no field. backLlView keeps it so unbind can detach
        // the listener.
        view = Utils.findRequiredView(source, R.id.back_ll, "method 'onClick'");
        backLlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        MoreRelativeArticleActivity target = this.target;
        // The target was nulled by the first unbind, so a repeat call throws here instead of
        // acting on a released activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.articleCountTv = null;

        // Removes the listener that captures the activity, so the view no longer holds the
        // activity after unbinding.
        backLlView.setOnClickListener(null);
        backLlView = null;
    }
}
