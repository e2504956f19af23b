/*
 * Shows one article by filling an HTML template from assets with the article's fields and
 * screen-derived sizes, loading it into a WebView, and binding the like, download and
 * comment-count controls below it. initData prepares the display metrics, the API client and the
 * share SDK handles. initViews then registers for events, finds the views, configures the WebView
 * and calls readIntentExtras, which decides whether the article comes from the intent or from the
 * network and prefetches the next id in articleIds. Network results go to callback classes
 * constructed with this activity, which is why many fields are package-private rather than
 * private.
 */
package com.renmerel.appso.activity;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.renmerel.appso.R;
import com.renmerel.appso.api.ApiClient;
import com.renmerel.appso.api.PushApi;
import com.renmerel.appso.application.AppSoApplication;
import com.renmerel.appso.event.CommentCountEvent;
import com.renmerel.appso.fragment.ClearCacheListener;
import com.renmerel.appso.fragment.ProgressDialogFragment;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.util.DateFormatter;
import com.renmerel.appso.util.Logger;
import com.renmerel.appso.util.Preferences;
import com.renmerel.appso.util.ScreenUtils;
import com.renmerel.appso.view.ObservableWebView;
import com.renmerel.appso.view.ScrollPositionListener;
import com.renmerel.appso.view.SwipeBackEdge;
import com.renmerel.appso.view.SwipeBackLayout;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description: 展示文章内容的页面
 */
public class ArticleActivity extends AppSoActivity {

    private final String TAG = "ArticleActivity";
    private final String htmlAssetName = "app_article.html";
    /**
     * Horizontal padding in dp passed to the template; it is doubled and subtracted from the image
     * width, and negated for the image's left margin.
     */
    private final int contentPadding = 24;

    private PushApi apiService;
    IWXAPI wxApi;
    IWeiboShareAPI weiboApi;

    private DisplayMetrics metrics;
    /**
     * 50 dp converted to pixels for the current density, computed once in initData.
     */
    int fiftyDpPx;
    /**
     * Ids from the "article_ids" extra; articleIndex selects the current one, except when
     * articleFrom is 2, where element 0 is used instead.
     */
    int[] articleIds;
    private int articleFrom;
    int commentCount;
    int articleIndex;
    Article article;
    float scrollProgress = 0f;
    private ProgressDialogFragment progressFragment;
    private ScrollPositionListener scrollListener = new ArticleScrollListener(this);
    ClearCacheListener pageListener = new ArticlePageListener(this);
    private boolean shouldReportClick;             // 是否执行一次 ga.click 的上报操作
    private SwipeBackLayout swipeBackLayout;
    ProgressBarDeterminate progressBar;
    private ObservableWebView webView;
    LinearLayout bottomActionView;
    RelativeLayout nextLayout;
    private TextView nextTitleView;
    ImageView arrowLeft;
    ImageView arrowRight;
    private ImageView likeIcon;
    private TextView likeCountView;
    private ImageView downloadIcon;
    private TextView commentCountView;

    boolean firstTimeEnter;    // 是否是首次进入文章页面

