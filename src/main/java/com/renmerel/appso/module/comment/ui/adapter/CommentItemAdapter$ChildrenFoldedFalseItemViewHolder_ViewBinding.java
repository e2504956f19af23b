/*
 * Looks up the children_comments RecyclerView in an item view and stores it on a
 * ChildrenFoldedFalseItemViewHolder, after the parent binding has filled the fields shared by
 * every comment row; unbind clears that field, then hands off to the parent unbind.
 */
package com.renmerel.appso.module.comment.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class CommentItemAdapter$ChildrenFoldedFalseItemViewHolder_ViewBinding extends CommentItemAdapter$CommentItemViewHolder_ViewBinding {
  private CommentItemAdapter.ChildrenFoldedFalseItemViewHolder target;

  public CommentItemAdapter$ChildrenFoldedFalseItemViewHolder_ViewBinding(CommentItemAdapter.ChildrenFoldedFalseItemViewHolder target,
      View source) {
    super(target, source);
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.children_comments, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CommentItemAdapter.ChildrenFoldedFalseItemViewHolder target = this.target;
    // A second unbind fails here, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
