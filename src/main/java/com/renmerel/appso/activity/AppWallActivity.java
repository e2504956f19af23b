/*
 * Shows one app's wall of user entries: a screenshot pager at the top, and a bottom sheet with the
 * app's info, a pager of entries with the creators' avatars, and a bar for like, download, comment
 * and share. Data comes either as a parcelable in the launching intent or is fetched by id through
 * AppSoService, and both paths end in bindAppWall, which fills the index-aligned avatarUrls and
 * appWalls lists and wires both pagers. The sheet callback, back handling and EventBus subscribers
 * share barsVisible and the sheet's state to decide when the top and bottom bars slide away and
 * when the edit and delete menu items show. initView reads screenHeight, the lists and apiService,
 * so initData has to run before it. The EventBus registration made in initView is undone in
 * onDestroy.
 */
package com.renmerel.appso.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.renmerel.appso.R;
import com.renmerel.appso.adapter.AppWallContentAdapter;
import com.renmerel.appso.adapter.AppWallScreenshotsAdapter;
import com.renmerel.appso.api.ApiFactory;
import com.renmerel.appso.api.AppSoCallback;
import com.renmerel.appso.api.AppSoService;
import com.renmerel.appso.application.AppSoApplication;
import com.renmerel.appso.event.AppSoDownloadEvent;
import com.renmerel.appso.event.AppSoLikeEvent;
import com.renmerel.appso.event.AppSoShareEvent;
import com.renmerel.appso.event.AppWallDeleteEvent;
import com.renmerel.appso.event.AppWallLikeEvent;
import com.renmerel.appso.event.CommentPostEvent;
import com.renmerel.appso.event.ShowHideTopBottomBarEvent;
import com.renmerel.appso.event.StatusBarTapEvent;
import com.renmerel.appso.fragment.AppSoProgressDialogFragment;
import com.renmerel.appso.fragment.ClearCacheListener;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWall.AppWallContent;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.model.CommentList;
import com.renmerel.appso.util.Constants;
import com.renmerel.appso.util.ScreenUtils;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * AppWall
 */
public class AppWallActivity extends AppSoActivity {
    private final String tag = AppWallActivity.class.getSimpleName();

    ViewPager viewPager;
    private ImageView screenshotForegroundIv;
    RelativeLayout indicatorRl;
    View divider;
    private UnderlinePageIndicator indicator;       // Indicator
    Toolbar toolbar;
    TextView actionTitleTv;                 // Action bar title

    LinearLayout appInfoLayout;             // 上半部份
    FrameLayout triangleFl;                 // 三角形
    private RoundedImageView appIconIv;     // App logo
    private TextView appNameTv;             // App name
    private RelativeLayout leftUserRl;      // 左上头像布局
    private CircularImageView avatarLeft;   // 左上头像
    private TextView leftCountTv;           // 左上数量
    private RelativeLayout rightUserRl;     // 右上头像布局
    private CircularImageView avatarRight;  // 右上头像
    private TextView rightCountTv;          // 右上数量
    private CircularImageView avatarCurrent;        // 「下半部份」头像
    private ViewPager contentViewPager;     // 内容Pager
    private FrameLayout dividerFrame;       // bottom bar和viewpager中间的divider
    LinearLayout bottomBarLayout;           // Bottom panel
    ImageView likeIv;                       // 「Like」按钮
    TextView likeCountTv;                   // 「Like」数量
    ImageView downloadIv;                   // 「Download」按钮
    TextView downloadTv;                    // 「Download」文字
    ImageView commentIv;                    // 「Comment」图标
    TextView commentCountTv;                // 「Comment」数量
    ImageView shareIv;                      // 「Share」按钮
    TextView shareTv;                       // 「Share」文字

