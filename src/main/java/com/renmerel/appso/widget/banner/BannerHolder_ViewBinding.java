/*
 * Connects a BannerHolder's view fields to the views of an inflated banner layout, and clears them
 * again later. The constructor looks up each id inside source and assigns the view to the target,
 * and unbind sets those fields back to null.
 */
package com.renmerel.appso.widget.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class BannerHolder_ViewBinding implements Unbinder {
  private BannerHolder target;

  public BannerHolder_ViewBinding(BannerHolder target, View source) {
    this.target = target;

    // A required lookup fails with an exception that names the field if the id is absent or the
    // view has another type.
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_iv, "field 'coverImage'", ImageView.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTV'", TextView.class);
    target.contentTV = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'contentTV'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.adTv = Utils.findRequiredViewAsType(source, R.id.ad_tag_tv, "field 'adTv'", TextView.class);
  }

  @Override public void unbind() {
    BannerHolder target = this.target;
    // Clearing target on the first call makes any second unbind throw instead of silently doing
    // nothing.
    if ( target == null ) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverImage = null;
    target.titleTV = null;
    target.contentTV = null;
    target.divider = null;
    target.adTv = null;
  }
}
