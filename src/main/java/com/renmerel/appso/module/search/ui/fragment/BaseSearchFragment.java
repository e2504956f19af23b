/*
 * Base for the search list fragments. onCreateView runs the subclass hooks in a fixed order:
 * initData before the parent builds the view, initAdapter after the RecyclerView gets its layout
 * manager, and onListReady last. New query text comes through the EventBus subscriber, which calls
 * onQueryChanged only when the text differs from query. Scrolling to the end calls onLoadMore,
 * gated by isLoadingMore and hasMore, so subclasses must call finishLoadMore when a page ends or
 * no further page is ever asked for.
 */
package com.renmerel.appso.module.search.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.renmerel.appso.R;
import com.renmerel.appso.event.IntStringPair;
import com.renmerel.appso.event.ListTouchedEvent;
import com.renmerel.appso.fragment.BaseQuickScrollToTopFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class
    BaseSearchFragment extends BaseQuickScrollToTopFragment {

  @BindView(R.id.swipe_refresh_layout) public SwipeRefreshLayout refreshLayout;
  /**
   * Set by onLoadMore and cleared by finishLoadMore; while it is true the scroll listener asks for
   * no page.
   */
  private boolean isLoadingMore = false;
  protected boolean hasMore = true;

  protected String query = "";

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_search, container, false);
  }

  protected void onQueryChanged(IntStringPair event) {
  }

  protected void initData() {
  }

  protected void initAdapter() {
  }

  protected void onListReady() {
  }

  /**
   * A fresh search reopens paging that an empty page had closed.
   */
  protected void onRefresh() {
    hasMore = true;
  }

  protected void stopRefreshing() {
    if (refreshLayout.isRefreshing()) {
      refreshLayout.setRefreshing(false);
    }
  }

  protected void onLoadMore() {
    isLoadingMore = true;
  }

  protected void finishLoadMore() {
    isLoadingMore = false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    initData();
    View view = super.onCreateView(inflater, container, savedInstanceState);
    refreshLayout.setColorSchemeResources(R.color.colorPrimary);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // post only when the previous touch was more than 500 ms ago
        if (System.currentTimeMillis() - lastTouchTime > 500) {
          EventBus.getDefault().post(new ListTouchedEvent());
        }
        // Updated on every touch, even suppressed ones, so during a drag the close stream of move
        // events posts only once.
        lastTouchTime = System.currentTimeMillis();
        return false;
      }
    });
    initAdapter();
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
        BaseSearchFragment.this.onRefresh();
      }
    });
    refreshLayout.setEnabled(false);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrolled(RecyclerView rv, int dx, int dy) {
        // dy of 0 counts because RecyclerView calls onScrolled with zeros after a layout, so the
        // end check also runs then.
        if (dy >= 0) {
          if(refreshLayout.isRefreshing()) {
            return;
          }
          LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
          int totalItemCount = rv.getLayoutManager().getItemCount();
          int lastItem = layoutManager.findLastVisibleItemPosition();
          // Needs at least 5 items with the last one visible: with 20 items, last visible 19 gives
          // 20 > 20, which is false, so it loads; last visible 18 returns.
          if (isLoadingMore || !hasMore || totalItemCount < 5 || totalItemCount > lastItem + 1) {
            return;
          }

          onLoadMore();
        }
      }
    });
    onListReady();

    return view;
  }

  private long lastTouchTime = 0;

  @Subscribe
  public void onEvent(IntStringPair event) {
    // query starts as "", so an event with empty text is ignored until other text has been stored.
    if (TextUtils.equals(event.message, query)) {
      return;
    }
    onQueryChanged(event);
  }
}
