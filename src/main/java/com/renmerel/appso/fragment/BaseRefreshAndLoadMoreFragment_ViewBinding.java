/*
 * Adds the refreshLayout field to the recycler binding. The constructor binds the parent's field
 * first and then swipe_refresh_layout. unbind clears refreshLayout and then delegates, so the
 * parent clears recyclerView. Each class keeps its own target, so both throw on a second unbind.
 */
package com.renmerel.appso.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class BaseRefreshAndLoadMoreFragment_ViewBinding extends BaseQuickScrollToTopFragment_ViewBinding {
    private BaseRefreshAndLoadMoreFragment target;

    public BaseRefreshAndLoadMoreFragment_ViewBinding(BaseRefreshAndLoadMoreFragment target, View source) {
        super(target, source);
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        BaseRefreshAndLoadMoreFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;

        super.unbind();
    }
}
