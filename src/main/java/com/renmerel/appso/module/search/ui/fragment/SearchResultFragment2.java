/*
 * Shows search results in a list that supports pull-to-refresh and load-more, with each request
 * going to the search service for the query passed in the fragment arguments. Refresh fetches page
 * 0 and replaces the list, while load-more appends a footer row, fetches the next page and swaps
 * the footer for the new items. Both requests run on the io scheduler and update items, the
 * adapter and the base class's loading state on the main thread.
 */
package com.renmerel.appso.module.search.ui.fragment;

import android.os.Bundle;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.fragment.BaseRefreshAndLoadMoreFragment;
import com.renmerel.appso.model.SearchResultItem;
import com.renmerel.appso.module.search.api.SearchApi;
import com.renmerel.appso.module.search.api.impl.SearchPresenter;
import com.renmerel.appso.module.search.ui.adapter.SearchResultAdapter;

public class SearchResultFragment2 extends BaseRefreshAndLoadMoreFragment<SearchResultItem> {

    /**
     * Stays empty when the fragment has no arguments; if arguments exist but lack "key_query",
     * Bundle.getString yields null instead.
     */
    private String query = "";
    private SearchApi searchService;
    private SearchResultAdapter adapter;
    /**
     * Index of the last page merged into items. Refresh resets it to 0 and each load-more bumps it
     * by one before requesting, and back again when the request fails.
     */
    private int page = 0;

    /**
     * Marker row shown at the end of the list while a page loads; the same instance is reused for
     * every load-more.
     */
    private SearchResultItem footerItem;

    @Override
    protected void initFields() {
        super.initFields();
        footerItem = new SearchResultItem();
        footerItem.setFooter(true);
        searchService = new SearchPresenter();
        Bundle arguments = getArguments();
        if (arguments != null) {
            query = arguments.getString("key_query");
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The adapter reads the base class's items list directly, so every change to items must be
        // followed by a notify call.
        adapter = new SearchResultAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void showRefreshing() {
        super.showRefreshing();
        // Each pull-to-refresh starts a new request for page 0.
        refresh();
    }

    @Override
    protected void refresh() {
        super.refresh();
        searchService.searchColumns(query, 0)
                .toList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(searchResultItems -> {
                    page = 0;
                    items.clear();
                    items.addAll(searchResultItems);
                    adapter.notifyDataSetChanged();
                    hideRefreshing();
                }, error -> {
                    hideRefreshing();
                    AppLog.logError("MoreColumnFragment", error.getMessage(), error);
                    Toast.makeText(getActivity(), R.string.search_error, Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    protected void startLoadingMore() {
        super.startLoadingMore();
        items.add(footerItem);
        adapter.notifyItemInserted(items.size() - 1);
        // The pre-increment asks for the page after the last one merged; for example, page 2
        // becomes 3 before the request is built.
        searchService.searchColumns(query, ++page)
                .toList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(searchResultItems -> {
                    // The last row is checked before removal because items may have changed while
                    // the request was in flight.
                    if (items.get(items.size() - 1).isFooter()) {
                        items.remove(items.size() - 1);
                    }
                    items.addAll(searchResultItems);
                    adapter.notifyDataSetChanged();
                    stopLoadingMore();
                }, error -> {
                    // The failed page is asked for again by the next load-more.
                    page--;
                    stopLoadingMore();
                    // Drops the footer so the list shows only real results again.
                    if (items.get(items.size() - 1).isFooter()) {
                        items.remove(items.size() - 1);
                        adapter.notifyDataSetChanged();
                    }
                    AppLog.logError("MoreColumnFragment", error.getMessage(), error);
                    Toast.makeText(getActivity(), R.string.search_error, Toast.LENGTH_SHORT).show();
                });
    }

}