    /**
     * Index i holds the avatar of the creator of appWalls entry i, so both lists are appended
     * together in addAppWallItems and trimmed together in deleteAppWallItem.
     */
    private List<String> avatarUrls;        // 头像链接列表
    /**
     * This same list instance is handed to appWallAdapter, so deleteAppWallItem refills it in
     * place instead of replacing the reference.
     */
    private List<AppWallContent> appWalls;
    private AppWallContentAdapter appWallAdapter;
    /**
     * Full display height in pixels; initView hands 80% of it to the sheet behaviour, e.g. 1920
     * gives 1536.
     */
    private int screenHeight;

    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Null until onCreateOptionsMenu runs; showMenuItems and hideMenuItems do nothing while it is
     * null.
     */
    private Menu menu;

    private AppSoService apiService;

    IWXAPI wxApi;
    IWeiboShareAPI weiboApi;

    /**
     * updateAvatars records the index before its range check, so an out-of-range index is still
     * stored here.
     */
    int currentIndex;                       // 当前App Wall content的index
    int commentCount;                       // 当前App Wall content的评论数量

    private AppSoProgressDialogFragment progressFragment;

    /**
     * Makes the analytics hit in onResume fire on the first resume only, not on later returns to
     * this screen.
     */
    private boolean firstResume;

    /**
     * Assigned in loadFromIntent for a parcelable entry, or in loadAppWall's response for an id
     * entry, before bindAppWall runs; loadComments and the page listener read this field rather
     * than a parameter.
     */
    AppWall appWall;

    private android.support.design.widget.j sheetCallback = new android.support.design.widget.j() {
        @Override
        public void a(@NonNull View bottomSheet, int newState) {
            // When collapsed, the bars come back, and the menu too if the wall holds the user's own
            // item. When hidden, only the bars are
            // restored if they were off. Any other position shows the bars and hides the menu.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {        // Bottom panel被折叠
                showBars();
                if (appWall != null && appWall.containsMyCreatedAppWall()) {
                    showMenuItems();
                }
            } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {    // Bottom panel被向下拖动隐藏
                if (!barsVisible) {
                    showBars();
                }
            } else {                                                      // Bottom panel postion在上半部份或者中间部份
                showBars();
                hideMenuItems();
                invalidateOptionsMenu();
            }
        }