    /**
     * 为文章正文构建可在 WebView 中使用的自定义 HTML
     */
    private String buildHtml(String content) {
        // 读取 assets 目录下模版文件中的所有内容
        StringBuilder builder = new StringBuilder();
        // On IOException only a warning is logged and the builder keeps whatever lines were read,
        // so the replacements below run on a partial or empty template.
        try {
            InputStream in = AppSoApplication.getInstance()
                    .getResources().getAssets().open(htmlAssetName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while (null != (line = reader.readLine())) {
                // readLine strips line terminators, so "\n" is added back to keep the template's
                // lines apart.
                builder.append(line + "\n");
            }
            in.close();
        } catch (IOException e) {
            Logger.warn(TAG, "读取模版 HTML 文件时出现异常:" + e.getMessage());
        }

        // 获得屏幕宽度，dp
        int screenWidthPx = metrics.widthPixels;
        int screenWidthDp = ScreenUtils.pxToDp(AppSoApplication.getInstance(), screenWidthPx);
        // 根据上取整的屏幕宽度得到相应的图片实际宽度和调整宽度
        int screenImageWidthDp = 1 + screenWidthDp;
        int screenImageAdjustWidthDp = screenImageWidthDp - contentPadding * 2;
        // WebView 中不受 margin 影响的视频 iframe 标签的高度
        int videoHeight = (int) (screenImageWidthDp * 0.625f);
        // WebView 中不受 margin 影响的封面的高度
        int coverHeight = (int) (screenImageWidthDp * 0.625f);

        String authorName = article.getAuthorName();
        String publishTime = DateFormatter.format(article.getPublishedAt());
        String authorName_PublishTime;
        // With an author the header reads "author / formatted time"; an empty or null author
        // leaves only the formatted time.
        if (!TextUtils.isEmpty(authorName)) {
            authorName_PublishTime = authorName + " / " + publishTime;
        } else {
            authorName_PublishTime = publishTime;
        }

        // Each replace substitutes every occurrence of its placeholder in turn; the body is
        // inserted last, so placeholder-like text inside the article body is left as it is.
        return builder.toString()
                .replace("##ScreenImageAdjustWidth##", "" + screenImageWidthDp)
                .replace("##ScreenImageAdjustMarginLeft##", "" + -contentPadding)
                .replace("##ScreenAdjustWidth##", "" + screenImageAdjustWidthDp)
                .replace("##ContentPadding##", "" + contentPadding)
                .replace("##VideoHeight##", "" + videoHeight)
                .replace("##CoverHeight##", "" + coverHeight)
                .replace("##articleImageUrl##", article.getCoverImageUrl())
                .replace("##articleTitle##", article.getTitle())
                .replace("##authorAndPubMeta##", authorName_PublishTime)
                .replace("##Body##", content);
    }

    /**
     * Stores the count so other code can read it and shows it through the app_comment_count format
     * string.
     */
    private void setCommentCount(int count) {
        commentCount = count;
        commentCountView
                .setText(String.format(getResources().getString(R.string.app_comment_count), count));
    }

    /**
     * 加载评论数
     */
    private void loadComments(long articleId) {
        String url = "https://portal.example/api/v3/appso/article/"
                + articleId + "/comment/?platform=android";
        // The request runs asynchronously; CommentsCallback receives this activity and handles the
        // response.
        apiService.getComments(url).enqueue(new CommentsCallback(this, this, false));
    }

    /**
     * 加载文章数据
     *
     * @param showContent 是否加载文章的正文内容
     */
    private void loadArticle(long articleId, boolean showContent, boolean showProgress) {
        // showContent and showProgress are only forwarded; ArticleLoadCallback decides what to do
        // with the loaded article.
        apiService.getArticle(articleId).enqueue(
                new ArticleLoadCallback(this, this, false, showContent, showProgress));
    }

    /**
     * 将数据绑定到各个 UI 控件
     */
    private void bindArticle(Article model) {
        // The comments request is only queued here, so the count shown is reset to 0 right after
        // and stays 0 until the callback or a CommentCountEvent updates it.
        loadContent(model);
        bindVotes(model);
        bindDownloadIcon(model);
        loadComments(model.getId());
        setCommentCount(0);

        // 发送文章阅读事件
        String trackName;
        // The tracking name joins the article id and the title; id 42 with title T gives
        // "Article_42_T". When articleFrom is 2 the first id is used, since articleIndex may not
        // point into the array then.
        if (articleFrom != 2) {
            trackName = Integer.toString(articleIds[articleIndex]) + "_" + model.getTitle();
        } else {
            trackName = Integer.toString(articleIds[0]) + "_" + model.getTitle();
        }
        tracker.a("Article_" + trackName);
        tracker.a(new com.google.android.gms.analytics.o().a());
    }

    /**
     * 设置点赞图标
     */
    private void bindVotes(Article model) {
        if (model.isVoted()) {
            likeIcon.setImageResource(R.drawable.like_true);
        } else {
            likeIcon.setImageResource(R.drawable.like_false_grey);
        }
        likeCountView.setText(String.format(getResources().getString(
                R.string.app_like_count), model.getVoteCount()));
    }

    /**
     * 加载文章正文内容
     *
     * @param model 文章实体
     */
    private void loadContent(Article model) {
        String html = buildHtml(model.getContent());
        // With a null base URL the page has about:blank as its origin, so relative URLs in the
        // template cannot resolve against a site.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * 为页面配置滑动返回及跳转到下一篇
     */
    final void setupSwipeBack(final Article model) {
        // Swipe-back is off after initViews and is enabled only here; dragging from the bottom
        // finishes once past 15% of the screen height, for example 288 px on a 1920 px tall
        // screen.
        swipeBackLayout.setEnabled(true);
        swipeBackLayout.setDragEdge(SwipeBackEdge.BOTTOM);
        swipeBackLayout.setFinishAnchor((int) (metrics.heightPixels * 0.15));
        // The given article's title is shown in the "next" area revealed while swiping.
        nextTitleView.setText(model.getTitle());
        swipeBackLayout.setOnSwipeBackListener(new ArticleSwipeBackListener(this));
        // 触发回调
        swipeBackLayout.setTriggerListener(new SwipeTriggerListener(this, model));
    }

    /**
     * 设置下载图标的状态
     */
    final void bindDownloadIcon(Article article) {
        // The download icon shows as available only when the article has related Android apps, and
        // as forbidden otherwise.
        if (article.hasRelatedAndroidApps()) {
            downloadIcon.setImageResource(R.drawable.download_grey);
        } else {
            downloadIcon.setImageResource(R.drawable.download_forbidden);
        }
    }

    /**
     * 读取 Intent Extras
     */
    private void readIntentExtras() {
        // Missing extras default to -1 (or null for the array). articleFrom 0 reloads the current
        // article's content from the network, while the model in the intent is still bound below.
        articleFrom = getIntent().getIntExtra("article_from", -1);
        articleIds = getIntent().getIntArrayExtra("article_ids");
        articleIndex = getIntent().getIntExtra("article_index", -1);
        // 重新加载当前文章的数据
        if (articleFrom == 0) {
            loadArticle(articleIds[articleIndex], true, false);
        }
        // 提前加载下一篇
        if (articleIndex >= 0 && articleIds != null && articleIndex + 1 < articleIds.length) {
            loadArticle(articleIds[articleIndex + 1], false, false);
        }

        // 渲染 UI
        if (articleFrom != 2) {
            // For every articleFrom other than 2 the article model travels in the intent and is
            // bound at once.
            article = getIntent().getParcelableExtra("article_model");
            bindArticle(article);
        } else {
            // 此时 Intent 中没有文章内容，需要从网络加载
            progressFragment = new ProgressDialogFragment();
            showProgress();
            loadArticle(articleIds[0], true, true);
        }
    }

    /**
     * 初始化 WebView
     */
    private void setupWebView() {
        // 设置 WebView 属性、加载数据和调用方法
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ArticleWebViewClient(this));
        // Cached responses are used whenever present, even if expired, and the network only when
        // nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 监听 WebView 的滚动
        webView.setOnScrollChangeListener(scrollListener);
    }

    /**
     * Creates the dialog lazily and shows it only when not already showing, so repeated calls do
     * not stack dialogs.
     */
    private void showProgress() {
        if (progressFragment == null) {
            progressFragment = new ProgressDialogFragment();
        }
        if (!progressFragment.isShowing()) {
            progressFragment.showDialog(getFragmentManager(), "AppSoProgress");
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    final void dismissProgress() {
        if (progressFragment != null && progressFragment.isShowing()) {
            progressFragment.dismiss();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        metrics = AppSoApplication.getInstance().getResources().getDisplayMetrics();
        fiftyDpPx = ScreenUtils.dpToPx(this, 50);
        apiService = ApiClient.create(PushApi.class);
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        shouldReportClick = true;
        // The preference defaults to true, so the flag is true until a stored value says
        // otherwise; the cast expects a Boolean to be stored.
        firstTimeEnter = (Boolean) Preferences.getInstance().get("is_first_time_enter_article", true);
    }

    @Override
    protected void initViews() {
        // Registered before readIntentExtras binds anything, so CommentCountEvent posts are
        // received from then until onDestroy unregisters.
        EventBus.getDefault().register(this);

        super.initViews();
        // 将状态栏设为黑色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_article);

        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipe_back_layout);
        // Kept disabled until setupSwipeBack turns it on.
        swipeBackLayout.setEnabled(false);
        progressBar = (ProgressBarDeterminate) findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        webView = (ObservableWebView) findViewById(R.id.web_view);
        setupWebView();
        bottomActionView = (LinearLayout) findViewById(R.id.bottom_action_view);
        nextLayout = (RelativeLayout) findViewById(R.id.next_rl);
        nextTitleView = (TextView) findViewById(R.id.next_title_tv);
        arrowLeft = (ImageView) findViewById(R.id.arrow_left);
        arrowRight = (ImageView) findViewById(R.id.arrow_right);
        likeIcon = (ImageView) findViewById(R.id.like_iv);
        likeCountView = (TextView) findViewById(R.id.like_count_tv);
        downloadIcon = (ImageView) findViewById(R.id.download_icon);
        commentCountView = (TextView) findViewById(R.id.comment_count_tv);
        findViewById(R.id.like_ll).setOnClickListener(new ArticleLikeClickListener(this));
        findViewById(R.id.comment_ll).setOnClickListener(new ArticleCommentClickListener(this));
        findViewById(R.id.download_ll).setOnClickListener(new ArticleDownloadClickListener(this));
        findViewById(R.id.share_ll).setOnClickListener(new ArticleShareClickListener(this));
        // Must come last, since binding the article writes into the views found above.
        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收到评论更新后的评论数事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentCountEvent event) {
        // Only events for the article on screen change the count; events for other articles are
        // ignored.
        if (event.articleId == article.getId()) {
            setCommentCount(event.count);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // WebView.onPause is invoked through reflection; any exception is logged and otherwise
            // ignored.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView,  (Object[]) null);
        } catch (Exception e) {
            Logger.error(TAG, "使用反射调用 WebView onPause 方法时出现异常 =>" + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 发送文章打开事件
        if (shouldReportClick) {
            int from = getIntent().getIntExtra("article_from_for_ga", 1);
            // Source values 3, 4 and 5 report collection, search and push; any other value,
            // including the default 1, reports article.
            switch (from) {
                case 3:
                    tracker.a(new com.google.android.gms.analytics.l()
                            .a("click")
                            .b("article_click")
                            .c("collection")
                            .a());
                    break;
                case 4:
                    tracker.a(new com.google.android.gms.analytics.l()
                            .a("click")
                            .b("article_click")
                            .c("search")
                            .a());
                    break;
                case 5:
                    tracker.a(new com.google.android.gms.analytics.l()
                            .a("click")
                            .b("article_click")
                            .c("push")
                            .a());
                    break;
                default:
                    tracker.a(new com.google.android.gms.analytics.l()
                            .a("click")
                            .b("article_click")
                            .c("article")
                            .a());
                    break;
            }
            shouldReportClick = false;
        }

        try {
            // Mirrors onPause, resuming the WebView through reflection and logging any failure.
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(webView,  (Object[]) null);
        } catch (Exception e) {
            Logger.error(TAG, "使用反射调用 WebView onResume 方法时出现异常 =>" + e.getMessage());
        }
    }
}
