/*
 * Binds LaunchActivity's ad container and ad tag views from the given root view, failing if either
 * id is missing or has another type, and clears both fields in unbind.
 */
package com.renmerel.appso.module.launch.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class LaunchActivity_ViewBinding implements Unbinder {
  private LaunchActivity activity;

  public LaunchActivity_ViewBinding(LaunchActivity activity, View source) {
    this.activity = activity;

    activity.mAdFl = Utils.findRequiredViewAsType(source, R.id.ad_fl, "field 'mAdFl'", FrameLayout.class);
    activity.mAdTag = Utils.findRequiredViewAsType(source, R.id.ad_tag_tv, "field 'mAdTag'", TextView.class);
  }

  @Override
  public void unbind() {
    LaunchActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Dropping the activity reference first makes a second unbind throw.
    this.activity = null;

    activity.mAdFl = null;
    activity.mAdTag = null;
  }
}
