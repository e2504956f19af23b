/*
 * Paged list of article search results for the "key_query" argument, fetched through
 * SearchApi.searchArticles by page number. refresh loads page 0 and replaces every item on the
 * main thread; startLoadingMore shows a footer row, loads the next page and appends it. Both write
 * items, which the SearchResultAdapter from setupViews displays, so requests must start after
 * setupViews.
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MoreArticleFragment extends BaseRefreshAndLoadMoreFragment<SearchResultItem> {

  private SearchApi searchService;
  private SearchResultItem footerItem;
  private String query = "";
  private int page = 0;

  @Override
  protected void initFields() {
    super.initFields();
    footerItem = new SearchResultItem();
    footerItem.setFooter(true);
    searchService = new SearchPresenter();
    Bundle bundle = getArguments();
    if (bundle != null) {
      // A missing key makes getString return null, replacing the default "".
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
    refresh();
  }

  @Override
  protected void refresh() {
    super.refresh();
    searchService.searchArticles(query, 0).toList().subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
          items.clear();
          // page returns to 0 only on success; after a failed refresh, load-more continues from
          // the old page.
          page = 0;
          items.addAll(result);
          adapter.notifyDataSetChanged();
          hideRefreshing();
        }, throwable -> {
          hideRefreshing();
          AppLog.logError("MoreArticleFragment", throwable.getMessage(), throwable);
          Toast.makeText(getActivity(), R.string.search_error, Toast.LENGTH_SHORT).show();
        });
  }

  @Override
  protected void startLoadingMore() {
    super.startLoadingMore();
    // The footer row shows while the page loads; each callback removes it only if it is still
    // last.
    items.add(footerItem);
    adapter.notifyItemInserted(items.size() - 1);
    // ++page runs before the call: from page 0 this requests page 1, and the error handler steps
    // it back.
    searchService.searchArticles(query, ++page).toList().subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
          if (items.get(items.size() - 1).isFooter()) {
            items.remove(items.size() - 1);
          }
          items.addAll(result);
          adapter.notifyDataSetChanged();
          stopLoadingMore();
        }, throwable -> {
          // The failed page is asked for again by the next load-more.
          page--;
          // Here stopLoadingMore runs before the footer is removed; on success it runs after.
          stopLoadingMore();
          if (items.get(items.size() - 1).isFooter()) {
            items.remove(items.size() - 1);
            adapter.notifyDataSetChanged();
          }
          AppLog.logError("MoreArticleFragment", throwable.getMessage(), throwable);
          Toast.makeText(getActivity(), R.string.search_error, Toast.LENGTH_SHORT).show();
        });
  }
}
