/*
 * Binds the extra views of a folded-replies comment row onto a ChildrenFoldedTrueItemViewHolder:
 * the expandable layout, three circular avatar images, the nickname text and the date-and-count
 * text. The superclass constructor runs first and binds the shared comment fields. Each lookup
 * here is required, so a layout that lacks any of these ids fails at construction. unbind clears
 * only these six fields and leaves the shared ones to the superclass unbind.
 */
package com.renmerel.appso.module.comment.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.renmerel.appso.R;

public class CommentItemAdapter$ChildrenFoldedTrueItemViewHolder_ViewBinding extends CommentItemAdapter$CommentItemViewHolder_ViewBinding {
  private CommentItemAdapter.ChildrenFoldedTrueItemViewHolder target;

  public CommentItemAdapter$ChildrenFoldedTrueItemViewHolder_ViewBinding(CommentItemAdapter.ChildrenFoldedTrueItemViewHolder target,
      View source) {
    // The shared fields are bound before these, so a missing shared view fails before any of the
    // lookups below.
    super(target, source);
    this.target = target;

    target.expandableLL = Utils.findRequiredViewAsType(source, R.id.expandable_layout, "field 'expandableLL'", LinearLayout.class);
    target.avatarIV1 = Utils.findRequiredViewAsType(source, R.id.avatar_iv_1, "field 'avatarIV1'", CircularImageView.class);
    target.avatarIV2 = Utils.findRequiredViewAsType(source, R.id.avatar_iv_2, "field 'avatarIV2'", CircularImageView.class);
    target.avatarIV3 = Utils.findRequiredViewAsType(source, R.id.avatar_iv_3, "field 'avatarIV3'", CircularImageView.class);
    target.nicknamesTV = Utils.findRequiredViewAsType(source, R.id.child_comment_author_tv, "field 'nicknamesTV'", TextView.class);
    target.dateAndCountTV = Utils.findRequiredViewAsType(source, R.id.child_comment_date_and_count, "field 'dateAndCountTV'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentItemAdapter.ChildrenFoldedTrueItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is nulled before the fields are cleared, so a repeated unbind is caught by the
    // check above.
    this.target = null;

    target.expandableLL = null;
    target.avatarIV1 = null;
    target.avatarIV2 = null;
    target.avatarIV3 = null;
    target.nicknamesTV = null;
    target.dateAndCountTV = null;

    // Clears the shared comment fields and the superclass's own reference to the holder.
    super.unbind();
  }
}
