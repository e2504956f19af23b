/*
 * Fills the twelve view fields of a HomeItemViewHolder from one inflated row, each by its layout
 * id, and nulls all of them on unbind. The holder's fields have package access, so this class can
 * write them directly. MyAppWallAdapter then reads them while binding each collection card.
 */
package com.renmerel.appso.module.profile.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.renmerel.appso.R;

public class MyAppWallAdapter$HomeItemViewHolder_ViewBinding implements Unbinder {
  private MyAppWallAdapter.HomeItemViewHolder target;

  public MyAppWallAdapter$HomeItemViewHolder_ViewBinding(MyAppWallAdapter.HomeItemViewHolder target,
      View source) {
    this.target = target;

    // Root is taken as a plain View with no type check, since the adapter only attaches a click
    // listener to it.
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.screenShotIV = Utils.findRequiredViewAsType(source, R.id.content_iv, "field 'screenShotIV'", ImageView.class);
    // The like container must be a FrameLayout and the status label a TextView in the row layout;
    // any other class at these ids makes the lookup throw.
    target.likeLL = Utils.findRequiredViewAsType(source, R.id.like_rl, "field 'likeLL'", FrameLayout.class);
    target.likeIconIV = Utils.findRequiredViewAsType(source, R.id.zan_iv, "field 'likeIconIV'", ImageView.class);
    target.likeCountTV = Utils.findRequiredViewAsType(source, R.id.bottom_zan_tv, "field 'likeCountTV'", TextView.class);
    // The app icon and creator avatar fields need the shape image view classes, so the layout must
    // declare those exact types at these ids.
    target.appIconIV = Utils.findRequiredViewAsType(source, R.id.app_wall_iv, "field 'appIconIV'", RoundedImageView.class);
    target.appNameTV = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'appNameTV'", TextView.class);
    target.creatorAvatarIV = Utils.findRequiredViewAsType(source, R.id.bottom_image_iv, "field 'creatorAvatarIV'", CircularImageView.class);
    target.contentTV = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'contentTV'", TextView.class);
    target.timeTV = Utils.findRequiredViewAsType(source, R.id.bottom_time_tv, "field 'timeTV'", TextView.class);
    target.creatorNameTv = Utils.findRequiredViewAsType(source, R.id.bottom_content_tv, "field 'creatorNameTv'", TextView.class);
    target.pubStatusTV = Utils.findRequiredViewAsType(source, R.id.status_iv, "field 'pubStatusTV'", TextView.class);
  }

  @Override
  public void unbind() {
    MyAppWallAdapter.HomeItemViewHolder target = this.target;
    // The target is nulled on the first call, so a repeated unbind throws rather than doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.screenShotIV = null;
    target.likeLL = null;
    target.likeIconIV = null;
    target.likeCountTV = null;
    target.appIconIV = null;
    target.appNameTV = null;
    target.creatorAvatarIV = null;
    target.contentTV = null;
    target.timeTV = null;
    target.creatorNameTv = null;
    target.pubStatusTV = null;
  }
}
