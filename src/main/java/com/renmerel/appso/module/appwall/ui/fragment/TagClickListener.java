/*
 * Click listener shared by the five filter tags; a click on any of them passes the clicked view
 * and all five tags to AppWallListFragment.onTagSelected, which clears every selection, selects
 * the clicked tag and reloads.
 */
package com.renmerel.appso.module.appwall.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.renmerel.appso.module.appwall.ui.widget.TagTextView;

final class TagClickListener implements View.OnClickListener {

  private final AppWallListFragment fragment;
  private final SwipeRefreshLayout refreshLayout;
  private final TagTextView latestTag;
  private final TagTextView societyTag;
  private final TagTextView gameTag;
  private final TagTextView toolTag;
  private final TagTextView photoTag;

  TagClickListener(AppWallListFragment fragment, SwipeRefreshLayout refreshLayout,
      TagTextView latestTag,
      TagTextView societyTag, TagTextView gameTag, TagTextView toolTag, TagTextView photoTag) {
    this.fragment = fragment;
    this.refreshLayout = refreshLayout;
    this.latestTag = latestTag;
    this.societyTag = societyTag;
    this.gameTag = gameTag;
    this.toolTag = toolTag;
    this.photoTag = photoTag;
  }

  @Override
  public void onClick(View view) {
    // The refresh layout is passed so the fragment can ignore clicks while a refresh is running.
    fragment.onTagSelected(refreshLayout, latestTag, societyTag, gameTag, toolTag, photoTag, view);
  }
}
