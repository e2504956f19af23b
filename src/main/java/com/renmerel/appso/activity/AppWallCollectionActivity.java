/*
 * Shows one app-wall collection: a screenshot pager behind a draggable bottom sheet that holds app
 * info, a short list of app walls, related articles, and a like, comment and share bar. initViews
 * builds the views and calls loadData, which starts two parallel requests keyed by the
 * "app_wall_id" extra. The collection reply triggers the related-article, vote-status and comment
 * requests, and its result is stored in the shared field collection that most click handlers and
 * event subscribers check before acting. EventBus subscribers keep the list, counts and sheet
 * state in step with other screens. The nested AppWallShareListener turns a collection plus one
 * app wall into Weibo, WeChat, Moments or plain-text shares.
 */
package com.renmerel.appso.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.renmerel.appso.R;
import com.renmerel.appso.adapter.AppWallAdapter;
import com.renmerel.appso.adapter.RelatedArticleAdapter;
import com.renmerel.appso.adapter.ScreenshotPagerAdapter;
import com.renmerel.appso.application.AppSoApplication;
import com.renmerel.appso.event.AppWallDeletedEvent;
import com.renmerel.appso.event.AppWallVoteEvent;
import com.renmerel.appso.event.BottomSheetCollapseEvent;
import com.renmerel.appso.event.BottomSheetToggleEvent;
import com.renmerel.appso.event.CollectionVoteEvent;
import com.renmerel.appso.fragment.AppWallCollectionDialog;
import com.renmerel.appso.fragment.AppWallDetailDialog;
import com.renmerel.appso.fragment.DownloadLinkDialog;
import com.renmerel.appso.fragment.FirstEnterDialog;
import com.renmerel.appso.fragment.FirstVoteDialog;
import com.renmerel.appso.fragment.ProgressDialog;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.AppWallVoteMeta;
import com.renmerel.appso.model.AppWallVotedMeta;
import com.renmerel.appso.model.CollectionVotedMeta;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.model.Empty;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.model.RelatedArticle;
import com.renmerel.appso.network.ApiCallback;
import com.renmerel.appso.network.AppSoService;
import com.renmerel.appso.network.ServiceFactory;
import com.renmerel.appso.service.VoteService;
import com.renmerel.appso.util.AppWallVoteLoader;
import com.renmerel.appso.util.EventTracker;
import com.renmerel.appso.util.ImageFileUtil;
import com.renmerel.appso.util.NetworkUtil;
import com.renmerel.appso.util.PrefHelper;
import com.renmerel.appso.util.ScreenUtil;
import com.renmerel.appso.util.ShareImageUtil;
import com.renmerel.appso.util.ThrottledClickListener;
import com.renmerel.appso.util.WeiboApiHelper;
import com.renmerel.appso.util.WxApiHelper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most fields are filled in initViews, so any code path that reaches the views or
 * bottomSheetBehavior assumes initViews has already run.
 */
public class AppWallCollectionActivity extends BaseActivity {

    // views
    // screenshot pager and its indicator
    private RelativeLayout indicatorLayout;
    /**
     * The pager is scaled up to 1.2 while the sheet sits at or above collapsed, and shrinks toward
     * 1.0 as the sheet slides down into the hidden range.
     */
    private ViewPager screenshotPager;
    private UnderlinePageIndicator pageIndicator;

    // tool bar view, to hide or show
    private Toolbar toolbar;
    private TextView actionTitleView;

    /**
     * Root of the draggable sheet; bottomSheetBehavior is obtained from this view and it is
     * re-laid out after list changes.
     */
    private RelativeLayout bottomSheetLayout;
    private View dividerView;

    private LinearLayout appInfoLayout;
    private FrameLayout triangleLayout;

    private RoundedImageView appIconView;
    private TextView appNameView;

    private LinearLayout appWallListLayout;
    private TextView appWallListTitle;
    private RecyclerView appWallRecycler;
    private TextView loadMoreView;

    private LinearLayout relatedArticleLayout;
    private TextView relatedArticleTitle;
    private RecyclerView relatedArticleRecycler;

    private LinearLayout bottomBarLayout;
    private FrameLayout dividerFrame;
    private TextView likeCountView;
    private ImageView likeIcon;
    private TextView commentCountView;
    private ImageView commentIcon;
    private TextView shareTextView;
    private ImageView shareIcon;

    // data for app wall list
    private List<AppWall> appWalls;
    // data for related article list
    private List<RelatedArticle> relatedArticles;

    private AppWallAdapter appWallAdapter;
    private RelatedArticleAdapter relatedArticleAdapter;

    /**
     * Its state decides what back, the toggle and collapse events and the like icon colour do.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Pixel height of the display, read in initServices; 80% of it is passed to the behavior in
     * initViews.
     */
    private int screenHeight;
    /**
     * Last known total comment count, forwarded to CommentActivity so it can show a count before
     * loading.
     */
    private int commentCount;
    /**
     * Server-side total of app walls, which can exceed the five loaded here; removal decrements it
     * by one.
     */
    private int appWallCount;
    private ProgressDialog progressDialog;

    /**
     * Null until the collection request succeeds, so every handler that reads it either checks for
     * null or runs only after bindCollection.
     */
    private AppWallCollection collection;
    /**
     * Taken from the launching intent; 0 when the extra is missing.
     */
    private long appWallId;

