/*
 * Butter Knife binding for BaseSearchFragment: the constructor lets the parent binding fill its
 * fields, then looks up the required swipe refresh layout; unbind clears that field before calling
 * the parent's unbind.
 */
package com.renmerel.appso.module.search.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.renmerel.appso.R;
import com.renmerel.appso.fragment.BaseQuickScrollToTopFragment_ViewBinding;

public class BaseSearchFragment_ViewBinding extends BaseQuickScrollToTopFragment_ViewBinding {

  private BaseSearchFragment target;

  public BaseSearchFragment_ViewBinding(BaseSearchFragment target, View source) {
    super(target, source);

    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'refreshLayout'",
        SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    BaseSearchFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;

    super.unbind();
  }
}
