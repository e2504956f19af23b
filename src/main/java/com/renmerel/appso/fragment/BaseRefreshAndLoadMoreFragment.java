/*
 * Paged list fragment pairing a SwipeRefreshLayout with an endless-scroll RecyclerView.
 * onCreateView runs initFields, then the inherited inflate-and-bind, then the setupViews hook. It
 * then wires pull-to-refresh to refresh and a scroll listener to startLoadingMore, and shows the
 * spinner. Here refresh and the load-more methods only flip the hasMore and loading flags that
 * gate the scroll trigger, so fetching is left to overrides.
 */
package com.renmerel.appso.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.renmerel.appso.R;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.DiskCache;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRefreshAndLoadMoreFragment<T> extends BaseQuickScrollToTopFragment {

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout refreshLayout;

    protected String defaultPath;
    protected String nextPath;
    protected boolean loading = false;
    protected boolean hasMore = true;
    protected ApiService api;
    protected List<T> items;
    protected DiskCache userManager;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_refresh_and_load_more, parent, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before super.onCreateView so that api and items already exist when setupViews and
        // the listeners run.
        initFields();

        // After this call recyclerView and refreshLayout are bound, and the lines below
        // dereference both.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        setupViews();

        refreshLayout.setColorSchemeResources(R.color.colorPrimary);

        refreshLayout.setOnRefreshListener(this::refresh);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // A scroll with negative dy (upward) never starts a page load.
                if (dy < 0) {
                    return;
                }

                if (refreshLayout.isRefreshing()) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                int totalItemCount = rv.getLayoutManager().getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Fires once the last adapter position is on screen: with 20 items and position 19
                // visible, 20 <= 20 holds. The loading flag, set by startLoadingMore, blocks
                // repeat triggers until stopLoadingMore clears it.
                if (!loading && hasMore && totalItemCount <= (lastVisibleItem + 1)) {
                    startLoadingMore();
                }
            }
        });

        showRefreshing();

        return contentView;
    }

    protected void setNextPath(String nextPath) {
        // A null or empty next path marks the end of the list. A non-empty one leaves hasMore
        // unchanged, because only refresh sets it back to true.
        if (TextUtils.isEmpty(nextPath)) {
            hasMore = false;
        }

        this.nextPath = nextPath;
    }

    /**
     * Builds the full url for a path, falling back to {@link #defaultPath} when the path is empty.
     * @param path next url to load (returned in json)
     * @return the full url
     */
    protected String buildUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            path = defaultPath;
        }

        // For example, "/list?page=2" becomes "list?page=2" before the base address is prepended.
        // replaceFirst removes only the first slash, which startsWith has shown is the leading
        // one.
        return "https://sso.example/" + (path.startsWith("/") ? path.replaceFirst("/", "") : path);
    }

    protected void initFields() {
        api = NetworkClient.createService(ApiService.class);
        items = new ArrayList<>();
        userManager = DiskCache.getInstance();
    }

    protected void setupViews() {

    }

    protected void showRefreshing() {
        if (refreshLayout != null) {
            // Posting queues setRefreshing on the view's message queue, so it runs after the
            // current work, such as the rest of onCreateView.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
    }

    protected void refresh() {
        // An override that calls super reopens paging after setNextPath has closed it.
        hasMore = true;
    }

    protected void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Checks for null again because unbind can clear refreshLayout between the
                    // post and the run.
                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    protected void startLoadingMore() {
        this.loading = true;
    }

    protected void stopLoadingMore() {
        this.loading = false;
    }

}