        // dragOffset latches the first nonzero offset and is never reset, so fades are measured
        // against that start: divider alpha follows the offset, the indicator fades as the offset
        // grows, and the toolbar tint runs from 0x33 down to clear. Example: dragOffset 0.5 and
        // slideOffset 0.25 give a difference of 0.25, a ratio of 0.5 and alpha (int)(0.5 * 51) =
        // 25. A difference of zero or less takes the transparent branch, so the division never
        // runs with dragOffset at zero.
        @Override
        public void a(@NonNull View bottomSheet, float slideOffset) {
            if (dragOffset == 0) {
                dragOffset = slideOffset;
            }
            dividerFrame.setAlpha(slideOffset);
            indicator.setAlpha(dragOffset - slideOffset);
            indicatorRl.setAlpha(dragOffset - slideOffset);
            if (dragOffset - slideOffset > 0) {
                toolbar.setBackgroundColor(Color.argb((int) (((dragOffset - slideOffset) / dragOffset) * 0x33), 0, 0, 0));
            } else {
                toolbar.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    };
    /**
     * Stays 0 until the sheet callback first sees a nonzero offset.
     */
    float dragOffset = 0;
    /**
     * Mirrors whether showBars or hideBars ran last; starts true because the bars are visible at
     * launch.
     */
    private boolean barsVisible = true;

    /**
     * Calling clear() rebuilds the screen from the launching intent through loadFromIntent.
     */
    ClearCacheListener appWallCallback = new ClearCacheListener() {
        @Override
        public void clear() {
            loadFromIntent();
        }
    };

    /**
     * Update avatars around the current index
     *
     * @param index
     */
    private void updateAvatars(int index) {
        currentIndex = index;
        if (index < 0 || index >= avatarUrls.size()) {
            return;
        }
        // Number of entries after the current one. With 5 avatars and index 1, the left badge
        // shows 1 with avatar 0, and the right badge shows 3 with avatar 2.
        int rightIndex = avatarUrls.size() - index - 1;
        if (index > 0) {
            leftUserRl.setVisibility(View.VISIBLE);
            leftCountTv.setText(index + "");
            Picasso.with(AppWallActivity.this).load(avatarUrls.get(index - 1)).placeholder(R.drawable.default_avatar).into(avatarLeft);
        } else {
            leftUserRl.setVisibility(View.INVISIBLE);
        }

        if (rightIndex > 0) {
            rightUserRl.setVisibility(View.VISIBLE);
            rightCountTv.setText(rightIndex + "");
            Picasso.with(AppWallActivity.this).load(avatarUrls.get(index + 1)).placeholder(R.drawable.default_avatar).into(avatarRight);
        } else {
            rightUserRl.setVisibility(View.INVISIBLE);
        }
        // The centre avatar is always loaded when the index is in range, even if both side layouts
        // are hidden.
        Picasso.with(AppWallActivity.this).load(avatarUrls.get(index)).placeholder(R.drawable.default_avatar).into(avatarCurrent);
    }

    /**
     * Fetches the collection's comments and copies the id of the first comment whose fake id
     * equals the user's own entry id, in string form, onto the model. If no comment matches, the
     * model is left unchanged.
     */
    private void loadComments(long appWallId) {
        String url = "https://sso.example/api/v3/appso/appwall/" + appWallId + "/comment/?platform=android";
        apiService
                .getComments(url)
                .enqueue(new AppSoCallback<CommentList>(AppWallActivity.this, false) {
                    @Override
                    public boolean onResponse(CommentList response) {
                        for (Comment comment : response.getComments()) {
                            if (comment.getFakeId().equals(appWall.getMyCreatedAppWallId() + "")) {
                                appWall.setCommentId(comment.getId());
                                break;
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * Request the given permissions on Android 6.0 and above.
     */
    private void requestPermissionsIfNeeded(String[] permissions) {
        // API level 22 is Android 5.1, so runtime permissions are requested only from API 23 on,
        // with request code 0.
        if (Build.VERSION.SDK_INT > 22) {
            requestPermissions(permissions, 0);
        }
    }

    /**
     * 绑定AppWall到数据视图
     *
     * @param appWall
     */
    private void bindAppWall(final AppWall appWall) {
        // Has to run before the adapter is built, because the adapter receives appWalls and the
        // offscreen limit below uses its size.
        addAppWallItems(appWall);

        AppWallScreenshotsAdapter adapter = new AppWallScreenshotsAdapter(getSupportFragmentManager(), appWall.getScreenshotUrls(), appWall.getAppId());
        viewPager.setAdapter(adapter);

        // Attached after the pager's adapter is set, since the indicator takes its pages from that
        // pager.
        indicator.setViewPager(viewPager);

        actionTitleTv.setText(appWall.getAppName());
        Picasso.with(AppWallActivity.this).load(appWall.getAppIcon()).placeholder(R.drawable.default_icon).fit().into(appIconIv);
        appNameTv.setText(appWall.getAppName());
        appWallAdapter = new AppWallContentAdapter(getSupportFragmentManager(), appWalls, appWall.getId());
        contentViewPager.setAdapter(appWallAdapter);
        // A limit equal to the entry count keeps every entry page alive; with 4 entries the limit
        // is 4.
        contentViewPager.setOffscreenPageLimit(appWalls.size());

        // Runs before the page listener is added, so selecting the start page does not reach
        // onPageSelected; that is why setInitialPosition calls updateAvatars itself.
        setInitialPosition(appWall);

        contentViewPager.a(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                updateAvatars(position);
                AppWallActivity.this.currentIndex = position;
                // The count is read from the model's own entry list at the selected position, not
                // from the appWalls field.
                setCommentCount(appWall.getAppWalls().get(position).getCommentCount());
            }
        });

        // Both icon choices depend on the sheet state at this moment, so they need
        // bottomSheetBehavior, which initView creates before loadFromIntent runs.
        updateLikeState(appWall);
        updateDownloadState(appWall);

        loadComments(appWall.getId());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 5000);

        tracker.a("AppWall_" + appWall.getId() + "_" + appWall.getAppName());
        tracker.a(new com.google.android.gms.analytics.o().a());
    }

    /**
     * Set comment count
     *
     * @param commentCount
     */
    private void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        commentCountTv.setText(String.format(getResources().getString(R.string.app_comment_count), commentCount));
    }

    /**
     * Add app walls.
     */
    private void addAppWallItems(AppWall appWall) {
        // This local list shadows the field; this.appWalls is the list shared with the adapter. A
        // null list adds nothing.
        List<AppWallContent> appWalls = appWall.getAppWalls();
        if (appWalls != null) {
            for (int i = 0; i < appWalls.size(); i++) {
                AppWallContent appWallContent = appWalls.get(i);
                // A fixed fallback string keeps one avatar entry per content item when the creator
                // or its avatar is missing, so indexes stay aligned.
                String avatarUrl = "default_image_url";
                if (appWallContent.getCreator() != null && !TextUtils.isEmpty(appWallContent.getCreator().getAvatar())) {
                    avatarUrl = appWallContent.getCreator().getAvatar();
                }
                avatarUrls.add(avatarUrl);
                this.appWalls.add(appWallContent);
            }
        }
    }

    /**
     * The progress dialog is dismissed on success, failure and cancellation, so it never stays up
     * after the request ends.
     */
    private void loadAppWall(long id) {
        apiService
                .getAppWall(id)
                .enqueue(new AppSoCallback<AppWall>(AppWallActivity.this) {

                    @Override
                    protected void onFailure() {
                        dismissProgress();
                        super.onFailure();
                    }

                    @Override
                    public boolean onResponse(AppWall response) {
                        dismissProgress();

                        // Stored before binding because bindAppWall's callees read the field
                        // rather than the argument.
                        AppWallActivity.this.appWall = response;
                        bindAppWall(response);
                        return true;
                    }

                    @Override
                    protected void onCancelled() {
                        dismissProgress();
                    }
                });
    }

    /**
     * 根据来源设置初始显示的AppWall content
     *
     * @param appWall
     */
    private void setInitialPosition(AppWall appWall) {
        // A missing extra yields 3, which falls to the default branch and keeps index 0.
        int from = getIntent().getIntExtra("app_wall_from", 3);
        int index = 0;
        switch (from) {
            case 0:
            case 1:
                index = appWall.getMyAppWallIndex();
                // getMyAppWallIndex gives a negative value when the user has no entry here, which
                // falls back to the first page.
                index = index >= 0 ? index : 0;
                break;
        /*
         * Navigate to the app wall item given in the intent.
         */
            case 2:
                // A missing id reads as 0; if getAppWallIndex finds nothing the result is negative
                // and becomes 0.
                long id = getIntent().getLongExtra("app_wall_item_id", 0l);
                index = appWall.getAppWallIndex(id);
                index = index >= 0 ? index : 0;
                break;
            default:
                break;
        }
        contentViewPager.setCurrentItem(index);
        updateAvatars(index);
    }

    /**
     * 根据字段isVoted更新Like按钮的状态，以及Like数量的文字
     *
     * @param appWall Bind的AppWall
     */
    final void updateLikeState(AppWall appWall) {
        // Voted shows a single icon. Otherwise the icon is white when bottomSheetBehavior.a()
        // equals STATE_HIDDEN, with the bars over the screenshots, and grey in any other state.
        if (appWall.isVoted()) {
            likeIv.setImageResource(R.drawable.like_true);
        } else {
            if (bottomSheetBehavior.a() == BottomSheetBehavior.STATE_HIDDEN) {
                likeIv.setImageResource(R.drawable.like_false_white);
            } else {
                likeIv.setImageResource(R.drawable.like_false_grey);
            }
        }
        likeCountTv.setText(String.format(getResources().getString(R.string.app_like_count), appWall.getVoteCount()));

        // Posts the collection id, vote flag and count so any subscriber can mirror the like
        // state.
        EventBus.getDefault().post(new AppWallLikeEvent(appWall.getId(), appWall.isVoted(), appWall.getVoteCount()));
    }

    /**
     * 根据字段has_android_download_link更新Download按钮的状态
     *
     * @param appWall Bind的AppWall
     */
    private void updateDownloadState(AppWall appWall) {
        // Four icons in all, from two questions: does the wall have an Android download link, and
        // does bottomSheetBehavior.a() equal STATE_HIDDEN (white variants) or not.
        if (appWall.hasAndroidRelatedDownloadLink()) {
            if (bottomSheetBehavior.a() == BottomSheetBehavior.STATE_HIDDEN) {
                downloadIv.setImageResource(R.drawable.download_white);
            } else {
                downloadIv.setImageResource(R.drawable.download_grey);
            }
        } else {
            if (bottomSheetBehavior.a() == BottomSheetBehavior.STATE_HIDDEN) {
                downloadIv.setImageResource(R.drawable.download_forbidden_white);
            } else {
                downloadIv.setImageResource(R.drawable.download_forbidden);
            }
        }
    }

    /**
     * 根据从Intent带来的参数获取显示
     */
    private void loadFromIntent() {
        // A missing extra reads as 0, the parcelable path; 1 and any other value take the
        // fetch-by-id path.
        switch (getIntent().getIntExtra("app_wall_entry", 0)) {
            case 0:
        /*
         * 参数是一个AppWall对象
         */
                appWall = getIntent().getParcelableExtra("app_wall");
                bindAppWall(appWall);
                break;
            case 1:
            default:
                /*
                 * 参数只有一个AppWall的id
                 */
                progressFragment = new AppSoProgressDialogFragment();
                showProgress();
                loadAppWall(getIntent().getLongExtra("app_wall_id", 0));
                break;
        }
    }

    /**
     * Show top and bottom bar
     */
    private void showBars() {
        toolbar.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));
        bottomBarLayout.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));
        // The divider is shown at once, while the bars animate back in; hideBars hides it before
        // animating out.
        dividerFrame.setVisibility(View.VISIBLE);
        screenshotForegroundIv.animate()
                .alpha(1.0f)
                .setInterpolator(new AccelerateInterpolator(2));
        // Clearing the fullscreen flag brings the status bar back, to match the toolbar sliding
        // back in.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        barsVisible = true;
    }

    /**
     * Hide top and bottom bar
     */
    private void hideBars() {
        dividerFrame.setVisibility(View.GONE);
        toolbar.animate()
                .translationY(-(toolbar.getHeight() + ScreenUtils.getStatusBarHeight()))
                .setInterpolator(new DecelerateInterpolator(2));
        bottomBarLayout.animate()
                .translationY(bottomBarLayout.getHeight())
                .setInterpolator(new DecelerateInterpolator(2));
        screenshotForegroundIv.animate()
                .alpha(0.0f)
                .setInterpolator(new DecelerateInterpolator(2));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        barsVisible = false;
    }

    /**
     * Handle back press, to close bottom sheet, or close activity.
     */
    final void handleBack() {
        // Any state other than STATE_COLLAPSED is first brought back to collapsed, restoring the
        // bars if they were hidden; only from the collapsed state does back close the activity.
        if (bottomSheetBehavior.a() != BottomSheetBehavior.STATE_COLLAPSED) {
            if (!barsVisible) {
                showBars();
            }
            bottomSheetBehavior.b(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // System back and the toolbar's back_ll view share handleBack, so both close the sheet
        // before leaving.
        handleBack();
    }

    /**
     * Show all menu items.
     */
    final void showMenuItems() {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            item.setVisible(true);
        }
    }

    /**
     * Hide all menu items.
     */
    private void hideMenuItems() {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }
    }

    /**
     * Show a dialog to confirm delete operation.
     */
    private void showDeleteDialog() {
        // The positive button starts the delete request; the negative button has no listener and
        // only closes the dialog.
        final android.support.v7.app.s dialog =
                new android.support.v7.app.t(this)
                        .b(R.string.delete_dialog_content)
                        .a(R.string.delete_dialog_positive_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                deleteMyCreatedAppWall();
                            }
                        })
                        .b(R.string.delete_dialog_negative_button, null)
                        .b();
        // The button is looked up once the dialog is showing, when button1 (the positive button)
        // exists; the null check covers a layout without it. It is tinted with the red colour
        // resource.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = (Button) dialog.findViewById(android.R.id.button1);
                if (button != null) {
                    button.setTextColor(android.support.v4.content.a_2.b(AppWallActivity.this, R.color.red));
                }
            }
        });
        dialog.show();
    }

    /**
     * Open editor to edit app wall.
     */
    private void openEditor() {
        // Opens the editor with the edit action and the collection id, the user's entry id, its
        // content, and the app name and icon; no result is awaited.
        Intent intent = new Intent(this, SubmitAppActivity.class);
        intent.setAction("com.renmerel.appso.edit_app_wall");
        intent.putExtra("key_app_wall_collection_id", appWall.getId());
        intent.putExtra("key_app_wall_id", appWall.getMyCreatedAppWallId());
        intent.putExtra("key_app_wall_content", appWall.getMyAppWallContent());
        intent.putExtra("key_app_name", appWall.getAppName());
        intent.putExtra("key_app_icon_url", appWall.getAppIcon());
        startActivity(intent);
    }

    /**
     * Send request to delete my app wall.
     */
    final void deleteMyCreatedAppWall() {
        // The id is captured before the request, so the callback removes exactly the entry that
        // was sent for deletion. The local list changes only after the server reports success.
        final long appWallId = appWall.getMyCreatedAppWallId();
        apiService.deleteAppWall(appWallId)
                .enqueue(new AppSoCallback<Void>(AppWallActivity.this) {
                    @Override
                    public boolean onResponse(Void response) {
                        deleteAppWallItem(appWallId);
                        return true;
                    }
                });
    }

    /**
     * Delete the app wall item with the given id.
     * If the collection needs to be removed afterwards, the activity is closed.
     *
     * @param appWallId
     */
    private void deleteAppWallItem(long appWallId) {
        // Read before deleteAppWall changes the model, so the position of the avatar to drop is
        // still known.
        int index = appWall.getMyAppWallIndex();
        appWall.deleteAppWall(appWallId);
        // When the model says the whole collection must go, the activity closes without refreshing
        // the pagers.
        if (appWall.needToRemoveCollection()) {
            finish();
        } else {
            appWalls.clear();
            appWalls.addAll(appWall.getAppWalls());
            appWallAdapter.notifyDataSetChanged();
            if (index >= 0) {
                // Removing the matching avatar keeps avatarUrls aligned with the refilled
                // appWalls.
                avatarUrls.remove(index);
                // Clamps to the last avatar. With 3 avatars left and current item 3, min(3, 2)
                // gives 2; an empty list gives -1, which updateAvatars accepts but ignores.
                updateAvatars(Math.min(contentViewPager.getCurrentItem(), avatarUrls.size() - 1));
            }
            // The user's own entry is gone, so the edit and delete items are hidden.
            hideMenuItems();
        }
        // Posted in both branches, including right after finish(), so subscribers learn which
        // entry was deleted from which collection.
        EventBus.getDefault().post(new AppWallDeleteEvent(appWall.getId(), appWallId));
    }

    /**
     * Show progress dialog fragment.
     */
    private void showProgress() {
        // Created on demand, and shown only if not already showing, so repeat calls never stack
        // dialogs.
        if (progressFragment == null) {
            progressFragment = new AppSoProgressDialogFragment();
        }
        if (!progressFragment.isShowing()) {
            progressFragment.showDialog(getFragmentManager(), "AppSoProgress");
        }
    }

    /**
     * Dismiss progress dialog fragment.
     */
    final void dismissProgress() {
        // Does nothing when no dialog exists or it is already gone, so every callback path may
        // call it.
        if (progressFragment != null && progressFragment.isShowing()) {
            progressFragment.dismiss();
        }
    }

    @Override
    protected void initData() {
        super.initData();

        avatarUrls = new ArrayList<>();
        appWalls = new ArrayList<>();
        // Read from the application's resources here because initView needs it before any view is
        // measured.
        screenHeight = AppSoApplication.getInstance().getResources().getDisplayMetrics().heightPixels;

        apiService = ApiFactory.getService(AppSoService.class);

        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // Reset here so the first onResume sends the one-time analytics hit.
        firstResume = true;
    }

    @Override
    protected void initView() {
        // Registered before the views are built; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        super.initView();
        // Lets the layout draw under the status bar. The toolbar margin below and the status bar
        // height used in hideBars make up for that space.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A transparent status bar is possible only from Lollipop, so older versions keep
            // their default colour.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_app_wall);

        findViewById(R.id.back_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        screenshotForegroundIv = (ImageView) findViewById(R.id.screenshot_foreground_iv);
        indicatorRl = (RelativeLayout) findViewById(R.id.indicator_rl);
        divider = findViewById(R.id.divider);
        indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        indicator.setSelectedColor(android.support.v4.content.a_2.b(this, R.color.white));
        indicator.setFades(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.design.widget.ac lp = (android.support.design.widget.ac) toolbar.getLayoutParams();
        // Pushes the toolbar down by the status bar height so it stays clear of the status bar
        // despite the fullscreen layout flag.
        lp.setMargins(0, ScreenUtils.getStatusBarHeight(), 0, 0);
        toolbar.setLayoutParams(lp);

        actionTitleTv = (TextView) findViewById(R.id.action_title_tv);
        appInfoLayout = (LinearLayout) findViewById(R.id.app_info_ll);
        triangleFl = (FrameLayout) findViewById(R.id.triangle_fl);
        appIconIv = (RoundedImageView) findViewById(R.id.app_icon);
        appNameTv = (TextView) findViewById(R.id.app_name_tv);
        leftUserRl = (RelativeLayout) findViewById(R.id.left_user_rl);
        avatarLeft = (CircularImageView) findViewById(R.id.avatar_left);
        leftCountTv = (TextView) findViewById(R.id.left_count_tv);
        rightUserRl = (RelativeLayout) findViewById(R.id.right_user_rl);
        avatarRight = (CircularImageView) findViewById(R.id.avatar_right);
        rightCountTv = (TextView) findViewById(R.id.right_count_tv);
        avatarCurrent = (CircularImageView) findViewById(R.id.avatar_current);
        contentViewPager = (ViewPager) findViewById(R.id.content_view_pager);
        dividerFrame = (FrameLayout) findViewById(R.id.divider_fr);
        bottomBarLayout = (LinearLayout) findViewById(R.id.bottom_bar_ll);
        likeIv = (ImageView) findViewById(R.id.like_iv);
        likeCountTv = (TextView) findViewById(R.id.like_count_tv);
        // A zero count fills the label until bindAppWall shows the real vote count.
        likeCountTv.setText(String.format(getResources().getString(R.string.app_like_count), 0));
        downloadIv = (ImageView) findViewById(R.id.download_iv);
        downloadTv = (TextView) findViewById(R.id.download_tv);
        commentIv = (ImageView) findViewById(R.id.comment_iv);
        commentCountTv = (TextView) findViewById(R.id.comment_count_tv);

        // Also stores 0 in commentCount, the value the comment screen receives if it is opened
        // before any page is selected.
        setCommentCount(0);

        shareIv = (ImageView) findViewById(R.id.share_iv);
        shareTv = (TextView) findViewById(R.id.share_tv);

        findViewById(R.id.like_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts an event carrying the current entry's id; the like itself is done by
                // whichever subscriber handles AppSoLikeEvent.
                EventBus.getDefault().post(new AppSoLikeEvent(appWall.getCurrentAppWallId()));
            }
        });

        findViewById(R.id.download_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new AppSoDownloadEvent(appWall.getCurrentAppWallId()));
            }
        });

        findViewById(R.id.comment_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comment screen receives the cached comment count and the current entry id
                // under the list action.
                Intent intent = new Intent(AppWallActivity.this, CommentActivity.class);
                intent.putExtra(Constants.KEY_COMMENT_NUM, commentCount);
                intent.putExtra(Constants.KEY_APPWALL_ID, appWall.getCurrentAppWallId());
                intent.setAction(Constants.ACTION_COMMENT_LIST);
                startActivity(intent);
            }
        });

        findViewById(R.id.share_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new AppSoShareEvent(appWall.getCurrentAppWallId()));
            }
        });

                /* Bottom Sheet */
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        // The cast truncates: 1920 * 0.8 gives 1536.
        bottomSheetBehavior.a((int) (screenHeight * 0.8));
        // The sheet callback is attached before loadFromIntent, so layout changes from binding
        // already reach it.
        bottomSheetBehavior.a(sheetCallback);

        /* load appwall */
        loadFromIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_wall, menu);
        this.menu = menu;

        // The menu is kept for later show and hide calls. Its items are hidden when the wall
        // is loaded and holds no item by this user, or when the sheet is neither collapsed nor
        // hidden. While the wall is still loading they otherwise stay visible.
        int sheetState = bottomSheetBehavior.a();
        // appWall is still null while a fetch is pending, so the first half of the test holds only
        // once data is bound.
        if ((appWall != null && !appWall.containsMyCreatedAppWall())
                || (sheetState != BottomSheetBehavior.STATE_COLLAPSED && sheetState != BottomSheetBehavior.STATE_HIDDEN)) {
            hideMenuItems();
        }

        // Returning true keeps the inflated menu on display.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentPostEvent e) {
        // Only an event for this collection's id updates the count, so comments posted on other
        // walls are ignored.
        if (e.appWallId == appWall.getId()) {
            setCommentCount(e.commentCount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowHideTopBottomBarEvent e) {
        // When bottomSheetBehavior.a() equals STATE_HIDDEN the bars toggle; when it equals
        // STATE_COLLAPSED, STATE_HIDDEN is handed to the behaviour; any other state ignores the
        // event.
        if (bottomSheetBehavior.a() == BottomSheetBehavior.STATE_HIDDEN) {
            if (barsVisible) {
                hideBars();
            } else {
                showBars();
            }
        } else if (bottomSheetBehavior.a() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.b(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StatusBarTapEvent e) {
        // Acts only when bottomSheetBehavior.a() equals STATE_HIDDEN: it restores the bars if they
        // are off, then hands STATE_COLLAPSED to the behaviour.
        if (bottomSheetBehavior.a() == BottomSheetBehavior.STATE_HIDDEN) {
            if (!barsVisible) {
                showBars();
            }
            bottomSheetBehavior.b(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit opens the editor and delete asks for confirmation first; in every case the
        // superclass's result is returned.
        switch (item.getItemId()) {
            case R.id.edit_app_wall:
                openEditor();
                break;
            case R.id.delete_app_wall:
                showDeleteDialog();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guarded so that coming back from the editor or comment screen does not send the hit
        // again.
        if (firstResume) {
            tracker.a(new com.google.android.gms.analytics.l()
                    .a("click")
                    .b("AppWall_click")
                    .a());
            firstResume = false;
        }
    }
}
