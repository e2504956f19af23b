/*
 * Shows a two-column grid of columns loaded page by page, with a disk-cached first page shown
 * until the network answers. onCreateView builds the data, creates the presenter, which hands back
 * the loader through onResult, and wires the views, then loadCache shows the cache and requests
 * the first page. Results return through showColumns or onLoadFailed, which replace or append
 * items, keep a footer placeholder at the end while a next page exists, and update nextUrl and
 * hasMore. The scroll listener calls loadMore near the end, with loadingMore blocking overlapping
 * page requests. A StringValue event carrying this class name scrolls to the top.
 */
package com.renmerel.appso.module.column.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.renmerel.appso.R;
import com.renmerel.appso.event.StringValue;
import com.renmerel.appso.model.Column;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.module.column.contract.ColumnListLoader;
import com.renmerel.appso.module.column.contract.ColumnListView;
import com.renmerel.appso.module.column.contract.impl.ColumnListPresenter;
import com.renmerel.appso.module.column.ui.adapter.ColumnAdapter;
import com.renmerel.appso.module.search.ui.activity.SearchActivity;
import com.renmerel.appso.module.analytics.AnalyticsTracker;
import com.renmerel.appso.module.tracking.ActivityTracker;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.DiskCache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class ColumnFragment extends Fragment implements ColumnListView {

  private ImageView searchIcon;
  private RecyclerView recyclerView;
  private ColumnAdapter adapter;
  private List<Column> columns;
  private SwipeRefreshLayout refreshLayout;

  private ApiService apiService;
  /**
   * Relative path of the first page; it also serves as the disk cache key.
   */
  private String url;
  /**
   * Path of the next page taken from the last response's meta; empty means there are no more
   * pages.
   */
  private String nextUrl;
  private DiskCache cacheManager;
  /**
   * One shared Column flagged as footer, kept as the last item only while a next page exists.
   */
  private Column footerItem;
  /**
   * Set only through onResult.
   */
  private ColumnListLoader loader;

  private final String TAG = "ColumnFragment";

  /**
   * True from loadMore until that page succeeds or fails, so scrolling cannot start a second
   * next-page request.
   */
  private boolean loadingMore = false;
  /**
   * Cleared when a response has no next link and set again only by requestFirstPage.
   */
  private boolean hasMore = true;

  /**
   * An empty value ends paging, but a non-empty one never sets hasMore back to true.
   */
  private void updateNextUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      hasMore = false;
    }

    nextUrl = url;
  }

  /**
   * Falls back to the first-page path when given an empty value and strips one leading slash, so
   * "/api/v5/x?page=2" becomes the prefix plus "api/v5/x?page=2" with no doubled slash.
   */
  private String buildUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      url = this.url;
    }

    String prefix = "https://sso.portal.example/";
    if (url.startsWith("/")) {
      url = url.replaceFirst("/", "");
    }

    return prefix + url;
  }

  private void loadCache() {
    // Posted so the spinner is turned on after the view is laid out.
    recyclerView.post(new Runnable() {
      @Override public void run() {
        refreshLayout.setRefreshing(true);
      }
    });

    // The generic type is captured so the cache can be read back as a list of Column.
    Type type = new TypeToken<Collection<Column>>() {
    }.getType();

    // A cached list replaces the items before the network request; without one the list stays
    // empty until the response arrives.
    List<Column> cache = cacheManager.readCache(this.url, type);
    if (cache != null) {
      this.columns.clear();
      this.columns.addAll(cache);
      adapter.notifyDataSetChanged();
    }

    requestFirstPage();
  }

  private void initData() {
    apiService = NetworkClient.createService(ApiService.class);
    columns = new ArrayList<>();
    cacheManager = DiskCache.getInstance();
    url = "api/v5/media/article/column/?platform=android";
    footerItem = new Column();
    footerItem.setFooter(true);
  }

  private void requestFirstPage() {
    // Resetting here lets paging resume after a pull-to-refresh even if the earlier list had
    // reached its end.
    hasMore = true;
    Call<ListResponse<Column>> call = apiService.getColumns(buildUrl(url));
    loader.loadColumns(call, getActivity(), true);
  }

  private void stopRefresh() {
    // Posted, so it runs after earlier posts such as the one in loadCache that turns the spinner
    // on.
    refreshLayout.post(new Runnable() {
      @Override public void run() {
        if (refreshLayout.isRefreshing()) {
          refreshLayout.setRefreshing(false);
        }
      }
    });
  }

  private void loadMore() {
    // With no next path this returns without setting loadingMore.
    if (TextUtils.isEmpty(nextUrl)) {
      return;
    }
    loadingMore = true;
    Call<ListResponse<Column>> call = apiService.getColumns(buildUrl(nextUrl));
    loader.loadColumns(call, getActivity(), false);
  }

  private void resetLoading() {
    loadingMore = false;
  }

  /**
   * A failed first page only stops the spinner and keeps what is shown; a failed later page drops
   * the footer and clears loadingMore, so the next downward scroll tries again.
   */
  @Override public void onLoadFailed(int message, boolean isFirstPage) {
    if (isFirstPage) {
      stopRefresh();
    } else {
      if (columns.get(columns.size() - 1).isFooter()) {
        columns.remove(columns.size() - 1);
        adapter.notifyDataSetChanged();
      }

      resetLoading();
    }
  }

  /**
   * The first page replaces the list; later pages drop the footer, append, and add it back if more
   * remain. For example, 10 items plus footer: the footer is removed at position 10, 10 new items
   * and a new footer follow, and notifyItemRangeInserted(10, 11) is sent.
   */
  @Override public void showColumns(ListResponse<Column> response, boolean isFirstPage) {
    if (isFirstPage) {
      this.columns.clear();
      columns.addAll(response.getData());
      if (!TextUtils.isEmpty(response.getMeta().getNext())) {
        columns.add(footerItem);
      }
      adapter.notifyDataSetChanged();
      stopRefresh();

      // The response data, not the list, is cached, so the footer never lands in the cache.
      cacheManager.writeCache(url, response.getData());
    } else {
      if (columns.get(columns.size() - 1).isFooter()) {
        columns.remove(columns.size() - 1);
        adapter.notifyItemRemoved(columns.size());
      }
      int startPosition = columns.size();
      columns.addAll(response.getData());
      if (!TextUtils.isEmpty(response.getMeta().getNext())) {
        columns.add(footerItem);
      }
      int endPosition = columns.size();
      adapter.notifyItemRangeInserted(startPosition, endPosition - startPosition);
      resetLoading();
    }

    // Runs for both kinds of page, so nextUrl and hasMore always follow the latest response.
    updateNextUrl(response.getMeta().getNext());
  }

  @Override public void onResult(ColumnListLoader loader) {
    this.loader = loader;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with the unregister in onDestroy.
    EventBus.getDefault().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // Must run before the adapter is built, since the adapter gets this columns list.
    initData();

    // loader is assigned only through onResult, and it must be set before loadCache issues the
    // first request.
    new ColumnListPresenter(this);

    View view = inflater.inflate(R.layout.fragment_column, container, false);
    searchIcon = (ImageView) view.findViewById(R.id.search_image_iv);
    searchIcon.requestFocus();
    searchIcon.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        startActivity(new Intent(getActivity(), SearchActivity.class));
        getActivity().overridePendingTransition(R.anim.up_in, R.anim.empty);
      }
    });

    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
    refreshLayout.setColorSchemeResources(R.color.colorPrimary);
    refreshLayout.setOnRefreshListener(() -> ColumnFragment.this.requestFirstPage());

    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    adapter = new ColumnAdapter(getActivity(), columns);
    recyclerView.setAdapter(adapter);
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      // In the two-span grid, view type 1 fills a whole row and every other type takes half.
      @Override public int getSpanSize(int position) {
        // items of view type 1 take the whole row
        return adapter.getItemViewType(position) == 1 ? 2 : 1;
      }
    });
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward scrolls never trigger paging.
        if (dy < 0) {
          return;
        }

        // request the next page once the end of the list is reached
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
        int visibleItemCount = layoutManager.findLastVisibleItemPosition();
        // The last item is visible when the count is at most the last visible position plus one;
        // with 21 items and position 20 visible, 21 <= 21 starts loadMore.
        if (!loadingMore && hasMore && totalItemCount <= visibleItemCount + 1) {
          loadMore();
        }
      }
    });

    // Needs the adapter, refresh layout and loader set above, since it uses all three.
    loadCache();

    return view;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Reacts only when the event value equals this class's name; if the first visible row is past
   * position 12 it jumps to 12 first, so the smooth scroll to the top stays short.
   */
  @Subscribe public void onEvent(StringValue event) {
    if (TextUtils.equals(event.value, getClass().getName())) {
      if (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) > 12) {
        recyclerView.scrollToPosition(12);
      }

      recyclerView.smoothScrollToPosition(0);
    }
  }

  /**
   * Hiding the page reports its end and sends a screen view; showing it reports its start.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (!isVisibleToUser) {
      ActivityTracker.getInstance().onPageEnd("ColumnChannel");

      AnalyticsTracker.getInstance().setScreenName("ColumnChannel").sendScreenView();
    } else {
      ActivityTracker.getInstance().onPageStart("ColumnChannel");
    }
  }
}
