/*
 * Attaches the five views of an ArticleItemAdapter.HomeItemViewHolder by resource id and detaches
 * them again. The constructor fills each field from the source view with Utils.findRequiredView or
 * findRequiredViewAsType, the latter also checking the view's class, and unbind() reverses it.
 */
package com.renmerel.appso.module.home.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class ArticleItemAdapter$HomeItemViewHolder_ViewBinding implements Unbinder {
  private ArticleItemAdapter.HomeItemViewHolder target;

  public ArticleItemAdapter$HomeItemViewHolder_ViewBinding(ArticleItemAdapter.HomeItemViewHolder target,
      View source) {
    this.target = target;

    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.coverIv = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'coverIv'", ImageView.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTV'", TextView.class);
    target.timeTV = Utils.findRequiredViewAsType(source, R.id.item_time_tv, "field 'timeTV'", TextView.class);
    target.tagTv = Utils.findRequiredViewAsType(source, R.id.item_home_ad_tag_tv, "field 'tagTv'", TextView.class);
  }

  @Override
  public void unbind() {
    ArticleItemAdapter.HomeItemViewHolder target = this.target;
    // A second unbind() throws, because target is set to null on the first call before the
    // holder's fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.coverIv = null;
    target.titleTV = null;
    target.timeTV = null;
    target.tagTv = null;
  }
}
