/*
 * Connects the share activity's four buttons to its onClick through debounced listeners and
 * detaches them on unbind. The constructor looks up each view by id and keeps a reference so
 * unbind can remove the listener and drop the view.
 */
package com.renmerel.appso.module.guide.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class GuideFirstShareAppWallActivity_ViewBinding implements Unbinder {
    private GuideFirstShareAppWallActivity target;

    private View shareMomentView;
    private View shareWeixinView;
    private View shareWeiboView;
    private View closeView;

    /**
     * findRequiredView throws if an id is absent from the layout, so the layout must contain all
     * four views.
     */
    public GuideFirstShareAppWallActivity_ViewBinding(final GuideFirstShareAppWallActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.share_moment, "method 'onClick'");
        shareMomentView = view;
        // DebouncingOnClickListener ignores further clicks until the next frame, so quick repeated
        // taps start only one share.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.share_weixin, "method 'onClick'");
        shareWeixinView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.share_weibo, "method 'onClick'");
        shareWeiboView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.close_fl, "method 'onClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

    }

    @Override
    public void unbind() {
        // A second unbind finds target already null and throws, so bindings can be cleared only
        // once.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing both the listeners and the view fields keeps the views from holding the
            // activity after unbind.
            this.target = null;
            shareMomentView.setOnClickListener(null);
            shareMomentView = null;
            shareWeixinView.setOnClickListener(null);
            shareWeixinView = null;
            shareWeiboView.setOnClickListener(null);
            shareWeiboView = null;
            closeView.setOnClickListener(null);
            closeView = null;

        }
    }
}
