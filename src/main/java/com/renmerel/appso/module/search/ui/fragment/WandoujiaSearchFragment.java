/*
 * App search list on top of BaseSearchFragment, backed by WandoujiaApi. onQueryChanged acts only
 * on events with code 0: empty text shows a single query-null placeholder row, and other text
 * starts a fresh search once READ_PHONE_STATE is granted. Load-more appends a footer row and asks
 * for more starting at the current result count. loadSearchResults enqueues the call and on
 * success maps each app to a SearchAppResultItem with its getPx256 icon, HTML-stripped title and
 * package name. It then either replaces the list, using emptyItem when nothing came back, or
 * appends and turns off hasMore on an empty page.
 */
package com.renmerel.appso.module.search.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;

import com.renmerel.appso.model.SearchAppResultItem;
import com.renmerel.appso.model.WandoujiaApp;
import com.renmerel.appso.model.WandoujiaAppSearchResponse;
import com.renmerel.appso.event.IntStringPair;
import com.renmerel.appso.module.search.ui.adapter.SearchAppResultAdapter;
import com.renmerel.appso.network.AppsoCallback;
import com.renmerel.appso.network.WandoujiaApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class WandoujiaSearchFragment extends BaseSearchFragment {
  private SearchAppResultAdapter adapter;
  private List<SearchAppResultItem> results;
  protected SearchAppResultItem footerItem;
  protected SearchAppResultItem emptyItem;
  protected SearchAppResultItem queryNullItem;
  private WandoujiaApi searchService;

  @Override
  protected void onQueryChanged(IntStringPair intStringPair) {
    super.onQueryChanged(intStringPair);
    if (intStringPair.code != 0) {
      return;
    }
    if (TextUtils.isEmpty(intStringPair.message)) {
      results.clear();
      results.add(queryNullItem);
      adapter.notifyDataSetChanged();
    } else {
      if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
          != PackageManager.PERMISSION_GRANTED) {
        // Without the permission it asks for it and returns before query is stored, so the same
        // text is handled again on the next event.
        ActivityCompat.requestPermissions(getActivity(),
            new String[] { Manifest.permission.READ_PHONE_STATE }, 0);
        return;
      }
      refreshLayout.setRefreshing(true);
      loadSearchResults(searchService.searchApps(intStringPair.message, 0), false);
    }
    // Stored after empty text too, so a repeated empty event is skipped by the base equality
    // check.
    query = intStringPair.message;
  }

  @Override
  protected void initData() {
    super.initData();
    results = new ArrayList<>();
    searchService = WandoujiaApi.getInstance();
    footerItem = new SearchAppResultItem();
    footerItem.setFooter(true);
    emptyItem = new SearchAppResultItem();
    emptyItem.setEmptyView(true);
    queryNullItem = new SearchAppResultItem();
    queryNullItem.setQueryKeywordNull(true);
    // The list starts with the query-null row, so the adapter has something to show before any
    // search.
    results.add(queryNullItem);
  }

  @Override
  protected void initAdapter() {
    super.initAdapter();
    adapter = new SearchAppResultAdapter(getActivity(), results);
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void onLoadMore() {
    super.onLoadMore();
    results.add(footerItem);
    adapter.notifyItemInserted(results.size() - 1);
    // Size minus the footer counts the rows already shown: 10 apps plus the footer make size 11,
    // so 10 is passed.
    loadSearchResults(searchService.searchApps(query, results.size() - 1), true);
  }

  @Override
  protected void finishLoadMore() {
    super.finishLoadMore();
  }

  private void loadSearchResults(Call<WandoujiaAppSearchResponse> call, final boolean loadMore) {
    call.enqueue(new AppsoCallback<WandoujiaAppSearchResponse>(getActivity()) {
      @Override
      public void onError(int code) {
        super.onError(code);
        if (loadMore) {
          if (results.get(results.size() - 1).isFooter()) {
            results.remove(results.size() - 1);
            adapter.notifyDataSetChanged();
          }
          finishLoadMore();
        } else {
          stopRefreshing();
        }
      }

      @Override
      public void onSuccess(WandoujiaAppSearchResponse response) {
        List<SearchAppResultItem> temp = new ArrayList<>();
        for (WandoujiaApp source : response.getAppList()) {
          SearchAppResultItem item = new SearchAppResultItem();
          item.setUrl(source.getIcons().getPx256());
          item.setTitle(Html.fromHtml(source.getTitle()).toString());
          item.setPackageName(source.getPackageName());
          temp.add(item);
        }
        if (!loadMore) {
          // A fresh search reopens paging closed by an earlier empty page.
          if (!hasMore) {
            hasMore = true;
          }
          results.clear();
          if (temp.size() == 0) {
            // emptyItem keeps the list at one row, below the 5 items the scroll listener needs, so
            // no load-more follows.
            temp.add(emptyItem);
          }
          results.addAll(temp);
          adapter.notifyDataSetChanged();
        } else {
          if (results.get(results.size() - 1).isFooter()) {
            results.remove(results.size() - 1);
            // After the remove, size equals the footer's old index: a footer at 10 of 11 rows
            // gives notifyItemRemoved(10).
            adapter.notifyItemRemoved(results.size());
          }
          if (temp.size() == 0) {
            hasMore = false;
          }
          int oldSize = results.size();
          results.addAll(temp);
          int newSize = results.size();
          // Only the new rows are announced: 10 old plus 10 new notifies 10 items from position
          // 10.
          adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
          finishLoadMore();
        }
        stopRefreshing();
      }
    });
  }
}
