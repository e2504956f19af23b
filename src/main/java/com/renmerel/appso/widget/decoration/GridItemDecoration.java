/*
 * Adds bottomSpacing below every RecyclerView item, but only when the list uses a
 * GridLayoutManager. Other layout managers get no extra offset.
 */
package com.renmerel.appso.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
  private final String tag = "ItemDecoration";
  private int bottomSpacing;

  public GridItemDecoration(int bottomSpacing) {
    this.bottomSpacing = bottomSpacing;
  }

  @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // The other sides of outRect are left untouched.
    if ( parent.getLayoutManager() instanceof GridLayoutManager ) {
      outRect.bottom = bottomSpacing;
    }
  }
}
