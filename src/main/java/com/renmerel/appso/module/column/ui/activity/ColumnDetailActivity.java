/*
 * Shows one column's articles under a collapsing header and fetches further pages as the list is
 * scrolled. initData creates the presenter, which hands itself back through onResult, along with
 * the API service, the disk cache and the column path built from the launching intent. initView
 * then wires up the views and calls loadData, which shows any cached articles and requests the
 * first page. Results come back through showDetail or onLoadFailed with a refresh flag that marks
 * a full reload apart from an appended page. The loadingMore and hasMore flags gate the scroll
 * listener so that no further page is requested while one is still pending. TimedFlag events from
 * EventBus update the vote state of a matching article.
 */
package com.renmerel.appso.module.column.ui.activity;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.google.gson.reflect.TypeToken;
import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.model.ColumnDetail;
import com.renmerel.appso.module.analytics.AnalyticsTracker;
import com.renmerel.appso.module.column.contract.ColumnDetailLoader;
import com.renmerel.appso.module.column.contract.ColumnDetailView;
import com.renmerel.appso.module.column.contract.impl.ColumnDetailPresenter;
import com.renmerel.appso.module.home.ui.adapter.ArticleItemAdapter;
import com.renmerel.appso.event.TimedFlag;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.util.DiskCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class ColumnDetailActivity extends BaseActivity implements ColumnDetailView {

    private ApiService columnService;
    private ArticleItemAdapter adapter;
    private List<Article> articles;

    private ColumnDetailLoader presenter;

    private DiskCache columnCache;

    private ImageView backdropView;
    private TextView articleCountView;
    private TextView contentView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private AppBarLayout appBarLayout;
    private ImageView backButton;

    /**
     * Time of the last toolbar tap in milliseconds; the double-tap check compares the next tap
     * against it.
     */
    private long lastClickTime = 0L;
    /**
     * The header listener changes the icon or the info visibility only when the offset crosses
     * into the other state, and these flags record the current state.
     */
    private boolean backIconDark = false;
    private boolean infoHidden = false;

    private String columnPath;
    private String columnContent = "";
    /**
     * True while a page request is pending. It is cleared on success or on failure, so a failed
     * page can be retried by scrolling again.
     */
    private boolean loadingMore = false;
    private int articleCount;
    /**
     * It starts false in initData and becomes true only once requestDetail runs, so scrolling
     * cannot page before the first load has been issued.
     */
    private boolean hasMore = true;

    private String columnTitle = "";
    private String imageUrl = "";

    /**
     * An empty or null path falls back to columnPath, and one leading slash is dropped before the
     * path is appended to the base URL. For example, "/api/v5/appso/article/column/7" becomes the
     * base URL followed by "api/v5/appso/article/column/7".
     */
    private String buildUrl(String path) {
        if (TextUtils.isEmpty(path))
            path = columnPath;
        StringBuilder url = new StringBuilder("https://api.example/");
        if (path.startsWith("/"))
            path = path.replaceFirst("/", "");
        url.append(path);
        return url.toString();
    }

    /**
     * This needs initData and the view lookups done first, because it uses columnCache, the
     * presenter, the adapter and the bound views.
     */
    private void loadData() {
        Picasso.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.default_image)
                .into(backdropView);
        contentView.setText(TextUtils.equals(columnContent, "") ? "" : columnContent);

        // The spinner change is posted rather than called directly, so it runs on the UI queue
        // after the current setup has finished.
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // When a cached list exists it is shown right away, and requestDetail replaces it once
        // fresh data arrives. A null result leaves the list as it was.
        List<Article> cachedData = columnCache.readCache(columnPath, new TypeToken<Collection<Article>>() {}.getType());
        if (cachedData != null) {
            articles.clear();
            articles.addAll(cachedData);
            adapter.notifyDataSetChanged();
        }

        requestDetail();
    }

    /**
     * The offset is the number of articles already held. For example, with 20 loaded the request
     * ends with "?offset=20" and the next page is appended after them.
     */
    private void startLoadMore() {
        loadingMore = true;
        Call<ColumnDetail> call = columnService.getColumnDetail(buildUrl(columnPath + "?offset=" + articles.size()));
        presenter.loadDetail(call, this, false);
    }

    private void setupAdapter() {
        adapter = new ArticleItemAdapter(this, articles);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Always reloads from offset zero with refresh set to true, and re-enables paging first so
     * that a reload can resume paging after an earlier empty page.
     */
    private void requestDetail() {
        hasMore = true;
        Call<ColumnDetail> call = columnService.getColumnDetail(buildUrl(columnPath));
        presenter.loadDetail(call, this, true);
    }

    /**
     * The spinner is turned off only if it is showing, and the change is posted to run on the UI
     * queue.
     */
    private void stopRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * A failed reload only hides the spinner and keeps the current list. A failed page clears
     * loadingMore so that the scroll listener can try that page again.
     */
    @Override public void onLoadFailed(int errCode, boolean refresh) {
        if (refresh)
            stopRefreshing();
        else
            loadingMore = false;
    }

    /**
     * A refresh replaces the list, recounts from the new size and overwrites the cache under
     * columnPath; a later page is appended, and an empty one ends paging.
     */
    @Override public void showDetail(ColumnDetail columnDetail, boolean refresh) {
        if (refresh){
            articles.clear();
            List<Article> articleList = new ArrayList<>();
            for (ColumnDetail.Item item : columnDetail.getItems())
                articleList.add(item.getArticle());
            articles.addAll(articleList);
            adapter.notifyDataSetChanged();
            stopRefreshing();
            articleCount = articles.size();
            articleCountView.setText(articleCount + "篇文章");
            // Only this first page is cached. Pages appended later are never written, so a cached
            // list holds at most one page.
            columnCache.writeCache(columnPath, articleList);
        } else {
            for (ColumnDetail.Item item : columnDetail.getItems())
                articles.add(item.getArticle());
            // An empty page stops all later page requests until the next reload.
            hasMore = !columnDetail.getItems().isEmpty();
            loadingMore = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override protected boolean isEventBusEnabled() {
        return true;
    }

    @Override public void onResult(ColumnDetailLoader presenter) {
        this.presenter = presenter;
    }

    /**
     * Must run before initView, which reads columnTitle, columnPath and the presenter that this
     * method sets up.
     */
    @Override
    protected void initData() {
        // The instance is not kept here; the presenter reaches this field through onResult from
        // inside its own constructor.
        new ColumnDetailPresenter(this);

        columnService = NetworkClient.createService(ApiService.class);
        articles = new ArrayList<Article>();
        columnCache = DiskCache.getInstance();

        Intent intent = getIntent();
        // Without an intent, or without the extra, the id stays -1 and the column path ends in
        // "/-1".
        long columnId = -1;
        if (intent != null) {
            columnId = getIntent().getLongExtra("column_id", -1);
            columnTitle = getIntent().getStringExtra("column_title");
            imageUrl = getIntent().getStringExtra("image_url");
            columnContent = getIntent().getStringExtra("column_content");
        }

        AnalyticsTracker.getInstance().setScreenName("Column_"+columnId+"_"+columnTitle).sendScreenView();
        columnPath = "api/v5/appso/article/column/" + columnId;
        // Paging stays off until requestDetail turns it on.
        hasMore = false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_column_detail);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(columnTitle);
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.black));
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        backdropView = (ImageView) findViewById(R.id.backdrop);
        articleCountView = (TextView) findViewById(R.id.article_number);
        contentView = (TextView) findViewById(R.id.column_content);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupAdapter();


        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // A pull to refresh runs the same full reload as the first load.
        refreshLayout.setOnRefreshListener(() -> requestDetail());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls, or dy of zero, can trigger paging, and never while a
                // reload is in progress.
                if (dy >= 0) {
                    if (refreshLayout.isRefreshing())
                        return;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // A page is requested when the last item is visible. For example, with 20
                    // items and the last visible position at 19, 20 <= 20 holds and startLoadMore
                    // runs, provided no page is pending and paging has not ended.
                    if (!loadingMore && hasMore
                            && totalItemCount <= (lastVisibleItem + 1)) {
                        startLoadMore();
                    }
                }
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is negative while collapsing. The gap between -235 and -230 pixels
                // keeps the icon from flickering near the threshold; at -232 the current icon
                // stays as it is.
                if (verticalOffset < -235 && !backIconDark) {
                    backButton.setImageResource(R.drawable.back_black);
                    backIconDark = true;
                }else if (verticalOffset > -230 && backIconDark){
                    backIconDark = false;
                    backButton.setImageResource(R.drawable.back_white);
                }

                // The same gap is used for the count and description: they hide below -120 and
                // show again only above -100.
                if (verticalOffset < -120 && !infoHidden){
                    articleCountView.setVisibility(View.INVISIBLE);
                    contentView.setVisibility(View.INVISIBLE);
                    infoHidden = true;
                }else if (verticalOffset > -100 && infoHidden){
                    articleCountView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.VISIBLE);
                    infoHidden = false;
                }
            }
        });

        // This call starts the load; the back button listener is set after it.
        loadData();

        backButton = (ImageView) findViewById(R.id.back_ll);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // A double tap on the toolbar scrolls the list back to the top
        mToolbar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Two taps within 300 ms count as a double tap. Every tap updates lastClickTime,
                // so a third quick tap counts again.
                if (System.currentTimeMillis() - lastClickTime < 300) {
                    // When the first visible row is beyond position 12, the list jumps to row 12
                    // first, so the smooth scroll to the top animates across at most 12 rows. For
                    // example, from row 80 it jumps to 12 and then animates to 0.
                    if (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) > 12) {
                        recyclerView.scrollToPosition(12);
                    }
                    recyclerView.smoothScrollToPosition(0);
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

    }

    /**
     * Unregistering from the default EventBus stops onEvent from running after the activity is
     * destroyed.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimedFlag timedFlag) {
        // Only the first article whose id equals timeMillis is updated, and the adapter is
        // notified once. Nothing changes when no article matches.
        for (Article article : articles) {
            if (article.getId() == timedFlag.timeMillis) {
                article.setVoted(timedFlag.flag);
                article.setVoteCount(timedFlag.count);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override protected void onStart() {
        super.onStart();
        AVAnalytics.trackAppOpened(getIntent());
    }

}
