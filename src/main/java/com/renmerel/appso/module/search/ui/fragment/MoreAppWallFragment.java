/*
 * Paged list of app-wall search results for the query given in the "key_query" argument. refresh
 * asks SearchApi for page 0 with a min of 4 and, on the main thread, replaces every item.
 * startLoadingMore asks for the next page the same way, showing a footer row while the request
 * runs and then appending the results. items is shared with the SearchResultAdapter created in
 * setupViews, so requests must start after that.
 */
package com.renmerel.appso.module.search.ui.fragment;

import android.os.Bundle;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.renmerel.appso.fragment.BaseRefreshAndLoadMoreFragment;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.model.SearchResultItem;
import com.renmerel.appso.module.search.api.SearchApi;
import com.renmerel.appso.module.search.api.impl.SearchPresenter;
import com.renmerel.appso.module.search.ui.adapter.SearchResultAdapter;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MoreAppWallFragment extends BaseRefreshAndLoadMoreFragment<SearchResultItem> {

  private SearchResultItem footerItem;

  private String query = "";
  private int page = 0;
  private SearchApi searchService;

  @Override
  protected void initFields() {
    super.initFields();
    footerItem = new SearchResultItem();
    footerItem.setFooter(true);
    searchService = new SearchPresenter();
    Bundle bundle = getArguments();
    if (bundle != null) {
      // getString returns null when the key is missing, so query then becomes null rather than "".
      query = bundle.getString("key_query");
    }
  }

  private SearchResultAdapter adapter;

  @Override
  protected void setupViews() {
    super.setupViews();
    adapter = new SearchResultAdapter(getActivity(), items);
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void showRefreshing() {
    super.showRefreshing();
    // Showing the spinner also starts the request.
    refresh();
  }

  @Override
  protected void refresh() {
    super.refresh();
    Map<String, Object> params = new HashMap<>();
    params.put("query", query);
    // Always page 0; page itself is reset only when this call succeeds, so after a failed refresh
    // load-more continues from the old page.
    params.put("page", 0);
    params.put("min", 4);
    searchService.searchWithParams(params).toList().subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
          items.clear();
          page = 0;
          items.addAll(result);
          adapter.notifyDataSetChanged();
          hideRefreshing();
        }, throwable -> {
          hideRefreshing();
          AppLog.logError("MoreAppWallFragment", throwable.getMessage(), throwable);
          Toast.makeText(getActivity(), R.string.search_error, Toast.LENGTH_SHORT).show();
        });
  }

  @Override
  protected void startLoadingMore() {
    super.startLoadingMore();
    Map<String, Object> params = new HashMap<>();
    params.put("query", query);
    // Incremented before the request: after a refresh, page 0 becomes 1 and page 1 is requested.
    page++;
    params.put("page", page);
    params.put("min", 4);
    // The footer row shows while the page loads; both callbacks remove it only if it is still the
    // last item.
    items.add(footerItem);
    adapter.notifyItemInserted(items.size() - 1);
    searchService.searchWithParams(params).toList().subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
          if (items.get(items.size() - 1).isFooter()) {
            items.remove(items.size() - 1);
          }
          items.addAll(result);
          adapter.notifyDataSetChanged();
          stopLoadingMore();
        }, throwable -> {
          // On error, stopLoadingMore runs before the footer is removed; on success it runs after.
          // The failed page is asked for again by the next load-more.
          page--;
          stopLoadingMore();
          if (items.get(items.size() - 1).isFooter()) {
            items.remove(items.size() - 1);
            adapter.notifyDataSetChanged();
          }
          AppLog.logError("MoreAppWallFragment", throwable.getMessage(), throwable);
          Toast.makeText(getActivity(), R.string.search_error, Toast.LENGTH_SHORT).show();
        });
  }
}
