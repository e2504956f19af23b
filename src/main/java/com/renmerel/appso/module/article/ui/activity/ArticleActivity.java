/*
 * Shows one article in a WebView, using an HTML template from the app assets, and lets the reader
 * like it, open its comments, download related apps and share it. loadFromIntent reads the
 * article_from, article_ids and article_index extras. From them it either fetches the article
 * through the Retrofit ApiService or takes it from a parcelable extra. It also fetches the ids on
 * either side in that array, so vertical swipes on the SwipeBackLayout can open the next or
 * previous article in a new instance of this activity. Once a page finishes loading, the code
 * drives the template's JavaScript through loadUrl, and that JavaScript calls back into the public
 * @JavascriptInterface methods. Comment counts come from the API and from EventBus events.
 */
package com.renmerel.appso.module.article.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.inad.AdManager;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.log.exception.LogException;
import com.renmerel.appso.event.LongIntPair;
import com.renmerel.appso.event.TimedFlag;
import com.renmerel.appso.fragment.DownloadDialogFragment;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.model.ArticleVotedMeta;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.model.Empty;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.module.analytics.AnalyticsTracker;
import com.renmerel.appso.module.article.ui.dialog.ProgressDialogFragment;
import com.renmerel.appso.module.article.ui.dialog.QrCodeDialogFragment;
import com.renmerel.appso.module.article.ui.optiondialog.AppOptionDialogFragment;
import com.renmerel.appso.module.browser.ui.activity.BrowserActivity;
import com.renmerel.appso.module.comment.ui.activity.CommentListActivity;
import com.renmerel.appso.module.setting.ui.dialog.ShareDialogFragment;
import com.renmerel.appso.network.ApiService;
import com.renmerel.appso.network.AppsoCallback;
import com.renmerel.appso.network.NetworkClient;
import com.renmerel.appso.service.VoteService;
import com.renmerel.appso.util.DensityUtil;
import com.renmerel.appso.util.Navigator;
import com.renmerel.appso.util.NetworkUtils;
import com.renmerel.appso.util.ShareImageUtil;
import com.renmerel.appso.util.SnackbarHelper;
import com.renmerel.appso.util.ThrottleClickListener;
import com.renmerel.appso.util.TimeFormatter;
import com.renmerel.appso.util.UserSession;
import com.renmerel.appso.util.WechatApiFactory;
import com.renmerel.appso.util.WeiboShareFactory;
import com.renmerel.appso.util.WeiboShareListener;
import com.renmerel.appso.widget.ObservableWebView;
import com.renmerel.appso.widget.SwipeBackLayout;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class ArticleActivity extends BaseActivity {
    private final String logTag = "ArticleActivity";
    private final String templateAsset = "app_article.html";
    /**
     * Horizontal content padding in dp. It is written into the template, and it is subtracted
     * twice from the adjusted width to get the cover image width.
     */
    private final int screenContentPadding = 24;
    /**
     * Request kinds passed to loadArticle, so its shared callback knows whether a result is the
     * article to show or a neighbour for a swipe preview.
     */
    private final int sourceCurrent = 0;
    private final int sourceNext = 1;
    private final int sourcePrevious = 2;
    private DisplayMetrics displayMetrics;
    /**
     * Pixel value of 50dp, set in initData. During a bottom swipe, the action bar is moved down by
     * this value times the swipe offset.
     */
    private int slideDistance;

    private IWXAPI wxApi;
    private WbShareHandler weiboShareHandler;
    private ApiService articleApi;
    /**
     * Stays true until the first onResume, so the click analytics events are sent once per
     * activity instance and not on every resume.
     */
    private boolean firstResume;

    /**
     * Ids of the list the reader came from. articleIndex points at the shown article, except when
     * articleFrom is 2, where only element 0 is read.
     */
    private int articleIds[];
    /**
     * Filled from the JSON passed to the first clickImg call and reused for every later tap.
     */
    private ArrayList<String> imageUrls;
    private Article article;
    /**
     * Advertisement entry shown at the bottom of the page. It is filled by AdManager callbacks,
     * either from loadFromIntent or from onPageFinished.
     */
    private Article adArticle;
    /**
     * The three article requests are kept so cancelRequests can cancel them in onDestroy.
     */
    private Call<Article> currentCall;
    private Call<Article> nextCall;
    private Call<Article> previousCall;
    /**
     * Latest known comment count. It is passed to CommentListActivity when the comment button is
     * tapped.
     */
    private int commentCount;
    private int articleFrom;
    private int articleIndex;
    /**
     * Set once the reader scrolls to 95%, so the bottom ad display event is sent at most once.
     */
    private boolean adDisplayed = false;
    /**
     * Makes clickImg drop the last URL of the parsed list only once, even though the same list is
     * reused.
     */
    private boolean imagesTrimmed = false;
    private ProgressDialogFragment progressDialog;
    /**
     * Strong reference to the Picasso Target for the Weibo share. Picasso holds targets only
     * weakly, so a local-only target could be collected before the bitmap arrives.
     */
    private Target weiboShareTarget;

    private SwipeBackLayout swipeBackLayout;
    private ProgressBarDeterminate progressBar;
    private ObservableWebView webView;
    private LinearLayout bottomActionView;

    private RelativeLayout previousLayout;
    private TextView noMorePreviousTv;
    private TextView previousTitleTv;
    private ImageView previousArrowLeft;
    private ImageView previousArrowRight;

    private RelativeLayout nextLayout;
    private TextView nextTitleTv;
    private ImageView nextArrowLeft;
    private ImageView nextArrowRight;

    private ImageView likeIcon;
    private TextView likeCountTv;

    private ImageView downloadIcon;
    private TextView downloadTv;

    private TextView commentCountTv;

    /**
     * Offsets from the previous swipe callback. They let the listeners react only when the offset
     * crosses a threshold, not on every move.
     */
    private float lastBottomOffset = 0;
    private float lastTopOffset = 0;

    /**
     * Reads the whole asset template on every call and fills its ##placeholders## from the current
     * article field and the screen width. The article field must therefore be set before this
     * runs.
     */
    private String buildHtml(String body) {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            InputStream inputStream =
                    ApplicationHolder.getApplication()
                            .getResources()
                            .getAssets()
                            .open(templateAsset);
            BufferedReader bufferedReader =
                    new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String readString = null;
            // readLine strips line terminators, so a newline is added back to keep the template's
            // line structure.
            while ((readString = bufferedReader.readLine()) != null) {
                stringBuilder.append(readString + "\n");
            }

            inputStream.close();
        } catch (IOException e) {
            // On a read failure the builder holds only what was read, possibly nothing. The
            // replacements below then have little or nothing to act on, and the WebView gets
            // partial or empty HTML.
            AppLog.error("appso.article", new LogException(e), "读取模版 HTML 文件时出现异常");
        }

        // Example: if pxToDp turns the width into 360dp, the adjusted width is 361, the cover
        // image width is 361 - 48 = 313, and the video and cover height is (int) (361 * 0.625) =
        // 225.
        int screenWidth = displayMetrics.widthPixels;
        int adjustedScreenWidth = DensityUtil.pxToDp(ApplicationHolder.getApplication(), screenWidth) + 1;
        int adjustedScreenWidthCoverImage = adjustedScreenWidth - this.screenContentPadding * 2;
        int videoHeight = (int) (adjustedScreenWidth * 0.625f);
        // When the author name is null or empty, the meta line shows only the relative publish
        // time. Otherwise it reads "author / time".
        String authorAndPub = article.getAuthorName();
        String publishedAt = TimeFormatter.formatRelativeTime(article.getPublishedAt());

        if (!TextUtils.isEmpty(authorAndPub)) {
            authorAndPub += " / " + publishedAt;
        } else {
            authorAndPub = publishedAt;
        }

        // Title, cover URL and meta are HTML-encoded, but the article body is inserted as it is.
        // The ad cover height divides the adjusted width by a fixed ratio and rounds up: 361 gives
        // ceil(140.09) = 141.
        String html = stringBuilder.toString()
                .replace("##ScreenImageAdjustWidth##", "" + adjustedScreenWidth)
                .replace("##ScreenImageAdjustMarginLeft##", "-" + this.screenContentPadding)
                .replace("##ScreenAdjustWidth##", "" + adjustedScreenWidthCoverImage)
                .replace("##ContentPadding##", "" + this.screenContentPadding)
                .replace("##VideoHeight##", "" + videoHeight)
                .replace("##CoverHeight##", "" + videoHeight)
                .replace("##articleImageUrl##", TextUtils.htmlEncode(article.getCoverImageUrl()))
                .replace("##articleTitle##", TextUtils.htmlEncode(article.getTitle()))
                .replace("##authorAndPubMeta##", TextUtils.htmlEncode(authorAndPub))
                .replace("##Body##", body)
                .replace("##adCoverHeight##", String.valueOf((int) Math.ceil(adjustedScreenWidth / 2.576923076923077)));

        return html;
    }

    /**
     * Starts an async fetch and returns the Call so the caller can store it for cancelling. The
     * kind decides the outcome. A current article is stored in the article field and rendered. A
     * next or previous one only fills the swipe preview.
     */
    private Call<Article> loadArticle(long articleId, final int kind) {
        Call<Article> detailCall = articleApi.getArticle(articleId);
        detailCall.enqueue(new AppsoCallback<Article>(this, false) {
            @Override
            public void onSuccess(Article article) {
                // The progress dialog is shown only for the current article, so only that request
                // hides it.
                if (kind == sourceCurrent) {
                    hideProgress();
                }
                switch (kind) {
                    case sourceCurrent:
                        ArticleActivity.this.article = article;
                        showArticle(ArticleActivity.this.article);
                        break;
                    case sourceNext:
                        setupNextSwipe(article);
                        break;
                    case sourcePrevious:
                        setupPreviousSwipe(article);
                        break;
                }
            }

            @Override
            public void onError(int errorCode) {
                super.onError(errorCode);
                // A failed neighbour fetch is left to the base callback and shows nothing here.
                // The swipe for that side is then never set up.
                if (kind == sourceCurrent) {
                    hideProgress();
                    SnackbarHelper.makeSnackbar(ArticleActivity.this, R.string.network_error).show();
                }
            }
        });
        return detailCall;
    }

    /**
     * Stores the count for CommentListActivity and formats it into the bottom bar label. Called
     * with 0 before each real count arrives.
     */
    private void updateCommentCount(int count) {
        commentCount = count;
        String commentText =
                String.format(getResources().getString(R.string.app_comment_count), count);
        commentCountTv.setText(commentText);
    }

    private void loadCommentCount(long articleId) {
        // The article id and the Android platform flag go into the path and query. Only the total
        // count from the response meta is used.
        String url = "https://sso.renmerel.com/api/v5/appso/article/" + articleId + "/comment/?platform=android";
        articleApi.getComments(url).enqueue(new AppsoCallback<ListResponse<Comment>>(this, false) {
            @Override
            public void onSuccess(ListResponse<Comment> response) {
                super.onSuccess(response);
                updateCommentCount(response.getMeta().getTotalCount());
            }
        });
    }

    /**
     * Asks the server whether the logged-in user voted for this id. Only the first entry of the
     * data list is read, and it updates the article field, not a parameter.
     */
    private void loadVoteStatus(long articleId) {
        articleApi.getVotedArticles(Long.toString(articleId))
                .enqueue(new AppsoCallback<ListResponse<ArticleVotedMeta>>(this, false) {
                    @Override
                    public void onSuccess(ListResponse<ArticleVotedMeta> response) {
                        super.onSuccess(response);
                        if (response.getData() != null && response.getData().size() > 0) {
                            article.setVoted(response.getData().get(0).isVoted());
                            updateVoteViews(article);
                        }
                    }
                });
    }

    /**
     * Does nothing when the activity is destroyed or the WebView is gone, so late network
     * callbacks cannot touch dead views. The base URL is null, so relative URLs in the HTML have
     * no origin to resolve against.
     */
    private void showArticle(Article article) {
        if (!NetworkUtils.isActivityDestroyed(this) && webView != null) {
            String html = buildHtml(article.getContent());

            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

            updateVoteViews(article);
            updateDownloadButton(article);
            // The label is reset to 0 first because the new count is fetched asynchronously and
            // may never arrive.
            updateCommentCount(0);
            loadCommentCount(article.getId());

            if (UserSession.isLoggedIn()) {
                loadVoteStatus(article.getId());
            }
            // Screen name is "Article_<id>_<title>". For example, ids {7, 9} and index 1 give
            // "Article_9_<title>". When articleFrom is 2 the id always comes from element 0.
            this.sessionManager.setScreenName(String.format("Article_%s",
                    articleFrom == 2
                            ? Integer.toString(articleIds[0]) + "_" + article.getTitle()
                            : Integer.toString(articleIds[articleIndex]) + "_" + article.getTitle()));
            this.sessionManager.sendScreenView();
        }
    }

    /**
     * The red heart marks a voted article. The count label is refreshed from the article each
     * time, so it also shows optimistic changes made by the like button.
     */
    private void updateVoteViews(Article article) {
        if (article.isVoted()) {
            likeIcon.setImageResource(R.drawable.ic_favorite_red);
        } else {
            likeIcon.setImageResource(R.drawable.collection);
        }
        likeCountTv.setText(String.format(getResources().getString(R.string.app_like_count),
                article.getVoteCount()));
    }

    /**
     * Enables the bottom drag edge and shows the next article's title. A completed swipe opens
     * that article in a new instance of this activity.
     */
    private void setupNextSwipe(final Article article) {
        swipeBackLayout.setEnabled(true);
        swipeBackLayout.setDragEdge(SwipeBackLayout.DragEdge.BOTTOM);
        nextTitleTv.setText(article.getTitle());

        swipeBackLayout.setBottomEdgeSwipeBackListener(new SwipeBackLayout.BottomSwipeListener() {
            @Override
            public void onSwipe(float offset, float percentage) {
                bottomActionView.setTranslationY(slideDistance * offset);

                // The next-article panel fades in once the offset passes 0.03 and fades out when
                // it drops back. Comparing with lastBottomOffset starts each animation only on a
                // crossing.
                if (offset >= 0.03 && lastBottomOffset < 0.03) {
                    nextLayout.animate().alpha(1.0f)
                            .setInterpolator(new AccelerateInterpolator(8));
                } else if (offset < 0.03 && lastBottomOffset >= 0.03) {
                    nextLayout.animate().alpha(0.0f)
                            .setInterpolator(new DecelerateInterpolator(4));
                }

                // Arrow angle rises from 0 at 2/3 of the swipe to 30 degrees at the full swipe.
                // For example, percentage 0.8 gives 72 - 60 = 12 degrees. The right arrow mirrors
                // it as 180 - angle.
                float angle = percentage * 90.0f - 60.0f;
                if (angle > 30.0f) {
                    angle = 30.0f;
                } else if (angle < 0.0f) {
                    angle = 0.0f;
                }

                nextArrowLeft.setRotation(angle);
                nextArrowRight.setRotation(180 - angle);

                lastBottomOffset = offset;
            }
        });

        swipeBackLayout.setBottomEdgeTriggerListener(new SwipeBackLayout.BottomTriggerListener() {
            @Override
            public void onTrigger() {
                Intent intent = new Intent(ArticleActivity.this, ArticleActivity.class);
                // article_from 1 makes the new instance show the passed article_model without
                // fetching it again, and it then loads its own neighbours around the new index.
                intent.putExtra("article_from", 1);
                intent.putExtra("article_ids", articleIds);
                intent.putExtra("article_index", articleIndex + 1);
                intent.putExtra("article_model", article);
                ArticleActivity.this.startActivity(intent);
                // Finishing this activity and turning off the transition makes the switch look
                // like an in-place page change instead of a stacked screen.
                ArticleActivity.this.finish();
                ArticleActivity.this.overridePendingTransition(0, 0);
            }
        });
    }

    private void setupPreviousSwipe(final Article article) {
        swipeBackLayout.setEnabled(true);
        swipeBackLayout.setDragEdge(SwipeBackLayout.DragEdge.TOP);
        previousTitleTv.setText(article.getTitle());

        swipeBackLayout.setTopEdgeSwipeBackListener(new SwipeBackLayout.TopSwipeListener() {
            @Override
            public void onSwipe(float offset, float percentage) {
                // Mirror of the next-arrow maths. The angle falls from 0 at 2/3 of the swipe to
                // -30 degrees at the full swipe. For example, percentage 0.8 gives -12.
                float angle = 60.0f - percentage * 90.0f;
                if (angle > 0.0f) {
                    angle = 0.0f;
                } else if (angle < -30.0f) {
                    angle = -30.0f;
                }

                previousArrowLeft.setRotation(angle);
                previousArrowRight.setRotation(180 - angle);
            }
        });

        swipeBackLayout.setTopEdgeTriggerListener(new SwipeBackLayout.TopTriggerListener() {
            @Override
            public void onTrigger() {
                Intent intent = new Intent(ArticleActivity.this, ArticleActivity.class);
                intent.putExtra("article_from", 1);
                intent.putExtra("article_ids", articleIds);
                // Same hand-off as the next swipe, with the index moved one step back.
                intent.putExtra("article_index", articleIndex - 1);
                intent.putExtra("article_model", article);
                ArticleActivity.this.startActivity(intent);
                ArticleActivity.this.finish();
                ArticleActivity.this.overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Android apps take priority over mini apps for the icon and label. When neither exists, the
     * icon shows the forbidden state and only the text colour changes, so the label keeps its
     * layout text.
     */
    private void updateDownloadButton(Article article) {
        if (article.hasRelatedAndroidApps()) {
            downloadIcon.setImageResource(R.drawable.download_grey);
            downloadTv.setText(R.string.app_download);
        } else if (article.hasRelatedMiniApps()) {
            downloadIcon.setImageResource(R.drawable.mini_app);
            downloadTv.setText(R.string.mini_app);
        } else {
            downloadIcon.setImageResource(R.drawable.download_forbidden);
            downloadTv.setTextColor(ContextCompat.getColor(this, R.color.color45C));
        }
    }

    /**
     * Nothing is loaded unless article_index is at least 0 and article_ids is present, but the ad
     * request below runs in every case. With articleFrom 2, only element 0 is fetched and no
     * neighbours or swipes are set up.
     */
    private void loadFromIntent() {
        articleFrom = getIntent().getIntExtra("article_from", -1);
        articleIds = getIntent().getIntArrayExtra("article_ids");
        articleIndex = getIntent().getIntExtra("article_index", -1);

        if (articleIndex >= 0 && articleIds != null) {
            if (articleFrom == 2) {
                progressDialog = new ProgressDialogFragment();
                showProgress();
                // The progress dialog is created fresh on this path. hideProgress in the callback
                // dismisses it.
                currentCall = loadArticle(articleIds[0], sourceCurrent);
            } else {
                if (articleFrom == 0) {
                    progressDialog = new ProgressDialogFragment();
                    showProgress();
                    currentCall = loadArticle(articleIds[articleIndex], sourceCurrent);
                } else {
                    // Any other article_from value, such as 1 from a swipe, expects a ready
                    // article_model in the extras, so nothing is fetched for it.
                    article = getIntent().getParcelableExtra("article_model");
                    showArticle(article);
                }

                // A neighbour is fetched only when its index is inside the array. For example,
                // with 3 ids and index 2, only the previous one at index 1 is requested.
                if (articleIndex + 1 < articleIds.length) {
                    nextCall = loadArticle(articleIds[articleIndex + 1], sourceNext);
                }

                if (articleIndex - 1 >= 0) {
                    previousCall = loadArticle(articleIds[articleIndex - 1], sourcePrevious);
                } else if (articleIds.length > 1) {
                    setupNoPreviousSwipe();
                }
            }
        }

        // Starts the ad request early so onPageFinished can usually render it at once. The
        // destroyed and null checks keep a late callback from touching a finished activity.
        AdManager.getInstance().loadArticleAd(article -> {
            if (!NetworkUtils.isActivityDestroyed(ArticleActivity.this) && webView != null) {
                ArticleActivity.this.adArticle = article;
            }
        });
    }

    /**
     * Sets up a top swipe that only bounces back. The trigger threshold is lowered to 40dp once
     * dragging starts and restored to 15% of the screen height when the offset returns to 0.
     */
    private void setupNoPreviousSwipe() {
        swipeBackLayout.setEnabled(true);
        swipeBackLayout.setDragEdge(SwipeBackLayout.DragEdge.TOP);

        previousLayout.setVisibility(View.GONE);
        noMorePreviousTv.setVisibility(View.VISIBLE);

        swipeBackLayout.setTopEdgeSwipeBackListener(new SwipeBackLayout.TopSwipeListener() {
            @Override
            public void onSwipe(float offset, float percentage) {
                if (lastTopOffset <= 0.0f && offset > 0.0f) {
                    swipeBackLayout.finishAnchor = DensityUtil.dpToPx(ArticleActivity.this, 40f);
                }

                if (lastTopOffset > 0.0f && offset <= 0.0f) {
                    swipeBackLayout.finishAnchor = (int) (displayMetrics.heightPixels * 0.15);
                }

                lastTopOffset = offset;
            }
        });

        swipeBackLayout.setTopEdgeTriggerListener(new SwipeBackLayout.TopTriggerListener() {
            @Override
            public void onTrigger() {
                // No navigation happens here. The layout is animated back to offset 0 over 1000.
                swipeBackLayout.animateTo(0, 1000);
            }
        });
    }

    /**
     * Must run after webView is assigned in initView. JavaScript is enabled because the template
     * functions called through loadUrl and the "interface" bridge both need it.
     */
    private void setupWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content compatibility mode lets an HTTPS-free page load some insecure
            // resources on API 21 and later.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished load wires the template's image click handlers and renders the
                // ad. If the early ad request has not returned yet, a second request is made here.
                view.loadUrl("javascript:onImgClick()");
                if (adArticle == null) {
                    AdManager.getInstance().loadArticleAd(article -> {
                        if (!NetworkUtils.isActivityDestroyed(ArticleActivity.this) &&
                                webView != null) {
                            ArticleActivity.this.adArticle = article;
                            webView.loadUrl(String.format(
                                    "javascript:renderJiong('%s')",
                                    toJsStringContent(adArticle.getCoverImageUrl())));
                            adArticle.getAdEntity().reportImpression();
                        }
                    });
                } else {
                    view.loadUrl(String.format("javascript:renderJiong('%s')",
                            toJsStringContent(adArticle.getCoverImageUrl())));
                    adArticle.getAdEntity().reportImpression();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps every link out of the WebView. Non-image URLs open in
                // BrowserActivity with the article title. Image URLs are only logged, because taps
                // on images are handled by the template's JavaScript. The suffix check is
                // case-sensitive, so ".JPG" counts as a link.
                if (!url.endsWith(".bmp") && !url.endsWith(".jpg") && !url.endsWith(".jpeg") && !url.endsWith(".png") && !url.endsWith(".gif")) {
                    Intent intent = new Intent(ArticleActivity.this, BrowserActivity.class);
                    intent.putExtra("key_url", url);
                    intent.putExtra("key_title", article.getTitle());
                    startActivity(intent);
                }
                AppLog.debug(logTag, url);
                return true;
            }
        });

        // Cached resources are used even when expired, and the network is used only when nothing
        // is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setOnScrollChangeListener(progressListener);
        // Exposes this activity to page JavaScript as "interface". Only the methods marked
        // @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(this, "interface");
        webView.setLongClickable(true);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WebView webView = (WebView) view;
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                // getExtra holds the hit target, such as an image URL. The long press is consumed
                // only when there is one, so other long presses keep their default behaviour.
                if (hitTestResult.getExtra() != null) {
                    // escape the value so it stays inside the quoted JavaScript string
                    String extra = hitTestResult.getExtra().replace("\\", "\\\\").replace("'", "\\'");
                    webView.loadUrl("javascript:onImgLongClick('" + extra + "')");

                    return true;
                }
                return false;
            }
        });

        webView.setClickable(true);
    }

    private static String toJsStringContent(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("%", "\\u0025")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    // 分享文章
    private void reportShare() {
        // Fire-and-forget report that the article was shared. The base callback handles the
        // response.
        articleApi.shareArticle(new Empty(), article.getId())
                .enqueue(new AppsoCallback<>(this, false));
    }

    /**
     * Creates the dialog when needed and avoids showing it twice. showSafely is used instead of a
     * plain show.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }

        if (!progressDialog.isShowing()) {
            progressDialog.showSafely(getFragmentManager(), "AppSoProgress");
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Cancelling the article requests keeps their callbacks from rendering into a destroyed
     * activity. The comment count and vote status requests are not tracked here.
     */
    private void cancelRequests() {
        if (nextCall != null) {
            nextCall.cancel();
        }

        if (previousCall != null) {
            previousCall.cancel();
        }

        if (currentCall != null) {
            currentCall.cancel();
        }
    }

    private ObservableWebView.OnScrollChangeListener progressListener = new ObservableWebView.OnScrollChangeListener() {
        @Override
        public void onScrollProgress(int progress) {
            // Progress is the scroll position as a value up to 100, per the 95 threshold below.
            // The bottom ad display event is sent the first time it reaches 95.
            progressBar.setProgress(progress);
            if (progress >= 95 && !adDisplayed) {
                AnalyticsTracker.getInstance().sendEventWithLabel("AD_display",
                        "LoadingAD",
                        article.getArticleBottomAdTitle());
                adDisplayed = true;
            }
        }
    };

    /**
     * Called from page JavaScript. It opens the ad only when one is loaded, is flagged as an ad,
     * and the activity is still alive.
     */
    @JavascriptInterface
    public void clickAd() {
        if (!NetworkUtils.isActivityDestroyed(this) && adArticle != null && adArticle.isAd()) {
            Navigator.openArticleOrAd(adArticle, this);
            AnalyticsTracker.getInstance().sendEventWithLabel("AD_click",
                    "LoadingAD",
                    adArticle.getTitle());
        }
    }

    /**
     * The index is the tapped image's position, and value is a JSON array of image URLs. Only the
     * first call's JSON is parsed. Later calls reuse that list and ignore their value.
     */
    @JavascriptInterface
    public void clickImg(int index, String value) {
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
            imageUrls = new Gson().fromJson(value, new TypeToken<Collection<String>>() {
            }.getType());
        }

        if (!imagesTrimmed) {
            // The last URL of the parsed list is removed once before the viewer opens, so later
            // taps do not remove more entries.
            imageUrls.remove(imageUrls.size() - 1);
            imagesTrimmed = true;
        }

        Navigator.openImageViewer(imageUrls, index, this);
    }

    /**
     * Each share option logs an analytics event and reports the share to the server before
     * building its message.
     */
    private ShareDialogFragment.ShareListener shareListener = new ShareDialogFragment.ShareListener() {
        @Override
        public void shareWeibo() {
            ArticleActivity.this.sessionManager.sendEventWithLabel("tabbar", "AppWall_share", "weibo");
            reportShare();
            // The Weibo message combines a text object, made of title, share link and a fixed
            // suffix, with the cover image. It is sent only after Picasso delivers the bitmap, so
            // nothing is shared if the image fails to load.
            WeiboMultiMessage message = new WeiboMultiMessage();

            TextObject textObject = new TextObject();
            textObject.text = article.getTitle() + " "
                    + article.getShareLink() + " "
                    + getResources().getString(R.string.share_weibo_text);

            message.textObject = textObject;

            Target target = new Target() {
                @Override
                public void onBitmapFailed(Drawable drawable) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ImageObject io = new ImageObject();
                    io.setImageObject(bitmap);
                    message.imageObject = io;

                    weiboShareHandler.shareMessage(message, false);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            };

            weiboShareTarget = target;
            Picasso.with(ArticleActivity.this)
                    .load(article.getCoverImageUrl())
                    .into(target);
        }

        @Override
        public void shareWeixin() {
            ArticleActivity.this.sessionManager.sendEventWithLabel("tabbar", "AppWall_share", "wx");
            reportShare();
            // Picasso's synchronous get cannot run on the main thread, so the thumbnail is loaded
            // on a new thread. The request is then sent back on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap thumbBmp;
                    try {
                        thumbBmp = Picasso.with(ArticleActivity.this)
                                .load(article.getCoverImageUrl())
                                .resize(80, 80)
                                .get();
                    } catch (Exception e) {
                        AppLog.logError(logTag, e.getMessage());
                        // When the cover cannot be loaded, the launcher icon is used as the
                        // thumbnail so the share still goes out.
                        thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    }

                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = article.getShareLink();
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = article.getTitle();
                    msg.thumbData = ShareImageUtil.toPngBytes(thumbBmp, true);

                    final SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // A random transaction id lets each WeChat request be told apart from the
                    // others. The session scene sends it to a chat.
                    req.transaction = UUID.randomUUID().toString();
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wxApi.sendReq(req);
                        }
                    });
                }
            }).start();
        }

        @Override
        public void shareMoment() {
            ArticleActivity.this.sessionManager.sendEventWithLabel("tabbar", "AppWall_share", "wx_pyq");
            reportShare();
            // Same flow as shareWeixin, except that the timeline scene posts the link to WeChat
            // Moments and a different event label is used.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap thumbBmp;
                    try {
                        thumbBmp = Picasso.with(ArticleActivity.this)
                                .load(article.getCoverImageUrl())
                                .resize(80, 80)
                                .get();
                    } catch (Exception e) {
                        AppLog.logError(logTag, e.getMessage());
                        thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    }

                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = article.getShareLink();
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = article.getTitle();
                    msg.thumbData = ShareImageUtil.toPngBytes(thumbBmp, true);

                    final SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = UUID.randomUUID().toString();
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wxApi.sendReq(req);
                        }
                    });
                }
            }).start();
        }

        @Override
        public void shareMore() {
            ArticleActivity.this.sessionManager.sendEventWithLabel("tabbar", "AppWall_share", "other");
            reportShare();
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            // Title and share link are joined with no separator, and the chooser depends on apps
            // handling ACTION_SEND for plain text.
            i.putExtra(Intent.EXTRA_TEXT, article.getTitle() + article.getShareLink());
            startActivity(i);
        }
    };

    @Override
    protected void initData() {
        // These values must be ready before initView runs, because initView reads displayMetrics
        // for the swipe threshold and buildHtml reads it for widths.
        displayMetrics = ApplicationHolder.getApplication().getResources().getDisplayMetrics();
        slideDistance = DensityUtil.dpToPx(this, 50.0f);
        articleApi = NetworkClient.createService(ApiService.class);
        weiboShareHandler = WeiboShareFactory.createShareHandler(this);
        wxApi = WechatApiFactory.createApi(this);
        firstResume = true;
    }

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy, so onEvent receives comment count updates
        // only while the activity exists.
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_article);
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipe_back_layout);
        // Swipes stay off until a neighbour or the no-previous case enables them. The default
        // trigger threshold is 15% of the screen height.
        swipeBackLayout.setEnabled(false);
        swipeBackLayout.setFinishAnchor(
                (int) (this.displayMetrics.heightPixels * 0.15));

        progressBar = (ProgressBarDeterminate) findViewById(R.id.progress_bar);
        progressBar.setProgress(0);

        webView = (ObservableWebView) findViewById(R.id.web_view);

        setupWebView();

        bottomActionView = (LinearLayout) findViewById(R.id.bottom_action_view);

        previousLayout = (RelativeLayout) findViewById(R.id.previous_rl);
        noMorePreviousTv = (TextView) findViewById(R.id.no_more_previous_tv);
        previousTitleTv = (TextView) findViewById(R.id.previous_title_tv);
        previousArrowLeft = (ImageView) findViewById(R.id.previous_arrow_left);
        previousArrowRight = (ImageView) findViewById(R.id.previous_arrow_right);

        nextLayout = (RelativeLayout) findViewById(R.id.next_rl);
        nextTitleTv = (TextView) findViewById(R.id.next_title_tv);
        nextArrowLeft = (ImageView) findViewById(R.id.arrow_left);
        nextArrowRight = (ImageView) findViewById(R.id.arrow_right);

        likeIcon = (ImageView) findViewById(R.id.like_iv);
        likeCountTv = (TextView) findViewById(R.id.like_count_tv);

        downloadIcon = (ImageView) findViewById(R.id.download_icon);
        downloadTv = (TextView) findViewById(R.id.download_tv);

        commentCountTv = (TextView) findViewById(R.id.comment_count_tv);

        // Both counters show 0 until the article and its counts arrive.
        likeCountTv.setText(String.format(getResources().getString(R.string.app_like_count), 0));
        updateCommentCount(0);

        findViewById(R.id.back_rl).setOnClickListener(v -> finish());
        // Updates the vote state and count optimistically before the request. VoteService does the
        // network work, and the TimedFlag event lets other screens sync. For example, a voted
        // article with 10 votes becomes unvoted with 9 and vote_action 1.
        findViewById(R.id.like_ll).setOnClickListener(new ThrottleClickListener(this, 500, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (article == null) {
                    return;
                }

                if (article.isVoted()) {
                    article.setVoted(false);
                    article.setVoteCount(article.getVoteCount() - 1);
                } else {
                    article.setVoted(true);
                    article.setVoteCount(article.getVoteCount() + 1);
                }

                updateVoteViews(article);
                Intent intent = new Intent(ArticleActivity.this, VoteService.class);
                intent.putExtra("vote_type", "article_vote");
                intent.putExtra("vote_action", article.isVoted() ? 0 : 1);
                intent.putExtra("vote_id", article.getId());
                ArticleActivity.this.startService(intent);
                EventBus.getDefault().post(new TimedFlag(
                        article.getId(), article.isVoted(), article.getVoteCount()));
                sessionManager.sendEvent("tabbar", "article_collection");
            }
        }));

        // The count passed along is the last one this screen received, which may still be 0 if the
        // fetch has not returned.
        findViewById(R.id.comment_ll).setOnClickListener(new ThrottleClickListener(500, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (article == null) {
                    return;
                }
                Intent intent = new Intent(ArticleActivity.this, CommentListActivity.class);
                intent.putExtra("comment_type", "article");
                intent.putExtra("comment_id", article.getId());
                intent.putExtra("comment_count", commentCount);
                startActivity(intent);
                ArticleActivity.this.sessionManager.sendEventWithLabel("tabbar", "article_comment", "article");
            }
        }));

        // Mini apps are checked before Android apps here. With several entries, a chooser opens,
        // with list type 1 for mini apps and 0 for apps. With exactly one, it opens directly: a
        // mini app URL in the browser, or an app's download dialog.
        findViewById(R.id.download_ll).setOnClickListener(new ThrottleClickListener(500, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (article == null) {
                    return;
                }
                if (article.hasRelatedMiniApps()) {
                    List<Article.Miniapp> miniappList =
                            article.getRelatedMiniApps();
                    if (miniappList.size() > 1) {
                        AppOptionDialogFragment dialog = new AppOptionDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("miniapp_list",
                                (ArrayList<? extends Parcelable>) miniappList);
                        dialog.setArguments(bundle);
                        dialog.setListType(1);
                        dialog.show(getSupportFragmentManager(), "ArticleActivity");
                    } else {
                        Intent intent = new Intent(ArticleActivity.this,
                                BrowserActivity.class);
                        intent.putExtra("key_url",
                                miniappList.get(0).getMiniappUrl());
                        ArticleActivity.this.startActivity(intent);
                    }
                    return;
                }


                if (article.hasRelatedAndroidApps()) {
                    List<Article.App> appList = article.getRelatedAndroidApps();
                    if (appList.size() > 1) {
                        AppOptionDialogFragment dialog = new AppOptionDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("app_list", (ArrayList<? extends Parcelable>) appList);
                        dialog.setArguments(bundle);
                        dialog.setListType(0);
                        dialog.show(getSupportFragmentManager(), "ArticleActivity");
                    } else {
                        DownloadDialogFragment downloadDialogFragment = new DownloadDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList(
                                "download_link_list",
                                (ArrayList<? extends Parcelable>) appList.get(0).getDownloadLinks());
                        bundle.putLong("app_id", appList.get(0).getId());
                        bundle.putString("key_app_name", appList.get(0).getName());
                        downloadDialogFragment.setArguments(bundle);
                        downloadDialogFragment.show(getSupportFragmentManager(), "ArticleActivity");
                    }
                }
            }
        }));

        findViewById(R.id.share_ll).setOnClickListener(new ThrottleClickListener(500, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (article == null) {
                    return;
                }
                // The dialog calls back into shareListener for the option the reader picks.
                ShareDialogFragment dialog = new ShareDialogFragment();
                dialog.setListener(shareListener);
                dialog.show(getSupportFragmentManager(), "ArticleActivity");
            }
        }));

        // Runs last because showArticle and the swipe setup use the views found above.
        loadFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRequests();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. It updates the label only when the event's timeMillis equals
     * the shown article's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LongIntPair longIntPair) {
        if (longIntPair.timeMillis == article.getId()) {
            updateCommentCount(longIntPair.count);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns share results through a new intent to this activity. Passing it on lets
        // WeiboShareListener report the outcome.
        weiboShareHandler.doResultIntent(intent, new WeiboShareListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // WebView.onPause is called through reflection, and any failure is only logged at
            // debug level, so pausing the activity never throws here.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (Exception e) {
            AppLog.debug(logTag, "使用反射调用 WebView onPause 方法时出现异常 =>" + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            // article_from_for_ga picks the event label. Values 3, 4 and 5 map to collection,
            // search and push. Anything else, including the default 1, is labelled as article.
            int mSource = getIntent().getIntExtra("article_from_for_ga", 1);
            this.sessionManager.sendEvent("click", "article_click");
            switch (mSource) {
                case 3:
                    this.sessionManager.sendEventWithLabel("click", "article_click", "collection");
                    break;
                case 4:
                    this.sessionManager.sendEventWithLabel("click", "article_click", "searchAsync");
                    break;
                case 5:
                    this.sessionManager.sendEventWithLabel("click", "article_click", "push");
                    break;
                default:
                    this.sessionManager.sendEventWithLabel("click", "article_click", "article");
                    break;
            }
            firstResume = false;
        }
        try {
            // Resumes the WebView on every resume, matching the reflective pause in onPause.
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (Exception e) {
            AppLog.debug(logTag, "使用反射调用 WebView onResume 方法时出现异常 =>" + e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the launching intent to AVAnalytics on every start, not only on the first one.
        AVAnalytics.trackAppOpened(getIntent());
    }

    /**
     * Called from page JavaScript with an app id. It shows that app's QR code dialog, with no
     * fragment tag.
     */
    @JavascriptInterface
    public void showAppOption(String appId) {
        QrCodeDialogFragment.newInstance(appId).show(getSupportFragmentManager(), null);
    }
}
