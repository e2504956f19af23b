/*
 * Fills and clears the fragment's recyclerView field. The constructor finds the recycler_view id
 * in the bound view and fails if it is absent; unbind nulls the field once and throws on a second
 * call.
 */
package com.renmerel.appso.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class BaseQuickScrollToTopFragment_ViewBinding implements Unbinder {
    private BaseQuickScrollToTopFragment target;

    public BaseQuickScrollToTopFragment_ViewBinding(BaseQuickScrollToTopFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        BaseQuickScrollToTopFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
