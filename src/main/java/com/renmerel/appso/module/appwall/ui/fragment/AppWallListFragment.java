/*
 * Shows the list of app wall collections with a tag filter, a disk cache, pull-to-refresh and
 * infinite scrolling. onCreate restores the selected tag and registers for vote events.
 * onCreateView then sets up data and views and shows the cached unfiltered list before requesting
 * the first page. The loading and hasMore flags decide when the scroll listener may fetch the next
 * page. Each response replaces or extends the collections list, adds a footer when a next link
 * exists, binds votes and stores the next URL. A tag click clears the list and reloads the first
 * page with that tag, and a vote event updates a collection's recommended wall in place.
 */
package com.renmerel.appso.module.appwall.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.renmerel.appso.R;
import com.renmerel.appso.event.AppWallVoteEvent;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.module.appwall.ui.adapter.AppWallCollectionAdapter;
import com.renmerel.appso.module.appwall.ui.widget.TagTextView;
import com.renmerel.appso.module.search.ui.activity.SearchActivity;
import com.renmerel.appso.module.analytics.AnalyticsTracker;
import com.renmerel.appso.module.tracking.ActivityTracker;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.AppsoCallback;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.AppWallVoteHelper;
import com.renmerel.appso.util.DensityUtils;
import com.renmerel.appso.util.DiskCache;
import com.renmerel.appso.util.TagSelectionHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class AppWallListFragment extends Fragment {

  /**
   * Bundle key under which the selected tag survives recreation.
   */
  private static final String APP_WALL_TAG = "APP_WALL_TAG";
  private final String TAG = "AppWallListFragment";
  private DiskCache cacheManager;

  private String apiUrl;
  private List<AppWallCollection> collections;
  private AppWallCollectionAdapter adapter;
  private ApiService apiService;
  /**
   * True from loadMore until its response arrives; it blocks further load-more calls and tag
   * switches.
   */
  private boolean loading = false;
  /**
   * Set to false once a response has no next link, and set back to true by each successful
   * refresh.
   */
  private boolean hasMore = true;
  private String nextUrl;
  private RecyclerView recyclerView;
  private SwipeRefreshLayout swipeRefreshLayout;
  private AppWallCollection footerCollection;
  /**
   * Null means no tag filter, which is the state the latest tag stands for.
   */
  private String selectedTag = null;

  /**
   * Stores the next URL even when it is empty; hasMore then turns false, so the scroll listener
   * never passes that empty URL to loadMore.
   */
  private void updateNextUrl(String next) {
    if (TextUtils.isEmpty(next)) {
      hasMore = false;
    }
    this.nextUrl = next;
  }

  /**
   * Applies a collections response; isRefresh selects between replacing the whole list and
   * appending a page.
   */
  private void loadCollections(Call<ListResponse<AppWallCollection>> call,
      final boolean isRefresh) {
    call.enqueue(new AppsoCallback<ListResponse<AppWallCollection>>(getActivity()) {
      @Override
      public void onError(int errorCode) {
        super.onError(errorCode);
        if (isRefresh) {
          stopRefreshing();
        } else {
          // On a failed load-more the trailing footer is removed so the loading row goes away, and
          // the empty check keeps this safe on an empty list.
          if (!collections.isEmpty() && collections.get(collections.size() - 1).isFooter()) {
            collections.remove(collections.size() - 1);
            adapter.notifyDataSetChanged();
          }
          finishLoading();
        }
      }

      @Override
      public void onSuccess(ListResponse<AppWallCollection> response) {
        super.onSuccess(response);
        if (isRefresh) {
          // The removal is reported with the old size before the new rows are inserted, so the
          // adapter sees two consistent range changes.
          int previousSize = collections.size();
          collections.clear();
          adapter.notifyItemRangeRemoved(0, previousSize);
          collections.addAll(response.getData());
          if (!TextUtils.isEmpty(response.getMeta().getNext())) {
            collections.add(footerCollection);
          }
          adapter.notifyItemRangeInserted(0, collections.size());
          stopRefreshing();
          // The cache key is apiUrl without the tag, so only the unfiltered list is written to it.
          if (null == selectedTag) {
            cacheManager.writeCache(apiUrl, response.getData());
          }
          // The updateNextUrl call below may set this back to false if the first page has no next
          // link.
          hasMore = true;
        } else {
          // The footer's removal is reported, then the new rows are inserted after the old ones.
          // With 10 items plus footer, a page of 10 with a next link gives 10 and 11.
          int insertStart = collections.size();
          if (insertStart > 0 && collections.get(collections.size() - 1).isFooter()) {
            collections.remove(collections.size() - 1);
            insertStart--;
            adapter.notifyItemRemoved(insertStart);
          }
          collections.addAll(response.getData());
          if (!TextUtils.isEmpty(response.getMeta().getNext())) {
            collections.add(footerCollection);
          }
          int currentSize = collections.size();
          finishLoading();
          adapter.notifyItemRangeInserted(insertStart, currentSize - insertStart);
        }
        // The adapter itself acts as the vote callback for this page's collections.
        AppWallVoteHelper.bindVotes(getActivity(), apiService, response.getData(), adapter);
        updateNextUrl(response.getMeta().getNext());
      }
    });
  }

  /**
   * Uses apiUrl when the given URL is empty, and strips a single leading slash so the joined
   * address has exactly one slash; for example, "/api/v5/x?page=2" becomes the base address
   * followed by "api/v5/x?page=2".
   */
  private String toFullUrl(String maybePartialUrl) {
    String fullUrl = TextUtils.isEmpty(maybePartialUrl) ? apiUrl : maybePartialUrl;
    return "https://api.example/" + (fullUrl.startsWith("/") ? fullUrl.replaceFirst("/", "")
        : fullUrl);
  }

  /**
   * Runs on every onCreateView, so each new view starts with a fresh empty list, a new service and
   * a new footer item.
   */
  private void initData() {
    apiService = NetworkClient.createService(ApiService.class);
    collections = new ArrayList<>();
    cacheManager = DiskCache.getInstance();
    apiUrl = "api/v5/appso/collection/?platform=android";
    footerCollection = new AppWallCollection();
    footerCollection.setFooter(true);
  }

  private void initViews(View view) {
    TagTextView latestTag = (TagTextView) view.findViewById(R.id.latest_tag_tv);
    TagTextView societyTag = (TagTextView) view.findViewById(R.id.society_tag_tv);
    TagTextView gameTag = (TagTextView) view.findViewById(R.id.game_tag_tv);
    TagTextView toolTag = (TagTextView) view.findViewById(R.id.tool_tag_tv);
    TagTextView photoTag = (TagTextView) view.findViewById(R.id.photo_tag_tv);

    String societyTagString = getString(R.string.appwall_query_tag_society);
    String gameTagString = getString(R.string.appwall_query_tag_game);
    String toolTagString = getString(R.string.appwall_query_tag_tools);
    String photoTagString = getString(R.string.appwall_query_tag_phote);

    // The restored tag is compared with the localized tag strings, and a null or unmatched tag
    // marks the latest tag as selected.
    if (TextUtils.equals(selectedTag, societyTagString)) {
      societyTag.setTagSelected(true);
    } else if (TextUtils.equals(selectedTag, gameTagString)) {
      gameTag.setTagSelected(true);
    } else if (TextUtils.equals(selectedTag, toolTagString)) {
      toolTag.setTagSelected(true);
    } else if (TextUtils.equals(selectedTag, photoTagString)) {
      photoTag.setTagSelected(true);
    } else {
      latestTag.setTagSelected(true);
    }

    // 兼任 swipe refresh layout 和 tagListener
    final SwipeRefreshLayout refreshLayout =
        (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

    // The same listener serves all five tags and forwards each click to onTagSelected.
    TagSelectionHelper.bindTagClicks(
        new TagClickListener(this, refreshLayout, latestTag, societyTag, gameTag, toolTag, photoTag),
        latestTag, societyTag, gameTag, toolTag, photoTag);

    // leave room for the sticky tag bar above the first item
    final int stickyToolHeight = this.getResources().getDimensionPixelSize(R.dimen.appwall_sticky_tool_height);
    // Gives only the first adapter position a top inset equal to the sticky tag bar's height, and
    // all other rows none.
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        if (parent.getChildAdapterPosition(view) == 0) {
          outRect.top = stickyToolHeight;
        }
      }
    });

    // The refresh spinner starts at the bottom of the sticky bar and comes to rest 20dp below it.
    refreshLayout
        .setProgressViewOffset(true, stickyToolHeight, DensityUtils.dpToPx(getContext(), 20.0F) + stickyToolHeight);

    final View tagDivider = view.findViewById(R.id.tag_divider);
    tagDivider.setVisibility(View.GONE);

    CoordinatorLayout.LayoutParams coLp =
        (CoordinatorLayout.LayoutParams) view.findViewById(R.id.app_bar).getLayoutParams();
    // The app bar behavior toggles the tag divider during nested scrolls.
    coLp.setBehavior(new AppBarLayout.Behavior() {

      // A negative unconsumed dy is downward scroll left over after the list stopped scrolling, so
      // the divider is hidden again.
      @Override
      public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, abl, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        if (dyUnconsumed < 0) {
          tagDivider.setVisibility(View.GONE);
        }
      }

      // After super runs, scrollArray[1] holds what the app bar consumed; an upward scroll that
      // the bar could not fully absorb shows the divider.
      @Override
      public void onNestedPreScroll(CoordinatorLayout layout, AppBarLayout child, View view, int dx, int dy, int[] scrollArray, int type) {
        super.onNestedPreScroll(layout, child, view, dx, dy, scrollArray, type);
        if (dy > 0
            && dy > scrollArray[1]) {
          tagDivider.setVisibility(View.VISIBLE);
        }
      }
    });

  }

  private void initAdapter() {
    adapter = new AppWallCollectionAdapter(getActivity(), collections, 0);
    recyclerView.setAdapter(adapter);
  }

  /**
   * The cache is read under apiUrl, which holds only unfiltered results, and a network refresh
   * always follows, with or without a cache hit.
   */
  private void restoreFromCache() {
    Type type = new TypeToken<Collection<AppWallCollection>>() {
    }.getType();
    List<AppWallCollection> cache = cacheManager.readCache(apiUrl, type);
    if (null != cache) {
      collections.clear();
      collections.addAll(cache);
      adapter.notifyDataSetChanged();
    }
    requestFirstPage();
  }

  /**
   * The tag is appended to apiUrl as an extra query parameter exactly as stored.
   */
  private void requestFirstPage() {
    String url = apiUrl;
    if (null != selectedTag) {
      url += "&tag=" + selectedTag;
    }
    loadCollections(apiService.getCollectionsByUrl(toFullUrl(url)), true);
  }

  /**
   * Posted to the view's queue so the spinner is stopped after pending UI work, and only if it is
   * still running.
   */
  private void stopRefreshing() {
    swipeRefreshLayout.post(new Runnable() {
      @Override
      public void run() {
        if (swipeRefreshLayout.isRefreshing()) {
          swipeRefreshLayout.setRefreshing(false);
        }
      }
    });
  }

  /**
   * nextUrl is non-empty here, because the scroll listener calls this only while hasMore is true.
   */
  private void loadMore() {
    loading = true;
    loadCollections(apiService.getCollectionsByUrl(toFullUrl(nextUrl)), false);
  }

  private void finishLoading() {
    loading = false;
  }

  /**
   * Switches the filter to the clicked tag view, whose view tag supplies the query value; a tag
   * that is not a String clears the filter.
   */
  final void onTagSelected(final SwipeRefreshLayout refreshLayout, TagTextView latestTag,
      TagTextView societyTag, TagTextView gameTag, TagTextView toolTag, TagTextView photoTag,
      View view) {
    // Ignored while a page or a refresh is in flight, so two responses cannot write into the list
    // together.
    if (loading || refreshLayout.isRefreshing()) {
      return;
    }
    latestTag.setTagSelected(false);
    societyTag.setTagSelected(false);
    gameTag.setTagSelected(false);
    toolTag.setTagSelected(false);
    photoTag.setTagSelected(false);
    ((TagTextView) view).setTagSelected(true);
    Object selectedTagTag = view.getTag();
    selectedTag = selectedTagTag instanceof String ? (String) selectedTagTag : null;
    // Scrolling is stopped before the list is emptied, so the scroll listener does not react to
    // the removed rows.
    recyclerView.stopScroll();
    final int previousSize = collections.size();
    collections.clear();
    adapter.notifyItemRangeRemoved(0, previousSize);
    // Showing the spinner also blocks the scroll listener until stopRefreshing runs.
    refreshLayout.setRefreshing(true);
    requestFirstPage();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (null != savedInstanceState) {
      // The tag is restored before onCreateView, so the first request and initViews both use it.
      selectedTag = savedInstanceState.getString(APP_WALL_TAG, null);
    }
    org.greenrobot.eventbus.EventBus.getDefault().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    initData();
    View view = inflater.inflate(R.layout.fragment_app_wall, container, false);

    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
    swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
    // Pull-to-refresh reloads the first page with the current tag.
    swipeRefreshLayout.setOnRefreshListener(() -> requestFirstPage());

    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    initAdapter();

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only downward scrolls while no refresh is running can trigger paging.
        if (dy < 0) {
          return;
        }

        if (swipeRefreshLayout.isRefreshing()) {
          return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // This value is the adapter's total item count; with 21 items and last visible position
        // 20, 21 <= 21 triggers loadMore.
        int visibleItemCount = recyclerView.getLayoutManager().getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        if (!loading && hasMore && visibleItemCount <= (lastVisibleItem + 1)) {
          loadMore();
        }
      }

    });

    view.findViewById(R.id.search_iv).setOnClickListener(view1 -> {
      startActivity(new Intent(getActivity(), SearchActivity.class));
      getActivity().overridePendingTransition(R.anim.up_in, R.anim.empty);
    });

    // The cache must be restored after initAdapter, because it notifies the adapter.
    restoreFromCache();

    initViews(view);

    return view;
  }

  /**
   * Ignores events whose type is 0; otherwise the first collection whose recommended wall has the
   * event's id takes the new vote state and count.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(AppWallVoteEvent event) {
    if (event.type == 0) {
      return;
    }
    for (AppWallCollection collection : collections) {
      AppWall recommendedAppWall = collection.getRecommendedAppWall();
      if (null != recommendedAppWall && recommendedAppWall.getId() == event.appWallId) {
        recommendedAppWall.setVoted(event.voted);
        recommendedAppWall.setVoteCount(event.voteCount);
        adapter.notifyDataSetChanged();
        break;
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(APP_WALL_TAG, selectedTag);
  }

  /**
   * Unregisters the EventBus subscription taken in onCreate.
   */
  @Override
  public void onDestroy() {
    org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * When the page is hidden, its tracking ends and a screen view is sent; when it becomes visible,
   * tracking starts again.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (!isVisibleToUser) { // pause
      ActivityTracker.getInstance().onPageEnd("AppWallChannel");
      AnalyticsTracker.getInstance().setScreenName("AppWallChannel")
          .sendScreenView();
    } else { // start
      ActivityTracker.getInstance().onPageStart("AppWallChannel");
    }
  }
}
