/*
 * Binds the viewer's views and click handlers for ButterKnife. The constructor looks up the
 * counter text, the pager and the back and download containers in the given root view, and routes
 * both clicks to ImageViewerActivity.onClick. unbind reverses all of this and works only once: a
 * second call throws IllegalStateException.
 */
package com.renmerel.appso.widget.imageviewer;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;
import com.renmerel.appso.widget.ImageViewerPager;

public class ImageViewerActivity_ViewBinding implements Unbinder {
    private ImageViewerActivity target;

    private View backView;

    private View downloadView;

    public ImageViewerActivity_ViewBinding(final ImageViewerActivity target, View view) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, and the
        // field name goes into the message.
        target.indicatorTv = Utils.findRequiredViewAsType(view, R.id.indicator_tv, "field 'indicatorTv'", TextView.class);

        target.pager = Utils.findRequiredViewAsType(view, R.id.view_pager, "field 'pager'", ImageViewerPager.class);

        backView = Utils.findRequiredView(view, R.id.back_rl, "method 'onClick'");
        // DebouncingOnClickListener filters out rapid repeat clicks before calling doClick.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        downloadView = Utils.findRequiredView(view, R.id.download_rl, "method 'onClick'");
        downloadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        ImageViewerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so that any later call fails the null check above.
        this.target = null;

        target.indicatorTv = null;
        target.pager = null;

        backView.setOnClickListener(null);
        backView = null;
        downloadView.setOnClickListener(null);
        downloadView = null;
    }
}