    private AppSoService apiService;

    /**
     * True only until the first onResume, so the click event is tracked once per activity instance
     * and not on every return.
     */
    private boolean firstResume;
    /**
     * Set in onResume and cleared in onPause; the delayed first-enter tip reads it so the dialog
     * is not shown while paused.
     */
    private boolean resumed;
    private final String TAG = "AppWallCollectionActivity";

    /**
     * Previous onSlide offset; starts at 0, which lies above the -0.7 threshold, so the first
     * downward crossing is detected.
     */
    private float lastSlideOffset = 0;
    /**
     * Tracks whether showBottomBar or hideBottomBar ran last, so the toggle event and back
     * handling know which one to call next.
     */
    private boolean bottomBarVisible = true;

    /**
     * Runs before the views exist; initViews depends on screenHeight and apiService being set
     * here.
     */
    @Override
    protected void initServices() {
        super.initServices();

        screenHeight = AppSoApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
        apiService = ServiceFactory.create(AppSoService.class);

        firstResume = true;
    }


    /**
     * Builds every view, wires the four bottom-bar actions and the sheet behaviour, then starts
     * loading, so loadData sees fully initialised views.
     */
    @Override
    protected void initViews() {
        EventBus.a().a(this);
        super.initViews();
        // Lets content draw under the status bar; the toolbar margin set below pushes it back down
        // by the status bar height.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Status bar colour can only be set from API 21 up; older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_app_wall);

        findViewById(R.id.back_ll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleBack();
                    }
                }
        );

        screenshotPager = (ViewPager) findViewById(R.id.view_pager);

        // screenshot foreground image view
        screenshotForeground = (ImageView) findViewById(R.id.screenshot_foreground_iv);

        indicatorLayout = (RelativeLayout) findViewById(R.id.indicator_rl);
        dividerView = findViewById(R.id.divider);

        pageIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setSelectedColor(ContextCompat.getColor(this, R.color.white));
        pageIndicator.setFades(false);

        // init tool bar view
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Without this top margin the toolbar would sit under the transparent status bar because
        // of the fullscreen layout flags.
        CoordinatorLayout.LayoutParams toolbarParams = (CoordinatorLayout.LayoutParams) toolbar.getLayoutParams();
        toolbarParams.setMargins(0, ScreenUtil.getStatusBarHeight(), 0, 0);
        toolbar.setLayoutParams(toolbarParams);
        actionTitleView = (TextView) findViewById(R.id.action_title_tv);

        // init bottom sheet view
        bottomSheetLayout = (RelativeLayout) findViewById(R.id.bottom_sheet);

        appInfoLayout = (LinearLayout) findViewById(R.id.app_info_ll);
        triangleLayout = (FrameLayout) findViewById(R.id.triangle_fl);
        appIconView = (RoundedImageView) findViewById(R.id.app_icon);
        appNameView = (TextView) findViewById(R.id.app_name_tv);

        appWallListLayout = (LinearLayout) findViewById(R.id.app_wall_list_ll);
        appWallListTitle = (TextView) findViewById(R.id.app_wall_list_title);
        appWallRecycler = (RecyclerView) findViewById(R.id.app_wall_list);
        appWallRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The list sits inside the scrolling sheet, so its own nested scrolling is turned off and
        // the sheet takes the drag.
        appWallRecycler.setNestedScrollingEnabled(false);
        loadMoreView = (TextView) findViewById(R.id.app_wall_list_load_more);

        relatedArticleLayout = (LinearLayout) findViewById(R.id.related_article_ll);
        relatedArticleTitle = (TextView) findViewById(R.id.related_article_title);
        relatedArticleRecycler = (RecyclerView) findViewById(R.id.related_article_list);
        relatedArticleRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // init bottom bar view
        dividerFrame = (FrameLayout) findViewById(R.id.divider_fr);
        bottomBarLayout = (LinearLayout) findViewById(R.id.bottom_bar_ll);
        likeIcon = (ImageView) findViewById(R.id.like_iv);
        likeCountView = (TextView) findViewById(R.id.like_count_tv);
        // Shows zero likes until bindCollection or a like click writes the real count.
        likeCountView.setText(String.format(getResources()
                .getString(R.string.app_like_count), 0));
        commentIcon = (ImageView) findViewById(R.id.comment_iv);
        commentCountView = (TextView) findViewById(R.id.comment_count_tv);
        // Called after commentCountView is looked up, because setCommentCount writes to that view.
        setCommentCount(0);    // init comment number
        shareIcon = (ImageView) findViewById(R.id.share_iv);
        shareTextView = (TextView) findViewById(R.id.share_tv);

        // set click listener
        // like app wall collection
        findViewById(R.id.like_ll)
                .setOnClickListener(new ThrottledClickListener(this, 500, new View.OnClickListener() {
                    // Clicks are throttled to one per 500 ms, so a fast double tap cannot toggle
                    // twice.
                    @Override
                    public void onClick(View v) {
                        // The like is applied locally first: the voted flag flips and the count
                        // moves by one, for example 12 becomes 13 on like and 13 returns to 12 on
                        // unlike; VoteService is then told about the change.
                        if (collection != null) {
                            if (collection.isVoted()) {
                                collection.setVoted(false);
                                collection.setVoteCount(collection.getVoteCount() - 1);
                            } else {
                                collection.setVoted(true);
                                collection.setVoteCount(collection.getVoteCount() + 1);
                                // Preference defaults to true, so the first-vote dialog appears on
                                // the first like ever made and never again once the flag is stored
                                // as false.
                                if ((Boolean) PrefHelper.getInstance().get("is_first_time_vote", true)) {
                                    new FirstVoteDialog().show(getSupportFragmentManager(), TAG);
                                    PrefHelper.getInstance().put("is_first_time_vote", false);
                                }
                            }
                            updateLikeState(collection);
                            Intent intent = new Intent(AppWallCollectionActivity.this, VoteService.class);
                            intent.putExtra("vote_type", "appwall_collection_vote");
                            // Read after the flip above, so 0 is sent when the collection is now
                            // voted and 1 when the vote was just removed.
                            intent.putExtra("vote_action", collection.isVoted() ? 0 : 1);
                            intent.putExtra("vote_id", collection.getId());
                            startService(intent);

                            eventTracker.trackEvent("tabbar", "AppWall_collection", "AppWallCollection");
                        }
                    }
                }));

        // download app
        findViewById(R.id.download_ll)
                .setOnClickListener(
                        new ThrottledClickListener(500, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Does nothing until the collection has loaded and reports an
                                // Android-related download link.
                                if (collection != null && collection.hasAndroidRelatedDownloadLink()){
                                    DownloadLinkDialog downloadDialog = new DownloadLinkDialog();
                                    Bundle args = new Bundle();
                                    // Passes the full download link list, along with the app id
                                    // and name, to the dialog through its arguments bundle.
                                    args.putParcelableArrayList("download_link_list",
                                            (ArrayList) collection.getDownloadLinks());
                                    args.putLong("app_id", collection.getApp().getId());
                                    args.putString("key_app_name", collection.getApp().getName());
                                    downloadDialog.setArguments(args);
                                    downloadDialog.show(getSupportFragmentManager(), TAG);
                                }
                            }
                        }));
        // comment app wall collection
        findViewById(R.id.comment_ll)
                .setOnClickListener(
                        new ThrottledClickListener(500, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (collection != null) {
                                    Intent intent = new Intent(AppWallCollectionActivity.this, CommentActivity.class);
                                    intent.putExtra("comment_type", "collection");
                                    intent.putExtra("comment_id", collection.getId());
                                    // Passes the cached count so the comment screen starts from
                                    // the same number shown here.
                                    intent.putExtra("comment_count", commentCount);
                                    startActivity(intent);
                                    eventTracker.trackEvent("tabbar", "AppWall_comment", "AppWallCollection");
                                }
                            }
                        })
                );
        // share app wall collection
        findViewById(R.id.share_ll)
                .setOnClickListener(
                        new ThrottledClickListener(500, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sharing needs at least one loaded app wall; the first one in the
                                // list supplies the content of the shared image and text.
                                if (collection != null && appWalls != null && !appWalls.isEmpty()) {
                                    AppWallCollectionDialog shareDialog = new AppWallCollectionDialog();
                                    shareDialog.setShareListener(
                                            new AppWallShareListener(AppWallCollectionActivity.this,
                                                    collection, appWalls.get(0), eventTracker));
                                    shareDialog.show(getSupportFragmentManager(), TAG);
                                }
                            }
                        })
                );

        // init bottom sheet behavior
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        // The argument is 80% of the display height, for example 1536 px on a 1920 px screen.
        bottomSheetBehavior.a((int) (0.8 * screenHeight));
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);

        loadData();
    }

    /**
     * Back is used first to restore the sheet: if its state is anything other than
     * STATE_COLLAPSED, the bars are shown again if hidden and collapse is requested; only from the
     * collapsed state does back finish the activity.
     */
    private void handleBack() {
        if (bottomSheetBehavior.a() != BottomSheetBehavior.STATE_COLLAPSED) {
            if (!bottomBarVisible) {
                showBottomBar();
            }
            bottomSheetBehavior.b(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same logic as the toolbar back button.
        handleBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.a().b(this);
    }

    /**
     * Overlay above the screenshots that fades out with hideBottomBar and back in with
     * showBottomBar.
     */
    private ImageView screenshotForeground;
    /**
     * Divided by 100 in onSlide, giving -0.7, the sheet offset at which the bar switches between
     * its light and dark look.
     */
    private final int SCREENSHOT_LATER_OFFSET = -70;

    /**
     * Keeps the toolbar, status bar, app info, bottom bar and pager in step with the sheet's
     * position; it does nothing before the collection arrives, because the like icon choice reads
     * collection.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            if (collection != null) {
                float alpha = 2 * slideOffset - 1;  // 当slideOffset > 0.5 的时候, 从透明到不透明
                if (alpha < 0) {
                    alpha = 0;
                }
                // Example: slideOffset 0.75 gives alpha 0.5, so the toolbar gets an alpha of 127
                // in the red shade; at 0.5 or below it stays fully transparent.
                toolbar.setBackgroundColor(Color.argb((int) (255 * alpha), 205, 54, 46));
                if (Build.VERSION.SDK_INT >= 21) {
                    getWindow().setStatusBarColor(Color.argb((int) (255 * alpha), 164, 43, 36));
                }
                // 当slideOffset > 0 的时候, 从透明到不透明
                alpha = slideOffset > 0 ? slideOffset : 0;
                // Title fades in while the app info row fades out by the same amount, so exactly
                // one of them is fully visible at offsets 0 and 1.
                actionTitleView.setAlpha(alpha);
                triangleLayout.setBackgroundColor(Color.argb((int) (255 * alpha), 255, 255, 255));
                appInfoLayout.setAlpha(1 - alpha);
                // Fires once, on the slide that moves the offset from at or above -0.7 to below
                // it, switching the bar to white icons on a transparent background over the
                // screenshots.
                if (lastSlideOffset >= SCREENSHOT_LATER_OFFSET / 100.0 && slideOffset < SCREENSHOT_LATER_OFFSET / 100.0) {
                    dividerView.setVisibility(View.GONE);
                    indicatorLayout.setVisibility(View.VISIBLE);
                    bottomBarLayout.setBackgroundColor(Color.TRANSPARENT);
                    // A voted heart keeps its filled icon in both colour schemes; only the unvoted
                    // outline is swapped.
                    if (!collection.isVoted()){
                        likeIcon.setImageResource(R.drawable.favorite_false_white);
                    }
                    commentIcon.setImageResource(R.drawable.comment_white);
                    shareIcon.setImageResource(R.drawable.share_white);
                    likeCountView.setTextColor(0xffffffff);
                    commentCountView.setTextColor(0xffffffff);
                    shareTextView.setTextColor(0xffffffff);
                }
                // Mirror case: the offset rises back above -0.7, so the divider, white bar
                // background and grey icons return and the page indicator is hidden.
                if (lastSlideOffset <= SCREENSHOT_LATER_OFFSET / 100.0 && slideOffset > SCREENSHOT_LATER_OFFSET / 100.0) {
                    dividerView.setVisibility(View.VISIBLE);
                    indicatorLayout.setVisibility(View.GONE);
                    bottomBarLayout.setBackgroundColor(0xffffffff);
                    if (!collection.isVoted()){
                        likeIcon.setImageResource(R.drawable.favorite_false_grey);
                    }
                    commentIcon.setImageResource(R.drawable.comment_grey);
                    shareIcon.setImageResource(R.drawable.share_grey);
                    likeCountView.setTextColor(ContextCompat.getColor(AppWallCollectionActivity.this,
                            R.color.color3C));
                    commentCountView.setTextColor(ContextCompat.getColor(AppWallCollectionActivity.this,
                            R.color.color3C));
                    shareTextView.setTextColor(ContextCompat.getColor(AppWallCollectionActivity.this,
                            R.color.color3C));
                }
                // Offset 0 or above gives 1.2 after clamping; -0.5 gives 1.1; -1, fully hidden,
                // gives 1.0.
                double scale = 1.2 + 0.2 * slideOffset;
                if (scale > 1.2) {
                    scale = 1.2;
                } else if (scale < 1) {
                    scale = 1;
                }
                screenshotPager.setScaleX((float) scale);
                screenshotPager.setScaleY((float) scale);

                // Saved only when collection is non-null, so crossings that happen before loading
                // are not remembered.
                lastSlideOffset = slideOffset;
            }


        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        setPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run on every resume, since the delayed first-enter tip checks this flag.
        setResumed();
        if (firstResume) {
            eventTracker.trackEvent("click", "AppWall_click");
            firstResume = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records the launching intent with the AVOS analytics SDK each time the activity starts.
        AVAnalytics.trackAppOpened(getIntent());
    }

    private boolean isResumed() {
        return resumed;
    }

    private void setResumed() {
        resumed = true;
    }

    private void setPaused() {
        resumed = false;
    }

    /**
     * Shows the progress dialog and starts both the collection and the app-wall requests with the
     * same id; only the collection callbacks hide the progress dialog.
     */
    private void loadData() {
        progressDialog = new ProgressDialog();
        showProgress();

        // Missing extras fall back to 0, and that value is then sent to both requests.
        appWallId = getIntent().getLongExtra("app_wall_id", 0);
        loadCollection(appWallId);
        loadAppWalls(appWallId);
    }

    /**
     * On success stores the result in collection before binding, because bindCollection's later
     * steps and the click handlers read that field.
     */
    private void loadCollection(long id) {
        apiService.getCollection(id).enqueue(new ApiCallback<AppWallCollection>(this) {
            @Override
            public void onSuccess(AppWallCollection appWallCollection) {
                super.onSuccess(appWallCollection);
                // Hidden on both success and error, so a failed load does not leave the spinner
                // showing.
                hideProgress();
                collection = appWallCollection;
                bindCollection(appWallCollection);
            }

            @Override
            public void onError(int type) {
                super.onError(type);
                hideProgress();
            }
        });
    }

    /**
     * Fills the header from the loaded collection and starts the dependent requests: related
     * articles, vote status, and comments.
     */
    private void bindCollection(AppWallCollection collection) {
        // Related articles are requested by the app's id, not the collection id.
        loadRelatedArticles(collection.getApp().getId());
        // Vote status is skipped offline; the like state then stays as returned in the collection.
        if (NetworkUtil.isNetworkAvailable()) {
            loadVoteStatus(appWallId);
        }

        ScreenshotPagerAdapter adapter = new ScreenshotPagerAdapter(getSupportFragmentManager(),
                collection.getScreenshotUrls(), collection.getAppId());
        screenshotPager.setAdapter(adapter);
        pageIndicator.setViewPager(screenshotPager);

        actionTitleView.setText(collection.getAppName());
        Picasso.with(this).load(collection.getAppIcon())
                .a(R.drawable.default_icon)
                .a()
                .into(appIconView);
        appNameView.setText(collection.getAppName());
        updateLikeState(collection);
        loadComments(collection.getId());

        // show tips view when first enter
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second later and only if the activity is still resumed and the tip has
                // never been shown; the preference is cleared once it has.
                if (isResumed() && (Boolean) PrefHelper.getInstance().get("is_first_time_enter_app_wall", true)) {
                    new FirstEnterDialog().show(getSupportFragmentManager(), TAG);
                    PrefHelper.getInstance().put("is_first_time_enter_app_wall", false);
                }
            }
        }, 1000);
        // request storage permission
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Asked five seconds after binding, only when WRITE_EXTERNAL_STORAGE has not been
                // granted; requestStoragePermission then limits the request to API 23 and above.
                if (ContextCompat.b(AppWallCollectionActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")
                        != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                }
            }
        }, 5000);


        // Page begin and end are recorded back to back, naming the page by collection id and app
        // name.
        eventTracker.beginPage("AppWall_" + collection.getId() + "_" + collection.getAppName());
        eventTracker.endPage();
    }

    /**
     * Requests at most five app walls; the total in the reply's meta decides whether the "load
     * more" entry appears.
     */
    private void loadAppWalls(long id) {
        // The false argument is passed to every background request in this class, unlike the
        // collection and delete calls.
        apiService.getAppWalls(id, 5).enqueue(new ApiCallback<ListResponse<AppWall>>(this, false) {
            @Override
            public void onSuccess(ListResponse<AppWall> listResponse) {
                super.onSuccess(listResponse);
                bindAppWalls(listResponse.getData(), listResponse.getMeta().getTotalCount());
            }
        });
    }

    private void bindAppWalls(List<AppWall> walls, int totalCount) {
        // A null list leaves the section hidden and appWalls unset; an empty list still shows the
        // section with a zero count.
        if (walls != null) {
            appWallListLayout.setVisibility(View.VISIBLE);

            // Each call replaces the list and adapter rather than appending, so a repeated
            // response does not duplicate rows.
            appWalls = new ArrayList<>();
            setAppWallCount(totalCount);
            // Only the first five are loaded, so a total above five exposes the link to the full
            // list; for example a total of 8 shows it and a total of 5 hides it.
            if (totalCount > 5) {
                loadMoreView.setVisibility(View.VISIBLE);
                loadMoreView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(AppWallCollectionActivity.this,
                                        AppWallListActivity.class);
                                // Sends the whole collection and the server total to the list
                                // screen.
                                intent.putExtra("key_collection_model", collection);
                                intent.putExtra("key_collection_app_walls_count", appWallCount);
                                startActivity(intent);
                            }
                        }
                );
            } else {
                loadMoreView.setVisibility(View.GONE);
            }
            // appWalls is a copy owned by this activity; removals and vote updates change it, not
            // the response list.
            appWalls.addAll(walls);
            // The adapter shares this list, so changes to appWalls show up after the adapter is
            // refreshed.
            appWallAdapter = new AppWallAdapter(this, appWalls, 1);
            appWallRecycler.setAdapter(appWallAdapter);
            appWallAdapter.setItemClickListener(new AppWallAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position, final AppWall appWall) {
                    // Each row opens a detail dialog whose edit, share and delete callbacks come
                    // back to this activity.
                    final AppWallDetailDialog dialog = AppWallDetailDialog.newInstance(appWall);
                    dialog.setListener(
                            new AppWallDetailDialog.AppWallDetailListener() {
                                @Override
                                public void onEdit(AppWall appWall) {
                                    editAppWall(appWall);
                                }

                                @Override
                                public void onShare(AppWall appWall) {
                                    AppWallCollectionDialog shareDialog = new AppWallCollectionDialog();
                                    shareDialog.setShareListener(
                                            new AppWallShareListener(AppWallCollectionActivity.this,
                                                    collection, appWall, eventTracker)
                                    );
                                    shareDialog.show(getSupportFragmentManager(), TAG);
                                }

                                @Override
                                public void onDelete(AppWall appWall) {
                                    showDeleteDialog(appWall);
                                }
                            }
                    );
                    dialog.show(getSupportFragmentManager(), TAG);
                }
            });

            // Vote counts and voted flags are fetched per wall afterwards and merged by
            // voteListener.
            AppWallVoteLoader.load(this, apiService, walls, voteListener);
        }
    }

    /**
     * The parameter receives the app id from bindCollection.
     */
    private void loadRelatedArticles(long collectionId) {
        apiService.getRelatedArticles(collectionId).enqueue(new ApiCallback<ListResponse<RelatedArticle>>(this, false) {
            @Override
            public void onSuccess(ListResponse<RelatedArticle> listResponse) {
                super.onSuccess(listResponse);
                bindRelatedArticles(listResponse.getData());
            }
        });
    }

    private void bindRelatedArticles(List<RelatedArticle> articles) {
        // An empty or null reply leaves the related-article section hidden.
        if (articles != null && articles.size() > 0) {
            relatedArticleLayout.setVisibility(View.VISIBLE);
            // The title shows the number of articles in this reply.
            relatedArticleTitle.setText(String.format(getResources().getString(R.string.related_article_count), articles.size()));
            relatedArticles = new ArrayList<>();
            relatedArticles.addAll(articles);
            relatedArticleAdapter = new RelatedArticleAdapter(this, relatedArticles);
            relatedArticleRecycler.setAdapter(relatedArticleAdapter);
        }
    }

    /**
     * Runtime permission requests exist from API 23; below that the call does nothing.
     */
    private void requestStoragePermission(String[] permissions) {
        if (Build.VERSION.SDK_INT > 22) {
            requestPermissions(permissions, 0);
        }
    }

    /**
     * Only the total count in the reply's meta is used; the comment bodies are ignored.
     */
    private void loadComments(long id) {
        String url = "https://sso.example/api/v5/app/collection/" + id + "/comment/?platform=android";
        apiService.getComments(url).enqueue(new ApiCallback<ListResponse<Comment>>(this, false) {
            @Override
            public void onSuccess(ListResponse<Comment> listResponse) {
                super.onSuccess(listResponse);
                setCommentCount(listResponse.getMeta().getTotalCount());
            }
        });
    }

    /**
     * Asks for the current user's vote on the id from the intent and applies the first entry, if
     * any, to collection.
     */
    private void loadVoteStatus(long bizId) {
        apiService.getCollectionVotes(Long.toString(bizId)).enqueue(new ApiCallback<ListResponse<CollectionVotedMeta>>(this, false) {
            @Override
            public void onSuccess(ListResponse<CollectionVotedMeta> listResponse) {
                super.onSuccess(listResponse);
                // An empty reply keeps the voted flag that came with the collection.
                if (listResponse.getData() != null && listResponse.getData().size() > 0) {
                    collection.setVoted(listResponse.getData().get(0).isVoted());
                    updateLikeState(collection);
                }
            }
        });
    }

    /**
     * Merges vote data into appWalls by matching ids; entries with no match are skipped, and each
     * wall takes at most one value per call thanks to the break.
     */
    private AppWallVoteLoader.VoteLoadListener voteListener = new AppWallVoteLoader.VoteLoadListener() {
        @Override
        public void onVoteCountsLoaded(List<AppWallVoteMeta> votes) {
            // Nested scan costs votes × walls comparisons, at most 5 × 5 here because only five
            // walls are loaded.
            for (AppWallVoteMeta vote : votes) {
                for (AppWall appWall : appWalls) {
                    if (appWall.getId() == vote.getId()) {
                        appWall.setVoteCount(vote.getCount());
                        break;
                    }
                }
            }
            appWallAdapter.e();
        }

        @Override
        public void onVotedLoaded(List<AppWallVotedMeta> voteds) {
            for (AppWallVotedMeta voted : voteds) {
                for (AppWall appWall : appWalls) {
                    if (appWall.getId() == voted.getId()) {
                        appWall.setVoted(voted.isVoted());
                        break;
                    }
                }
            }
            appWallAdapter.e();
        }
    };

    /**
     * Keeps commentCount and the label in step; any change to the count must go through here or
     * CommentActivity receives a stale number.
     */
    private void setCommentCount(int count) {
        commentCount = count;
        commentCountView.setText(String.format(getResources()
                .getString(R.string.app_comment_count), count));
    }

    /**
     * Updates both the stored total and the list title.
     */
    private void setAppWallCount(int count) {
        appWallCount = count;
        appWallListTitle.setText(String.format(getResources().getString(R.string.app_wall_list_count), count));
    }

    /**
     * Deletes on the server and removes the row locally only after success, with a toast on
     * success.
     */
    private void deleteAppWall(final AppWall appWall) {
        apiService.deleteAppWall(appWall.getId()).enqueue(new ApiCallback<Empty>(this){
            @Override
            public void onError(int type) {
                super.onError(type);
            }

            @Override
            public void onSuccess(Empty empty) {
                super.onSuccess(empty);
                Toast.makeText(AppWallCollectionActivity.this, R.string.toast_deleted, Toast.LENGTH_SHORT).show();
                removeAppWall(appWall.getId());
            }
        });
    }

    /**
     * Removes the first wall with a matching id, refreshes the list, lowers the total by one and
     * re-lays out the sheet so its height follows the shorter list.
     */
    private void removeAppWall(long id) {
        for (int i = 0; i < appWalls.size(); i++) {
            if (appWalls.get(i).getId() == id) {
                appWalls.remove(i);
                break;
            }
        }
        appWallAdapter.e();
        setAppWallCount(appWallCount - 1);
        appWallLayoutRequest();
    }

    /**
     * Opens SubmitAppActivity in edit mode, passing the wall's id and content with the
     * collection's app name and icon.
     */
    private void editAppWall(AppWall appWall) {
        Intent intent = new Intent(this, SubmitAppActivity.class);
        intent.setAction("com.renmerel.appso.edit_app_wall");
        intent.putExtra("key_app_wall_collection_id", collection.getId());
        intent.putExtra("key_app_wall_id", appWall.getId());
        intent.putExtra("key_app_wall_content", appWall.getContent());
        intent.putExtra("key_app_name", collection.getAppName());
        intent.putExtra("key_app_icon_url", collection.getAppIcon());
        startActivity(intent);
    }

    /**
     * Picks the like icon from the voted flag and, for the unvoted outline, from whether the sheet
     * is hidden; it also refreshes the count label.
     */
    private void updateLikeState(AppWallCollection collection) {
        if (collection.isVoted()) {
            likeIcon.setImageResource(R.drawable.favorite_true);
        } else {
            // Uses the white outline only when the sheet is in STATE_HIDDEN; at other states the
            // bar has a white background, so grey is used.
            if (bottomSheetBehavior.a() == BottomSheetBehavior.STATE_HIDDEN) {
                likeIcon.setImageResource((R.drawable.favorite_false_white));
            } else {
                likeIcon.setImageResource((R.drawable.favorite_false_grey));
            }
        }
        likeCountView.setText(String.format(getResources().getString(R.string.app_like_count), collection.getVoteCount()));
    }

    /**
     * Forces the sheet to measure and draw again after the list changes.
     */
    private void appWallLayoutRequest() {
        bottomSheetLayout.requestLayout();
        bottomSheetLayout.invalidate();
    }

    /**
     * Slides the toolbar and bottom bar back to their rest positions and fades the foreground in;
     * it pairs with hideBottomBar through bottomBarVisible.
     */
    private void showBottomBar() {
        toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
        bottomBarLayout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));

        dividerFrame.setVisibility(View.VISIBLE);
        screenshotForeground.animate().alpha(1).setInterpolator(new AccelerateInterpolator(2));

        // Removing the fullscreen flag brings the status bar back along with the bars.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        bottomBarVisible = true;
    }

    /**
     * Moves both bars fully off screen and hides the status bar, for viewing screenshots
     * unobstructed.
     */
    private void hideBottomBar() {
        dividerFrame.setVisibility(View.GONE);
        // The toolbar is moved up by its own height plus the status bar height, because of its top
        // margin; for example 168 + 72 = 240 px.
        toolbar.animate().translationY(-(toolbar.getHeight() + ScreenUtil.getStatusBarHeight())).setInterpolator(new DecelerateInterpolator(2));
        bottomBarLayout.animate().translationY(bottomBarLayout.getHeight()).setInterpolator(new DecelerateInterpolator(2));

        screenshotForeground.animate().alpha(0).setInterpolator(new DecelerateInterpolator(2));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        bottomBarVisible = false;
    }

    /**
     * Asks for confirmation before deleting; only the positive choice calls deleteAppWall.
     */
    private void showDeleteDialog(final AppWall appWall) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .b(R.string.delete_dialog_content)
                .a(R.string.delete_dialog_positive_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAppWall(appWall);
                            }
                        })
                .b(R.string.delete_dialog_negative_button, null)
                .b();
        // Button colours are applied in the show listener, since they are set after the dialog has
        // been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.a(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat
                        .getColor(AppWallCollectionActivity.this, R.color.colorPrimary));
                dialog.a(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat
                        .getColor(AppWallCollectionActivity.this, R.color.color2C));
            }
        });
        dialog.show();
    }

    /**
     * Creates the dialog if needed and shows it only when not already showing, so repeated calls
     * add no second copy.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog();
        }
        // Allowing state loss lets the dialog show even after the activity state has been saved.
        if (!progressDialog.isShowing()) {
            progressDialog.showAllowingStateLoss(getFragmentManager(), "AppSoProgress");
        }
    }

    /**
     * Safe to call without a matching show; it acts only when the dialog exists and is showing.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Keeps the list in step when a wall is deleted from another screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppWallDeletedEvent event) {
        removeAppWall(event.appWallId);
    }

    /**
     * Applies another screen's vote change to the matching wall and refreshes the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppWallVoteEvent event) {
        // Events whose type is 1 are ignored here.
        if (event.type != 1) {
            for (AppWall appWall : appWalls) {
                if (appWall.getId() == event.appWallId) {
                    appWall.setVoted(event.voted);
                    appWall.setVoteCount(event.voteCount);
                    appWallAdapter.e();
                    appWallLayoutRequest();
                    break;
                }
            }
        }
    }

    /**
     * Despite the event name, only the comment count is copied, and only for this collection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CollectionVoteEvent event) {
        // Reads collection without a null check, so it expects the collection to have loaded
        // before such an event is posted.
        if (event.collectionId == collection.getId()) {
            setCommentCount(event.commentCount);
        }
    }

    /**
     * When the sheet is hidden the event toggles the bars; when collapsed it hides the sheet; in
     * any other state it does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BottomSheetToggleEvent event) {
        // Example: collapsed sheet, first toggle hides the sheet, second hides the bars, third
        // shows them again.
        if (bottomSheetBehavior.a() == BottomSheetBehavior.STATE_HIDDEN) {
            if (bottomBarVisible) {
                hideBottomBar();
            } else {
                showBottomBar();
            }
        } else if (bottomSheetBehavior.a() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.b(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Acts only from the hidden state: bars are restored if needed, then collapse is requested.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BottomSheetCollapseEvent event) {
        if (bottomSheetBehavior.a() == BottomSheetBehavior.STATE_HIDDEN) {
            if (!bottomBarVisible) {
                showBottomBar();
            }
            bottomSheetBehavior.b(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }


    /**
     * Holds one collection and one app wall and turns them into a share for whichever target the
     * dialog picks; every target first tracks the event if a callback was given and records the
     * share on the server.
     */
    public static class AppWallShareListener implements AppWallCollectionDialog.ShareDialogListener {

        private Activity activity;
        private AppSoService apiService;
        private IWXAPI wxApi;
        private com.sina.weibo.sdk.api.a.d_2 weiboApi;

        /**
         * Optional; null when the three-argument constructor is used, which is why each share
         * method checks it.
         */
        private EventTracker.TrackCallback trackListener;

        private AppWallCollection collection;
        private AppWall appWall;

        /**
         * Constructor without tracking; share events are then not sent to a tracker.
         */
        public AppWallShareListener(Activity activity, AppWallCollection collection, AppWall appWall) {
            this.activity = activity;
            this.collection = collection;
            this.appWall = appWall;
            initApis();
        }

        public AppWallShareListener(Activity activity, AppWallCollection collection, AppWall appWall, EventTracker.TrackCallback trackListener) {
            this.activity = activity;
            this.collection = collection;
            this.appWall = appWall;
            this.trackListener = trackListener;
            initApis();
        }

        /**
         * Both constructors call this, so every share method can use the Weibo, WeChat and API
         * clients.
         */
        private void initApis() {
            weiboApi = WeiboApiHelper.createWeiboApi(activity);
            wxApi = WxApiHelper.createWxApi(activity);
            apiService = ServiceFactory.create(AppSoService.class);
        }

        /**
         * Fire-and-forget: the result of the record request is not used.
         */
        private void recordShare() {
            apiService.recordShare(new Empty(), appWall.getId()).enqueue(new ApiCallback<Empty>(activity, false));
        }

        /**
         * Builds the text part on the calling thread, then renders the image on a new thread and
         * hands the request back to the UI thread.
         */
        @Override
        public void shareToWeibo() {
            if (trackListener != null) {
                trackListener.trackEvent("tabbar", "AppWall_share", "weibo");
            }
            recordShare();
            // The message is final because the worker thread fills its image part after this
            // method returns.
            final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = collection.getAppName() + "，" +
                    appWall.getContent()
                    + " "
                    + collection.getDownloadLinkForSharing()
                    + " "
                    + activity.getResources().getString(R.string.share_weibo_text);
            weiboMessage.textObject = textObject;

            // Rendering the share image runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(ShareImageUtil
                            .createShareImage(activity, collection, appWall, false));
                    weiboMessage.imageObject = imageObject;

                    // The send runs back on the UI thread once the image is attached.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.sina.weibo.sdk.api.a.e request = new com.sina.weibo.sdk.api.a.e();
                            // Current time in milliseconds serves as the request's transaction
                            // string.
                            request.a = String.valueOf(System.currentTimeMillis());
                            request.b = weiboMessage;
                            weiboApi.a(activity, request);
                        }
                    });
                }
            }).start();
        }

        /**
         * Renders the image, saves it to a file and starts an explicit send intent to WeChat's
         * image-share screen, all on a worker thread.
         */
        @Override
        public void shareToWechat() {
            if (trackListener != null) {
                trackListener.trackEvent("tabbar", "AppWall_share", "wx");
            }
            recordShare();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = ShareImageUtil.createShareImage(activity, collection, appWall, true);
                    File shareFile = ImageFileUtil.saveBitmapToFile(bitmap);
                    Intent src = new Intent();
                    src.setAction(Intent.ACTION_SEND);
                    src.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                    src.setType("image/png");
                    // Fixes the target to WeChat's share UI, so the system chooser is not shown.
                    ComponentName component = new ComponentName("com.tencent.mm",
                            "com.tencent.mm.ui.tools.ShareImgUI");
                    src.setComponent(component);
                    activity.startActivity(src);
                }
            }).start();
        }

        /**
         * Sends the rendered image through the WeChat SDK with scene 1, the Moments target in the
         * SDK's scene codes.
         */
        @Override
        public void shareToMoments() {
            if (trackListener != null) {
                trackListener.trackEvent("tabbar", "AppWall_share", "wx_pyq");
            }
            recordShare();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Rendered with the same final flag as shareToWechat, unlike the Weibo image,
                    // which passes false.
                    final Bitmap bitmap = ShareImageUtil.createShareImage(activity, collection, appWall, true);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WXImageObject imageObject = new WXImageObject(bitmap);

                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imageObject;

                            SendMessageToWX.Req request = new SendMessageToWX.Req();
                            // A random UUID tags each request, so every request has a distinct
                            // transaction.
                            request.transaction = UUID.randomUUID().toString();
                            request.message = msg;
                            request.scene = 1;
                            wxApi.sendReq(request);
                        }
                    });
                }
            }).start();
        }

        /**
         * Shares only the download link as text, with no image and no explicit target.
         */
        @Override
        public void shareToOther() {
            if (trackListener != null) {
                trackListener.trackEvent("tabbar", "AppWall_share", "other");
            }
            recordShare();
            // No chooser is wrapped around this intent, so the system resolves the targets itself.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, collection.getDownloadLinkForSharing());
            activity.startActivity(intent);
        }
    }
}
