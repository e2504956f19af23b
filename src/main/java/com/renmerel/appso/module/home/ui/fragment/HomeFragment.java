/*
 * Runs the home screen: a RecyclerView of articles under a banner header, a toolbar that turns
 * opaque after scrolling, pull-to-refresh and paged loading. onCreateView resets state in
 * initFields, builds the adapter and banner around the shared articles and bannerArticles lists,
 * shows cached articles from DiskCache and then calls refresh. refresh fetches the first page and
 * the banners side by side and merges ads from AdManager into both lists. Scrolling to the last
 * row calls loadNextPage with the link kept by updateNextPage. Every subscription goes into one
 * CompositeDisposable, disposed in onDestroy.
 */
package com.renmerel.appso.module.home.ui.fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.renmerel.appso.R;
import com.renmerel.appso.inad.AdManager;
import com.renmerel.appso.inad.ArticleListCallback;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.event.TimedFlag;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.module.home.data.ArticleRepository;
import com.renmerel.appso.module.home.ui.adapter.ArticleItemAdapter;
import com.renmerel.appso.module.search.ui.activity.SearchActivity;
import com.renmerel.appso.module.analytics.AnalyticsTracker;
import com.renmerel.appso.module.tracking.ActivityTracker;
import com.renmerel.appso.util.DensityUtil;
import com.renmerel.appso.util.DiskCache;
import com.renmerel.appso.util.ListUtil;
import com.renmerel.appso.util.Navigator;
import com.renmerel.appso.util.ScreenUtils;
import com.renmerel.appso.widget.banner.AppSoBanner;
import com.renmerel.appso.widget.banner.BannerHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends Fragment {

    /**
     * The same list instance is handed to ArticleItemAdapter, so every change here must be
     * followed by an adapter notify call.
     */
    private List<Article> articles;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ArticleItemAdapter adapter;
    private AppSoBanner banner;
    private Toolbar toolbar;
    private ImageView logoImage;
    private ImageView searchImage;
    /**
     * Relative feed path, also used as the DiskCache key for the first page.
     */
    private String feedPath;
    /**
     * Next-page link from the last response's meta; null until a page has loaded.
     */
    private String nextPage;
    /**
     * Keeps a second page load from starting while one runs; cleared in doOnTerminate.
     */
    private boolean loadingMore = false;
    /**
     * Becomes false once a response has no next link, and is set back to true only by refresh.
     */
    private boolean hasMore = true;
    private DiskCache cache;
    /**
     * One marker article appended as the last row to show the load-more footer; the adapter maps
     * it to ITEM_TYPE_FOOTER.
     */
    private Article footerItem;
    /**
     * Shared by reference with the banner through setPages; refresh mutates it and then calls
     * banner.notifyDataSetChanged.
     */
    private List<Article> bannerArticles;
    private boolean needsRefresh = true;
    private int scrollOffset = 0;
    private boolean toolbarSolid = false;
    /**
     * Running sum of vertical scroll deltas, compared with the 60 dp threshold to switch the
     * toolbar.
     */
    private long totalScrolled = 0;
    private ArticleRepository repository;
    private CompositeDisposable disposables;

    private void addSubscription(Disposable disposable) {
        disposables.add(disposable);
    }

    private void initBanner(View headView) {

        banner = (AppSoBanner) headView.findViewById(R.id.banner);

        ViewGroup.LayoutParams params = banner.getLayoutParams();
        int width = ScreenUtils.getScreenWidth();
        // Banner height follows screen width: for a width of 1080 px, 1080 / 1.056338028169014 is
        // about 1022.4, rounded up to 1023.
        int height = (int) Math.ceil(width / 1.056338028169014);

        params.height = height;
        banner.setLayoutParams(params);

        // The banner reads bannerArticles directly, so later updates need only
        // banner.notifyDataSetChanged; startTurning is given 5000L.
        banner.setPages(BannerHolder::new, bannerArticles);
        banner.startTurning(5000L);
        banner.setOnItemClickListener((newState) -> {
            // Clicks are ignored unless the fragment is attached, which the getActivity() calls
            // below rely on.
            if (!isAdded()) {
                return;
            }

            if (bannerArticles == null || newState >= bannerArticles.size()) {
                return;
            }

            Article article = bannerArticles.get(newState);
            // Ads use the clicked position and log AD_click; other banners open bannerArticles at
            // banner.getCurrentItem().
            if (article.isAd()) {
                Navigator.openArticleOrAd(article, getActivity());
                AnalyticsTracker.getInstance().sendEventWithLabel("AD_click", "LoadingAD", article.getTitle());
                return;
            }

            int index = banner.getCurrentItem();
            Navigator.openArticlesFrom(bannerArticles, index, 1, getActivity());

        });
    }

    /**
     * An empty or null link marks the end of the feed; the value is stored either way, and the
     * scroll check also needs it non-null.
     */
    private void updateNextPage(String nextPage) {
        if (TextUtils.isEmpty(nextPage)) {
            hasMore = false;
        }
        this.nextPage = nextPage;
    }

    /**
     * Falls back to feedPath when url is empty, drops one leading slash and prefixes the fixed API
     * host, so "/api/v5/x" and "api/v5/x" give the same address.
     */
    private String buildUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = feedPath;
        }
        url = "https://sso.api.example/" + (url.startsWith("/") ? url.replaceFirst("/", "") : url);
        return url;
    }

    /**
     * Called from each onCreateView: a recreated view gets fresh lists, repository and
     * CompositeDisposable, and requests from the previous view are disposed first.
     */
    private void initFields() {
        articles = new ArrayList<>();
        cache = DiskCache.getInstance();
        feedPath = "api/v5/appso/article/?platform=android";
        footerItem = new Article();
        footerItem.setFooter(true);

        bannerArticles = new ArrayList<>();
        repository = new ArticleRepository();
        if (disposables != null) {
            disposables.dispose();
        }
        loadingMore = false;
        disposables = new CompositeDisposable();
    }

    private void setupAdapter() {

        // The banner header is inflated with no parent and becomes row 0 of the adapter.
        View headView = getActivity().getLayoutInflater().inflate(R.layout.banner_header, null);
        adapter = new ArticleItemAdapter(getActivity(), articles, headView);
        recyclerView.setAdapter(adapter);

        initBanner(headView);
    }

    private void loadCache() {

        // setRefreshing(true) is posted to the view's queue; stopRefreshing clears it the same way
        // once the first-page request ends.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // A cached list replaces the contents of articles; either way refresh follows, so the
        // cache only fills the screen until the network answers.
        List<Article> cachedArticles = cache.readCache(feedPath, new TypeToken<Collection<Article>>() {
        }.getType());

        if (cachedArticles != null) {
            articles.clear();
            articles.addAll(cachedArticles);
            adapter.notifyDataSetChanged();
        }

        refresh();
    }

    private void refresh() {

        // Re-enables paging, which updateNextPage turns off after the last page.
        hasMore = true;

        addSubscription(
                repository.loadArticles(buildUrl(feedPath))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnTerminate(() -> {
                            // doOnTerminate runs on both completion and error, so the spinner also
                            // stops when loadArticles completes without emitting on a failed
                            // status.
                            stopRefreshing();
                        })
                        .subscribe(response -> {

                            // An empty page leaves the list, the cache and nextPage unchanged.
                            if (response.getData().size() > 0) {
                                articles.clear();
                                articles.addAll(response.getData());

                                // The footer row is added only when there is a next link to load.
                                if (!TextUtils.isEmpty(response.getMeta().getNext())) {
                                    articles.add(footerItem);
                                }

                                adapter.notifyDataSetChanged();

                                // The cache gets the server data alone, without footer or ads,
                                // under feedPath for loadCache to read.
                                cache.writeCache(feedPath, response.getData());
                                updateNextPage(response.getMeta().getNext());

                                // Ads arrive later in a callback; the guard drops them if the
                                // fragment is detached or either list is empty.
                                AdManager.getInstance().loadSecondaryArticles(articleList -> {
                                    if (!isAdded() || articles == null || articles.size() <= 0 || articleList.size() <= 0) {
                                        return;
                                    }
                                    for (Article article : articleList) {
                                        // Each position is clamped to the current size, ahead of
                                        // any footer row, so add never goes past the end. Ads are
                                        // inserted one at a time, so later positions count the ads
                                        // already inserted.
                                        int end = articles.get(articles.size() - 1).isFooter() ? articles.size() - 1 : articles.size();
                                        articles.add(article.getAdEntity().position.index < end ? article.getAdEntity().position.index : end, article);
                                    }
                                    adapter.notifyDataSetChanged();
                                });
                            }

                        }, error -> {
                            AppLog.logError("appso.common", error.getMessage(), error);
                        })
        );

        // Banners are fetched alongside the feed; this chain has no doOnTerminate, so it does not
        // touch the spinner.
        addSubscription(
                repository.loadBanners(6, "android")
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(list -> {

                            if (list.size() > 0) {
                                bannerArticles.clear();
                                bannerArticles.addAll(list);

                                banner.notifyDataSetChanged();

                                AdManager.getInstance().loadPrimaryArticles((ArticleListCallback) articleAdList -> {
                                    if (!isAdded() || bannerArticles == null || bannerArticles.size() <= 0 || articleAdList.size() <= 0) {
                                        return;
                                    }

                                    for (Article article : articleAdList) {
                                        // Each ad goes at its AdEntity position, clamped to the
                                        // current size; with 6 banners and an index of 9 it is
                                        // appended at 6.
                                        bannerArticles.add(article.getAdEntity().position.index < bannerArticles.size() ? article.getAdEntity().position.index : bannerArticles.size(), article);
                                    }
                                    // The combined list is passed through ListUtil.truncateTo with
                                    // 6, the same count requested from loadBanners.
                                    ListUtil.truncateTo(bannerArticles, 6);
                                    banner.notifyDataSetChanged();
                                });
                            }

                        }, error -> {
                            AppLog.logError("appso.common", error.getMessage(), error);
                        })
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; onEvent receives TimedFlag events while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initFields();

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        logoImage = (ImageView) rootView.findViewById(R.id.logo);
        searchImage = (ImageView) rootView.findViewById(R.id.search_image_iv);
        searchImage.requestFocus();
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), SearchActivity.class));
                getActivity().overridePendingTransition(R.anim.up_in, R.anim.empty);
            }
        });
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh calls refresh directly and skips the cache.
        refreshLayout.setOnRefreshListener(this::refresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        setupAdapter();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // 60 dp converted to pixels once, when the listener is created.
            private int threshold = DensityUtil.dpToPx(getContext(), 60.0F);

            @Override
            public void onScrolled(RecyclerView recyclerView, int dX, int dy) {
                totalScrolled += dy;

                // toolbarSolid makes each switch happen once per crossing, not on every scroll
                // callback; where 60 dp is 180 px, reaching 180 turns the toolbar white and going
                // back below 180 restores the transparent one.
                if (!toolbarSolid && totalScrolled >= threshold) {
                    // 显示
                    logoImage.setImageResource(R.drawable.appso_red);
                    searchImage.setImageResource(R.drawable.search_black);
                    toolbar.setBackgroundColor(Color.parseColor("#ffffff"));
                    toolbarSolid = true;
                }
                if (toolbarSolid && totalScrolled < threshold) {
                    // 隐藏
                    logoImage.setImageResource(R.drawable.appso_white);
                    searchImage.setImageResource(R.drawable.main_btn_search);
                    toolbar.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                    toolbarSolid = false;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Loads the next page when the last adapter row is visible: with a header and 20
                // articles, itemCount is 21, and a last visible position of 20 meets 21 <= 21.
                if (!loadingMore && hasMore && nextPage != null && itemCount <= lastVisibleItem + 1) {
                    loadNextPage();
                }
            }
        });

        // loadCache uses the adapter and refreshLayout set up above, so it runs last.
        loadCache();

        return rootView;
    }

    private void stopRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void loadNextPage() {
        // Set before the request starts so further scroll callbacks do not start another;
        // onLoadMoreFinished clears it on completion or error.
        loadingMore = true;
        addSubscription(repository.loadArticles(buildUrl(nextPage))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnTerminate(() -> {
                    onLoadMoreFinished();
                })
                .subscribe(response -> {

                    if (response.getData().size() > 0) {

                        // The old footer is removed first; notifyItemRemoved gets articles.size()
                        // + 1 because after removal that equals its old list index plus one for
                        // the header.
                        if (!articles.isEmpty() && articles.get(articles.size() - 1).isFooter()) {
                            articles.remove(articles.size() - 1);
                            adapter.notifyItemRemoved(articles.size() + 1);
                        }

                        int originSize = articles.size();
                        articles.addAll(response.getData());

                        if (!TextUtils.isEmpty(response.getMeta().getNext())) {
                            articles.add(footerItem);
                        }

                        int currentSize = articles.size();
                        // Inserted rows start after the header, hence originSize + 1; the count
                        // includes the new footer when there is one.
                        adapter.notifyItemRangeInserted(originSize + 1, currentSize - originSize);

                        updateNextPage(response.getMeta().getNext());
                    }

                }, error -> {
                    // the load more footer will still in the list, so we need to delete it
                    if (!articles.isEmpty() && articles.get(articles.size() - 1).isFooter()) {
                        // nextPage and hasMore stay unchanged, so reaching the end again repeats
                        // the same request.
                        articles.remove(articles.size() - 1);
                        adapter.notifyDataSetChanged();
                    }
                }));
    }

    private void onLoadMoreFinished() {
        loadingMore = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Disposing stops callbacks from requests still running, so they no longer reach the
        // views.
        disposables.dispose();
    }

    /**
     * 同步赞的状态到文章列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimedFlag dispatchFlag) {
        // Finds the article whose id equals the event's timeMillis, copies flag and count into its
        // vote fields and stops at the first match.
        for (Article article : articles) {
            if (article.getId() == dispatchFlag.timeMillis) {
                article.setVoted(dispatchFlag.flag);
                article.setVoteCount(dispatchFlag.count);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Page tracking follows the visibility hint: becoming hidden ends the Main page and sends
        // a MainPage screen view, and becoming visible starts it.
        if (!isVisibleToUser) {
            ActivityTracker.getInstance().onPageEnd("Main");
            AnalyticsTracker.getInstance().setScreenName("MainPage").sendScreenView();

        } else {
            ActivityTracker.getInstance().onPageStart("Main");
        }
    }
}
