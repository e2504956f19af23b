/*
 * Fills the view fields that every comment row shares by looking up each id in the inflated item
 * view. The root is kept as a plain View, and the rest are cast to their widget types. The two
 * folded-replies bindings extend this class and call it first, so it is the base of their chain.
 * content_controller_tv is the one optional lookup. It is left null when the layout has no such
 * view, and CommentItemAdapter.updateContentLayout checks for that null before it touches the
 * expand/collapse toggle. unbind ends the chain and calls no further unbind.
 */
package com.renmerel.appso.module.comment.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class CommentItemAdapter$CommentItemViewHolder_ViewBinding implements Unbinder {
  private CommentItemAdapter.CommentItemViewHolder target;

  public CommentItemAdapter$CommentItemViewHolder_ViewBinding(CommentItemAdapter.CommentItemViewHolder target, View source) {
    this.target = target;

    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.commentDescTV = Utils.findRequiredViewAsType(source, R.id.comment_type_desc_tv, "field 'commentDescTV'", TextView.class);
    target.avatarIV = Utils.findRequiredViewAsType(source, R.id.avatar_iv, "field 'avatarIV'", ImageView.class);
    target.avatarIconIV = Utils.findRequiredViewAsType(source, R.id.avatar_icon_iv, "field 'avatarIconIV'", ImageView.class);
    target.nicknameTV = Utils.findRequiredViewAsType(source, R.id.nickname_tv, "field 'nicknameTV'", TextView.class);
    target.contentTV = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'contentTV'", TextView.class);
    target.timeTV = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTV'", TextView.class);
    target.imgsRv = Utils.findRequiredViewAsType(source, R.id.imgs_rv, "field 'imgsRv'", RecyclerView.class);
    target.collapseImageBtn = Utils.findRequiredViewAsType(source, R.id.collapse_image_btn, "field 'collapseImageBtn'", LinearLayout.class);
    // Optional lookup: yields null instead of failing when the inflated layout lacks this id.
    target.contentControllerTv = Utils.findOptionalViewAsType(source, R.id.content_controller_tv, "field 'contentControllerTv'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentItemAdapter.CommentItemViewHolder target = this.target;
    // Guards against clearing twice, since target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.commentDescTV = null;
    target.avatarIV = null;
    target.avatarIconIV = null;
    target.nicknameTV = null;
    target.contentTV = null;
    target.timeTV = null;
    target.imgsRv = null;
    target.collapseImageBtn = null;
    target.contentControllerTv = null;
  }
}
