/*
 * Connects the views in an AppWallCollectionActivity layout to the activity's fields and sends
 * clicks on six of those views to the activity's onClick. The constructor looks up each id in
 * source. Utils.findRequiredView and findRequiredViewAsType fail if the view is absent or has the
 * wrong type, and the quoted string names the field or method in that error. The six clickable
 * views are also kept in private fields so that unbind can later detach their listeners. The
 * constructor must run before the activity touches any bound field, and unbind may run only once;
 * a second call throws.
 */
package com.renmerel.appso.module.appwall.ui.activity;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.renmerel.appso.R;
import com.renmerel.appso.module.appwall.ui.layout.CardFrameLayout;

import me.relex.circleindicator.CircleIndicator;

/**
 * Implements ButterKnife's Unbinder, so the activity can release its view references by calling
 * unbind once.
 */
public class AppWallCollectionActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from the constructor until unbind. The null check in unbind depends on this to
     * detect a repeated call.
     */
    private AppWallCollectionActivity target;

    /**
     * Held only so unbind can remove this view's click listener. The same holds for the other five
     * View fields below.
     */
    private View pageDownRlView;

    private View downloadLlView;

    private View actionBarDownloadLlView;

    private View appWallMoreView;

    private View commentLlView;

    private View favoriteLlView;

    public AppWallCollectionActivity_ViewBinding(final AppWallCollectionActivity target, View source) {
        this.target = target;

        View view;
        // Each typed lookup casts the found view to the given class. A layout change that swaps a
        // view's type breaks here at bind time, not later at use.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mAppInfoToolbarLl = Utils.findRequiredViewAsType(source, R.id.app_info_toolbar_ll, "field 'mAppInfoToolbarLl'", LinearLayout.class);
        target.appIconToolbarIv = Utils.findRequiredViewAsType(source, R.id.app_icon_toolbar_iv, "field 'appIconToolbarIv'", RoundedImageView.class);
        target.appNameToolbarTv = Utils.findRequiredViewAsType(source, R.id.app_name_toolbar_tv, "field 'appNameToolbarTv'", TextView.class);
        target.mCardFrameLayout = Utils.findRequiredViewAsType(source, R.id.card_fl, "field 'mCardFrameLayout'", CardFrameLayout.class);
        target.mAppInfoNsv = Utils.findRequiredViewAsType(source, R.id.app_info_nsv, "field 'mAppInfoNsv'", NestedScrollView.class);
        // This view is looked up untyped because the same instance needs both a RelativeLayout
        // field and a click listener. The cast on the next line supplies the field's type.
        view = Utils.findRequiredView(source, R.id.page_down_rl, "field 'mPageDownRl' and method 'onClick'");
        target.mPageDownRl = Utils.castView(view, R.id.page_down_rl, "field 'mPageDownRl'", RelativeLayout.class);
        pageDownRlView = view;
        // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a
        // fast double tap reaches onClick once. Every listener here forwards to the same onClick,
        // which must tell the views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.appNameTv = Utils.findRequiredViewAsType(source, R.id.app_name_tv, "field 'appNameTv'", TextView.class);
        target.appIconIv = Utils.findRequiredViewAsType(source, R.id.app_icon_iv, "field 'appIconIv'", RoundedImageView.class);
        view = Utils.findRequiredView(source, R.id.download_ll, "field 'mDownloadLl' and method 'onClick'");
        // Stored as a plain View with no cast. The field therefore accepts whatever view type the
        // layout uses for this id.
        target.mDownloadLl = view;
        downloadLlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Bound as a field only, with no listener. Clicks on this container are not routed
        // anywhere by this class.
        target.mDownloadParentRl = Utils.findRequiredView(source, R.id.download_parent_rl, "field 'mDownloadParentRl'");
        view = Utils.findRequiredView(source, R.id.actionbar_download_ll, "field 'mActionBarDownloadLl' and method 'onClick'");
        target.mActionBarDownloadLl = view;
        actionBarDownloadLlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.commentCountTv = Utils.findRequiredViewAsType(source, R.id.comment_count_tv, "field 'commentCountTv'", TextView.class);
        target.mScreenShotPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mScreenShotPager'", ViewPager.class);
        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CircleIndicator.class);
        target.mFavoriteIv = Utils.findRequiredViewAsType(source, R.id.favorite_iv, "field 'mFavoriteIv'", ImageView.class);
        target.mFavoriteCountTv = Utils.findRequiredViewAsType(source, R.id.favorite_count_tv, "field 'mFavoriteCountTv'", TextView.class);
        target.appWallCountTv = Utils.findRequiredViewAsType(source, R.id.app_wall_count_tv, "field 'appWallCountTv'", TextView.class);
        target.appWallLoadingRl = Utils.findRequiredViewAsType(source, R.id.app_wall_loading_rl, "field 'appWallLoadingRl'", RelativeLayout.class);
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
        target.mAppWallRv = Utils.findRequiredViewAsType(source, R.id.app_wall_rv, "field 'mAppWallRv'", RecyclerView.class);
        // The "more" view gets both a field and a click route. By contrast, article_more below is
        // bound as a field only.
        view = Utils.findRequiredView(source, R.id.app_wall_more, "field 'appWallMore' and method 'onClick'");
        target.appWallMore = view;
        appWallMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.articleLl = Utils.findRequiredViewAsType(source, R.id.article_ll, "field 'articleLl'", LinearLayout.class);
        target.articleCountTv = Utils.findRequiredViewAsType(source, R.id.article_count_tv, "field 'articleCountTv'", TextView.class);
        target.articleMore = Utils.findRequiredView(source, R.id.article_more, "field 'articleMore'");
        target.pullDownIv = Utils.findRequiredViewAsType(source, R.id.pull_down_iv, "field 'pullDownIv'", ImageView.class);
        target.pullDownTv = Utils.findRequiredViewAsType(source, R.id.pull_down_tv, "field 'pullDownTv'", TextView.class);
        target.pullDownRl = Utils.findRequiredView(source, R.id.pull_down_rl, "field 'pullDownRl'");
        // comment_ll and favorite_ll get a listener but no field on the activity. The activity can
        // react to their clicks but cannot reach these views through this binding.
        view = Utils.findRequiredView(source, R.id.comment_ll, "method 'onClick'");
        commentLlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.favorite_ll, "method 'onClick'");
        favoriteLlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        AppWallCollectionActivity target = this.target;
        // Clearing target first makes this check reject a second unbind, instead of nulling fields
        // on an activity already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every bound field, so the activity no longer holds views from the layout after
        // unbind. Any activity code that runs later must not use these fields.
        target.mToolbar = null;
        target.mAppInfoToolbarLl = null;
        target.appIconToolbarIv = null;
        target.appNameToolbarTv = null;
        target.mCardFrameLayout = null;
        target.mAppInfoNsv = null;
        target.mPageDownRl = null;
        target.appNameTv = null;
        target.appIconIv = null;
        target.mDownloadLl = null;
        target.mDownloadParentRl = null;
        target.mActionBarDownloadLl = null;
        target.commentCountTv = null;
        target.mScreenShotPager = null;
        target.mIndicator = null;
        target.mFavoriteIv = null;
        target.mFavoriteCountTv = null;
        target.appWallCountTv = null;
        target.appWallLoadingRl = null;
        target.divider = null;
        target.mAppWallRv = null;
        target.appWallMore = null;
        target.articleLl = null;
        target.articleCountTv = null;
        target.articleMore = null;
        target.pullDownIv = null;
        target.pullDownTv = null;
        target.pullDownRl = null;

        // Each anonymous listener captures the final target. Removing the listeners stops the
        // views from keeping the activity reachable after unbind.
        pageDownRlView.setOnClickListener(null);
        pageDownRlView = null;
        downloadLlView.setOnClickListener(null);
        downloadLlView = null;
        actionBarDownloadLlView.setOnClickListener(null);
        actionBarDownloadLlView = null;
        appWallMoreView.setOnClickListener(null);
        appWallMoreView = null;
        commentLlView.setOnClickListener(null);
        commentLlView = null;
        favoriteLlView.setOnClickListener(null);
        favoriteLlView = null;
    }
}
