/*
 * Looks up the empty-state TextView and ImageView in a row view, assigns them to an
 * EmptyViewHolder, and clears them again on unbind.
 */
package com.renmerel.appso.module.profile.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class MyAppWallAdapter$EmptyViewHolder_ViewBinding implements Unbinder {
  private MyAppWallAdapter.EmptyViewHolder target;

  public MyAppWallAdapter$EmptyViewHolder_ViewBinding(MyAppWallAdapter.EmptyViewHolder target,
      View source) {
    this.target = target;

    // The lookup throws if the id is missing from the view or holds another view class, naming the
    // field in the message.
    target.emptyTV = Utils.findRequiredViewAsType(source, R.id.empty_text_view, "field 'emptyTV'", TextView.class);
    target.emptyIV = Utils.findRequiredViewAsType(source, R.id.empty_iv, "field 'emptyIV'", ImageView.class);
  }

  @Override
  public void unbind() {
    MyAppWallAdapter.EmptyViewHolder target = this.target;
    // Target is nulled on the first unbind, so a second call throws instead of passing silently;
    // each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyTV = null;
    target.emptyIV = null;
  }
}
