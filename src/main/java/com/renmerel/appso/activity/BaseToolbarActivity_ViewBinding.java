package com.renmerel.appso.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.renmerel.appso.R;

public class BaseToolbarActivity_ViewBinding implements Unbinder {
    private BaseToolbarActivity target;
    private View backView;

    /**
     * Finds the title view and routes clicks on the back area to target.onClick.
     */
    public BaseToolbarActivity_ViewBinding(final BaseToolbarActivity target, View source) {
        this.target = target;
        target.mTitleTv = b_2.b(source, R.id.toolbar_title_tv, "field 'mTitleTv'", TextView.class);
        View view = b_2.a(source, R.id.toolbar_back_rl, "method 'onClick'");
        this.backView = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void a(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    /**
     * Clears the bindings. target is nulled first, so a second call throws instead of clearing
     * again.
     */
    @Override
    public void a() {
        BaseToolbarActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mTitleTv = null;
        // The anonymous listener holds the activity, so it is detached as well as dropped.
        this.backView.setOnClickListener(null);
        this.backView = null;
    }
}
