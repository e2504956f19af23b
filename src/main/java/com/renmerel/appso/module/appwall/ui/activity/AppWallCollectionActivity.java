/*
 * Shows one app-wall collection: the app's header and icon, a capped screenshot pager, up to three
 * related articles, the first five walls, the comment count and the user's like state. Each piece
 * comes from its own presenter Observable, which runs on the io scheduler and delivers on the main
 * thread, and is registered through addDisposable. Loads finish in any order, so appWallCollection
 * stays null until loadCollection emits; sharing, downloads and favoriting check for that.
 * initView relies on the presenter, adapter and session objects that initData creates, so initData
 * has to have run first.
 */
package com.renmerel.appso.module.appwall.ui.activity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVAnalytics;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.log.AppLog;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.model.AppWallCollection;
import com.renmerel.appso.model.CollectionVotedMeta;
import com.renmerel.appso.model.Comment;
import com.renmerel.appso.model.ListResponse;
import com.renmerel.appso.model.RelatedArticle;
import com.renmerel.appso.module.appwall.presenter.AppWallPresenter;
import com.renmerel.appso.module.appwall.presenter.impl.AppWallPresenterImpl;
import com.renmerel.appso.module.appwall.ui.adapter.AppWallAdapter;
import com.renmerel.appso.module.appwall.ui.fragment.ScreenshotFragment;
import com.renmerel.appso.module.appwall.ui.layout.CardFrameLayout;
import com.renmerel.appso.module.guide.ui.ArticleGuideDialogFragment;
import com.renmerel.appso.module.guide.ui.GuideDialogFragment;
import com.renmerel.appso.module.profile.contract.ProfileContract;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.profile.event.ProfileUpdatedEvent;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.module.setting.ui.dialog.ShareDialogFragment;
import com.renmerel.appso.util.AppPreferences;
import com.renmerel.appso.util.Navigator;
import com.renmerel.appso.util.TimeFormatter;
import com.renmerel.appso.util.WeiboShareFactory;
import com.renmerel.appso.util.WeiboShareListener;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick serves both the bound views and every inflated related-article row, which is why the
 * activity itself is the listener.
 */
public class AppWallCollectionActivity
  extends BaseActivity implements View.OnClickListener
{
  @BindView(R.id.app_icon_iv)
  RoundedImageView appIconIv;
  @BindView(R.id.app_icon_toolbar_iv)
  RoundedImageView appIconToolbarIv;
  @BindView(R.id.app_name_toolbar_tv)
  TextView appNameToolbarTv;
  @BindView(R.id.app_name_tv)
  TextView appNameTv;
  @BindView(R.id.app_wall_count_tv)
  TextView appWallCountTv;
  @BindView(R.id.app_wall_loading_rl)
  RelativeLayout appWallLoadingRl;
  @BindView(R.id.app_wall_more)
  View appWallMore;
  @BindView(R.id.article_count_tv)
  TextView articleCountTv;
  @BindView(R.id.article_ll)
  LinearLayout articleLl;
  @BindView(R.id.article_more)
  View articleMore;
  @BindView(R.id.comment_count_tv)
  TextView commentCountTv;
  @BindView(R.id.divider)
  View divider;
  @BindView(R.id.actionbar_download_ll)
  View mActionBarDownloadLl;
  @BindView(R.id.app_info_nsv)
  NestedScrollView mAppInfoNsv;
  @BindView(R.id.app_info_toolbar_ll)
  LinearLayout mAppInfoToolbarLl;
  @BindView(R.id.app_wall_rv)
  RecyclerView mAppWallRv;
  @BindView(R.id.card_fl)
  CardFrameLayout mCardFrameLayout;
  @BindView(R.id.download_ll)
  View mDownloadLl;
  @BindView(R.id.download_parent_rl)
  View mDownloadParentRl;
  @BindView(R.id.favorite_count_tv)
  TextView mFavoriteCountTv;
  @BindView(R.id.favorite_iv)
  ImageView mFavoriteIv;
  @BindView(R.id.indicator)
  CircleIndicator mIndicator;
  @BindView(R.id.page_down_rl)
  RelativeLayout mPageDownRl;
  @BindView(R.id.view_pager)
  ViewPager mScreenShotPager;
  @BindView(R.id.toolbar)
  Toolbar mToolbar;
  /**
   * Both toolbar fade sets are built on first use and reused after that.
   */
  AnimatorSet showToolbarAnim;
  AnimatorSet hideToolbarAnim;
  @BindView(R.id.pull_down_iv)
  ImageView pullDownIv;
  @BindView(R.id.pull_down_rl)
  View pullDownRl;
  @BindView(R.id.pull_down_tv)
  TextView pullDownTv;
  /**
   * Holds the loaded walls; the share options take its first entry.
   */
  private AppWallAdapter appWallAdapter;
  private AppWallCollection appWallCollection;
  /**
   * Read from the "app_wall_id" intent extra, and 0 when the extra is absent.
   */
  private Long appWallId;
  /**
   * Taken from the response meta total, or from the list size when there is no meta; passed on
   * when the full wall list is opened.
   */
  private int appWallCount;
  /**
   * Holds the presenter; every load, vote toggle and share goes through it.
   */
  private AppWallPresenter appWallRepository;
  /**
   * Kept so that a rotation still running can be cancelled before the next one starts.
   */
  private Animator backIndicatorAnim;
  private int commentCount;
  /**
   * Set true on the first scroll event and by showToolbar, and false by hideToolbar.
   */
  boolean toolbarVisible;
  AnimatorSet showDownloadAnim;
  AnimatorSet hideDownloadAnim;
  /**
   * Lets a show or hide animation start only when the scroll crosses the threshold, not on every
   * scroll event past it.
   */
  boolean downloadButtonVisible;
  /**
   * Mirrors the displayed like count and is written only through updateFavorite.
   */
  private int favoriteCount;
  /**
   * Read from preferences with a default of true; cleared once the article guide has been shown.
   */
  private boolean firstTimeEnter;
  private LayoutInflater inflater;
  private final String logTag = "AppWallCollActivity";
  // 0: not loaded yet, 1: voted, 2: not voted
  private int voteState;
  /**
   * Login check that gates the vote-state load and the favorite toggle.
   */
  private ProfileContract userSession;
  /**
   * Statuses 2 and 4 hide the page-down hint and any other status shows it. Status 2 also shows
   * the article guide once, then stores false so later launches skip it.
   */
  private CardFrameLayout.StatusChangedListener statusListener = position -> {
    switch (position) {
      default:
        mPageDownRl.setVisibility(View.VISIBLE);
        break;
      case 4:
        mPageDownRl.setVisibility(View.GONE);
        break;
      case 2:
        mPageDownRl.setVisibility(View.GONE);
        if (firstTimeEnter) {
          new ArticleGuideDialogFragment().show(getSupportFragmentManager(), null);
          firstTimeEnter = false;
          AppPreferences.getInstance().put("is_first_time_enter_article", false);
        }
        break;
    }
  };

  /**
   * The first scroll event of any size reveals the toolbar row, which stays transparent until the
   * alpha below raises it.
   */
  private NestedScrollView.OnScrollChangeListener scrollListener = (view, x, y, oldx, oldy) -> {
    if (!toolbarVisible) {
      mAppInfoToolbarLl.setVisibility(View.VISIBLE);
      toolbarVisible = true;
    }
    // Alpha rises linearly over the first 403 px of scroll: y=0 gives 0, y=202 gives about 0.50
    // and y=403 gives 1. Outside that range the alpha is left as it was.
    if (y <= 403 && y >= 0) {
      mAppInfoToolbarLl.setAlpha((float) (y / 403.0));
    }

    // The toolbar download button appears once the scroll passes the bottom of the in-page
    // download area and hides when the scroll goes back above it. When y equals that bottom
    // exactly, neither branch runs.
    if (!downloadButtonVisible && y > mDownloadParentRl.getBottom()) {
      if (showDownloadAnim == null) {
        showDownloadAnim = new AnimatorSet();
        showDownloadAnim.playTogether(
            ObjectAnimator.ofFloat(mActionBarDownloadLl, "scaleX", 0f, 1f),
            ObjectAnimator.ofFloat(mActionBarDownloadLl, "scaleY", 0f, 1f),
            ObjectAnimator.ofFloat(mActionBarDownloadLl, "alpha", 0f, 1f));
        showDownloadAnim.setDuration(170);
      }
      // The view is made visible before animating, because a GONE view would not show the scale
      // and alpha animation.
      if (mActionBarDownloadLl.getVisibility() == View.GONE)
        mActionBarDownloadLl.setVisibility(View.VISIBLE);
      showDownloadAnim.start();
      downloadButtonVisible = true;
    } else if (downloadButtonVisible && y < mDownloadParentRl.getBottom()) {
      if (hideDownloadAnim == null) {
        hideDownloadAnim = new AnimatorSet();
        hideDownloadAnim.playTogether(
            ObjectAnimator.ofFloat(mActionBarDownloadLl, "scaleX", 1f, 0f),
            ObjectAnimator.ofFloat(mActionBarDownloadLl, "scaleY", 1f, 0f),
            ObjectAnimator.ofFloat(mActionBarDownloadLl, "alpha", 1f, 0f));
        hideDownloadAnim.setDuration(170);
      }
      if (mActionBarDownloadLl.getVisibility() == View.GONE)
        mActionBarDownloadLl.setVisibility(View.VISIBLE);
      hideDownloadAnim.start();
      downloadButtonVisible = false;
    }
  };
  /**
   * Rotates the pull-down arrow from its current angle to -180 when status is 0 and back to 0
   * otherwise, over 200 ms, and swaps the label between the release and pull texts. A running
   * rotation is cancelled first so that two animators don't fight over the same property.
   */
  private CardFrameLayout.TopStatusListener topListener = status -> {
    AppLog.debug(logTag, String.format("back indicator status : %d", status));
    if (backIndicatorAnim != null && backIndicatorAnim.isRunning()) {
      backIndicatorAnim.cancel();
    }
    backIndicatorAnim = ObjectAnimator.ofFloat(pullDownIv, "rotation",
        pullDownIv.getRotation(), status == 0 ? -180f : 0f)
        .setDuration(200);
    backIndicatorAnim.start();
    pullDownTv.setText(
        status == 0 ? R.string.app_wall_release_back
            : R.string.app_wall_pull_down);
  };
  /**
   * Each option does nothing when firstWall returns null. Weibo builds its message asynchronously
   * and hands it to weiboShareHandler on the main thread; the other three options call the
   * presenter directly.
   */
  private ShareDialogFragment.ShareListener shareDialogListener = new ShareDialogFragment.ShareListener() {
    @Override
    public void shareWeibo() {
      AppWall appWall = firstWall();
      if (appWall != null) {
        appWallRepository.shareToWeibo(appWallCollection, appWall,
            AppWallCollectionActivity.this, sessionManager)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<WeiboMultiMessage>) weiboMultiMessage ->
                weiboShareHandler.shareMessage(weiboMultiMessage, false),
                throwable -> AppLog.debug(logTag, "share to weibo failed: " + throwable));
      }
    }

    @Override
    public void shareWeixin() {
      AppWall appWall = firstWall();
      if (appWall != null) {
        appWallRepository.shareToWeChat(appWallCollection, appWall,
            AppWallCollectionActivity.this, sessionManager);
      }
    }

    @Override
    public void shareMoment() {
      AppWall appWall = firstWall();
      if (appWall != null) {
        appWallRepository.shareToWeChatMoments(appWallCollection, appWall,
            AppWallCollectionActivity.this, sessionManager);
      }
    }

    @Override
    public void shareMore() {
      AppWall appWall = firstWall();
      if (appWall != null) {
        appWallRepository.shareByOther(appWallCollection, appWall,
            AppWallCollectionActivity.this, sessionManager);
      }
    }

    // Returns the first wall, or null when the collection or adapter is not set, or the wall list
    // is null or empty.
    private AppWall firstWall() {
      if (appWallCollection != null) {
        if (appWallAdapter != null) {
          List<AppWall> walls = appWallAdapter.getWalls();
          if (walls != null) {
            if (walls.size() >= 1) {
              return walls.get(0);
            }
          }
        }
      }
      return null;
    }

  };

  /**
   * Created in initData, shared with the adapter, and given the result intents in onNewIntent.
   */
  private WbShareHandler weiboShareHandler;


  /**
   * Sets the vote state and the icon, and stores the second argument as the new count rather than
   * adding it. For example, unvoting at 10 likes calls this with (2, 9).
   */
  private void updateFavorite(int voteState, int delta) {
    this.voteState = voteState;
    mFavoriteIv.setImageResource(this.voteState == 1 ? R.drawable.ic_favorite_red
        : R.drawable.ic_favorite_gray);
    favoriteCount = delta;
    mFavoriteCountTv.setText(getString(R.string.app_like_count, favoriteCount));
  }

  /**
   * With 5 articles, the label reads 5, "more" is shown and only the first 3 rows are inflated.
   * With 0 articles the whole article section is hidden. doOnTerminate hides the loading view on
   * both success and error.
   */
  private void loadRelatedArticles(long appId) {
    addDisposable(appWallRepository.loadRelatedArticles(appId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnTerminate(() -> {
          appWallLoadingRl.setVisibility(View.GONE);
          divider.setVisibility(View.VISIBLE);
        })
        .subscribe((Consumer<List<RelatedArticle>>) relatedArticles -> {
          int length = relatedArticles.size();

          if (length != 0) {
            articleCountTv.setText(
                getString(R.string.related_article_count, relatedArticles.size()));

            if (relatedArticles.size() > 3) {
              articleMore.setVisibility(View.VISIBLE);
            } else {
              articleMore.setVisibility(View.GONE);
            }

            // Opens the full related-article list for this app id.
            articleMore.setOnClickListener(view -> {
              Intent intent = new Intent(this, MoreRelativeArticleActivity.class);
              intent.putExtra("relative_article_app_id", appId);
              startActivity(intent);
            });

            // The list is already in memory, so take(3) emits synchronously and the rows are added
            // in list order on the main thread.
            Observable.fromIterable(relatedArticles)
                .take(3L)
                .subscribe((Consumer<RelatedArticle>) article -> {
                  // The id tag is how onClick tells article rows apart from the other clickable
                  // views.
                  View view = inflater.inflate(R.layout.app_wall_collection_article, null);
                  view.setTag(R.id.tag_article_id, article.getId());
                  view.setOnClickListener(AppWallCollectionActivity.this);
                  Picasso.with(this)
                      .load(article.getImage().getImageUrl())
                      .placeholder(R.drawable.default_image)
                      .fit()
                      .into((ImageView) view.findViewById(R.id.article_cover_iv));
                  ((TextView) view.findViewById(R.id.article_title_tv)).setText(article.getTitle());
                  TextView metaTv = (TextView) view.findViewById(R.id.article_meta_tv);
                  metaTv.setText(article.getCreator().getNickname() + " · " + TimeFormatter
                      .formatRelativeTime(article.getPubTimestamp()));
                  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                      LinearLayout.LayoutParams.MATCH_PARENT,
                      LinearLayout.LayoutParams.WRAP_CONTENT);
                  articleLl.addView(view, params);
                });
          } else {
            articleLl.setVisibility(View.GONE);
          }
        }, throwable -> AppLog.debug(logTag, "load related articles failed: " + throwable)));
  }

  /**
   * Asks for 5 walls and shows a count of 0 until the response arrives. A meta total of 12 shows
   * the "more" link; a list of 3 with no meta gives a count of 3 and no link.
   */
  private void loadAppWalls(long appId) {
    appWallCountTv.setText(getString(R.string.app_wall_list_count, 0));
    mAppWallRv.setLayoutManager(new LinearLayoutManager(this));
    mAppWallRv.setAdapter(this.appWallAdapter);
    addDisposable(appWallRepository.loadAppWalls(appId, 5)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnTerminate(() -> {
          // The related-article load hides this same loading view, so whichever load terminates
          // first removes it.
          appWallLoadingRl.setVisibility(View.GONE);
          divider.setVisibility(View.VISIBLE);
        })
        .subscribe((Consumer<ListResponse<AppWall>>) response -> {
              if (response.getMeta() == null) {
                appWallCount = response.getData() == null ? 0 : response.getData().size();
              } else {
                appWallCount = response.getMeta().getTotalCount();
              }
              appWallCountTv.setText(getString(R.string.app_wall_list_count, appWallCount));
              appWallMore.setVisibility(appWallCount > 5 ? View.VISIBLE : View.GONE);

              // The wall list is cleared and refilled before notifying the adapter. Two follow-up
              // loads then fetch vote counts and the user's voted status for those walls and pass
              // them to the adapter.
              if (response.getData() != null) {
                appWallAdapter.getWalls().clear();
                appWallAdapter.getWalls().addAll(response.getData());
                appWallAdapter.notifyDataSetChanged();
                addDisposable(
                    appWallRepository.loadVoteCounts(appWallAdapter.getWalls(), appWallAdapter));
                addDisposable(
                    appWallRepository.loadVotedStatus(appWallAdapter.getWalls(), appWallAdapter));
              }
            }, throwable -> AppLog.debug(logTag, "load app walls failed: " + throwable)
        ));
  }

  /**
   * Puts the same name and icon into the header and the collapsed toolbar. The like count comes
   * from the collection while the current voteState is kept, so a vote state that is already
   * loaded is not reset.
   */
  private void bindAppInfo(AppWallCollection appWallCollection) {
    appNameTv.setText(appWallCollection.getAppName());
    Picasso.with(this)
        .load(appWallCollection.getAppIcon())
        .placeholder(R.drawable.default_icon)
        .into(appIconIv);
    appNameToolbarTv.setText(appWallCollection.getAppName());
    Picasso.with(this)
        .load(appWallCollection.getAppIcon())
        .placeholder(R.drawable.default_icon)
        .into(appIconToolbarIv);
    updateFavorite(voteState, appWallCollection.getVoteCount());
  }

  /**
   * Fades the toolbar row in over 170 ms, making it visible first if it was GONE.
   */
  private void showToolbar() {
    if (showToolbarAnim == null) {
      showToolbarAnim = new AnimatorSet();
      showToolbarAnim.playTogether(
          ObjectAnimator.ofFloat(mAppInfoToolbarLl, "alpha", 0f, 1f));
      showToolbarAnim.setDuration(170);
    }
    if (mAppInfoToolbarLl.getVisibility() == View.GONE) {
      mAppInfoToolbarLl.setVisibility(View.VISIBLE);
    }
    showToolbarAnim.start();
    toolbarVisible = true;
  }

  /**
   * Fades the row out over 170 ms; the view stays visible at zero alpha.
   */
  private void hideToolbar() {
    if (hideToolbarAnim == null) {
      hideToolbarAnim = new AnimatorSet();
      hideToolbarAnim.playTogether(
          ObjectAnimator.ofFloat(mAppInfoToolbarLl, "alpha", 1f, 0f));
      hideToolbarAnim.setDuration(170);
    }
    if (mAppInfoToolbarLl.getVisibility() == View.GONE) {
      mAppInfoToolbarLl.setVisibility(View.VISIBLE);
    }
    hideToolbarAnim.start();
    toolbarVisible = false;
  }

  /**
   * Resets the like display to state 0 and count 0, starts the vote-state load, then updates the
   * comment count from the meta total. Without meta the label keeps its previous value. The vote
   * state and count arrive from separate loads, and each updateFavorite call passes the other's
   * current value through, so their completion order doesn't matter.
   */
  private void loadComments() {
    updateFavorite(0, 0);

    loadVoteState();

    commentCountTv.setText(getString(R.string.app_comment_count, commentCount));
    addDisposable(appWallRepository.loadComments(appWallId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Consumer<ListResponse<Comment>>) response -> {
          if (response.getMeta() != null) {
            int count = response.getMeta().getTotalCount();
            commentCount = count;
            commentCountTv.setText(getString(R.string.app_comment_count, commentCount));
          }
        }, throwable -> AppLog.debug(logTag, "load comments failed: " + throwable)));
  }

  /**
   * Runs only when the user is logged in, so guests stay at state 0. The voted flag comes from the
   * first entry, and an empty list gives state 2.
   */
  private void loadVoteState() {
    if (userSession.isLoggedIn()) {
      addDisposable(appWallRepository.loadCollectionVotes(String.valueOf(appWallId))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe((Consumer<ListResponse<CollectionVotedMeta>>) response -> {
            boolean voted = false;
            if (response.getData() != null && response.getData().size() > 0) {
              voted = response.getData().get(0).isVoted();
            }
            updateFavorite(voted ? 1 : 2, favoriteCount);
          }, throwable -> AppLog.debug(logTag, "load vote state failed: " + throwable)));
    }
  }

  /**
   * The title is cleared so that only the custom toolbar views show. The home arrow uses ic_back
   * and is handled in onOptionsItemSelected.
   */
  private void setupToolbar() {
    setSupportActionBar(mToolbar);
    getSupportActionBar().setTitle((CharSequence) null);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
  }

  /**
   * Resets counters and flags. The adapter's list starts with capacity 5, matching the page size
   * that loadAppWalls requests.
   */
  @Override
  protected void initData() {
    this.appWallId = getIntent().getLongExtra("app_wall_id", 0);
    this.appWallRepository = new AppWallPresenterImpl(AppWallCollectionActivity.this);
    this.userSession = new ProfilePresenter();
    inflater = LayoutInflater.from(this);
    commentCount = 0;
    voteState = 0;
    favoriteCount = 0;
    toolbarVisible = false;
    downloadButtonVisible = false;
    weiboShareHandler = WeiboShareFactory.createShareHandler(AppWallCollectionActivity.this);
    this.appWallAdapter = new AppWallAdapter(new ArrayList(5), this, sessionManager,
        weiboShareHandler);
    this.appWallCount = 0;
    firstTimeEnter = AppPreferences.getInstance().get("is_first_time_enter_article", true);
  }

  /**
   * Sets up the toolbar, starts the comment and vote loads and attaches the listeners. It then
   * loads the collection and the walls in parallel and shows the guide dialog on the first visit.
   */
  @Override
  protected void initView() {
    setupToolbar();
    loadComments();
    mCardFrameLayout.setStatusChangedListener(statusListener);
    mCardFrameLayout.setTopListener(topListener);
    mAppInfoNsv.setOnScrollChangeListener(scrollListener);
    addDisposable(appWallRepository.loadCollection(appWallId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<AppWallCollection>) appWallCollection -> {
          this.appWallCollection = appWallCollection;
          bindAppInfo(this.appWallCollection);
          loadRelatedArticles(this.appWallCollection.getApp().getId());
          appWallAdapter.setCollection(this.appWallCollection);
          // The pager is built only after the collection arrives, because both of its methods read
          // the screenshot URLs.
          mScreenShotPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
              ScreenshotFragment fragment = new ScreenshotFragment();
              Bundle bundle = new Bundle();
              bundle.putString("screenshot_url",
                  appWallCollection.getScreenshotUrls().get(position));
              bundle.putString("screenshot_name",
                  appWallCollection.getAppId() + "-" + position);
              fragment.setArguments(bundle);
              // Tapping a screenshot with card status 3 hides the card and shows the toolbar;
              // status 7 collapses it and hides the toolbar. Other statuses are ignored.
              fragment.setClickListener(view -> {
                switch (mCardFrameLayout.getStatus()) {
                  case 3:
                    mCardFrameLayout.hide();
                    showToolbar();
                    break;
                  case 7:
                    mCardFrameLayout.collapse();
                    hideToolbar();
                    break;
                }
              });
              return fragment;
            }

            @Override
            public int getCount() {
              // At most 8 pages: 10 URLs give 8 pages and 3 URLs give 3.
              if (appWallCollection.getScreenshotUrls().size() > 8) {
                return 8;
              }
              return appWallCollection.getScreenshotUrls().size();
            }
          });
          mIndicator.setViewPager(mScreenShotPager);
          // The screen name joins the collection id and app name, and is sent only once the
          // collection has loaded.
          sessionManager.setScreenName("AppWall_" + appWallCollection.getId() + "_" + appWallCollection.getAppName());
          sessionManager.sendScreenView();
        }, throwable -> AppLog.debug(logTag, "load collection failed: " + throwable)));
    loadAppWalls(appWallId);
    if (appWallRepository.isFirstTimeEnter()) {
      GuideDialogFragment dlg = new GuideDialogFragment();
      dlg.show(getSupportFragmentManager(), "guide");
      appWallRepository.markFirstTimeEntered();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_app_wall_collection;
  }

  @Override
  protected boolean isEventBusEnabled() {
    return true;
  }

  /**
   * Article rows are recognised first by their id tag. For every other view the tag is null, so
   * the choice falls through to the view id.
   */
  @Override
  @OnClick
  public void onClick(View view) {
    Long articleId = (Long) view.getTag(R.id.tag_article_id);
    if (articleId != null) {
      Navigator.openArticleFromFeed(this, articleId.intValue());
    } else {
      switch (view.getId()) {
        case R.id.actionbar_download_ll:
        case R.id.download_ll:
          // The download dialog opens only once the collection has loaded and has an Android link.
          // Otherwise, including while it is still loading, a toast is shown.
          if (appWallCollection != null && appWallCollection.hasAndroidRelatedDownloadLink())
            Navigator.showDownloadDialog((ArrayList) appWallCollection.getDownloadLinks(),
                appWallCollection.getId(), appWallCollection.getAppName(), getSupportFragmentManager());
          else
            Toast.makeText(this, R.string.app_wall_none_download, Toast.LENGTH_SHORT).show();
          break;
        case R.id.app_wall_more:
          // Passes the current wall count along with the collection.
          Navigator.openAppWallList(appWallCollection, appWallCount, this);
          break;
        case R.id.comment_ll:
          Navigator.openCommentList(appWallId, commentCount, this);
          sessionManager.sendEventWithLabel("tabbar", "AppWall_comment", "AppWallCollection");
          break;
        // A logged-out user is sent to login. Taps are ignored until both the collection and the
        // vote state are loaded. The display updates before the server call: voted at 10 likes
        // becomes state 2 with 9.
        case R.id.favorite_ll:
          if (!userSession.isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
          }
          if (appWallCollection == null || voteState == 0) {
            return;
          }
          boolean isFavorite = voteState == 1;
          if (isFavorite) {
            updateFavorite(2, --favoriteCount);
          } else {
            updateFavorite(1, ++favoriteCount);
          }
          // passes the state after the toggle
          appWallRepository.toggleCollection(appWallId, voteState == 1, this, sessionManager);
          break;
        // Uses the same status rules as the screenshot tap, without changing the toolbar.
        case R.id.screenshot_foreground_iv:
          if (mCardFrameLayout.getStatus() == 3) mCardFrameLayout.hide();
          else if (mCardFrameLayout.getStatus() == 7) mCardFrameLayout.collapse();
          break;
        case R.id.page_down_rl:
          mCardFrameLayout.expand();
          break;
        default:
      }
    }
  }

  /**
   * The share item is always shown in the action bar rather than the overflow.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    new MenuInflater(this).inflate(R.menu.menu_appwall_collection, menu);
    MenuItem item = menu.findItem(R.id.share);
    MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  /**
   * Reloads the vote state when the profile changes, for example after the login started by a
   * favorite tap, so the heart reflects that user's vote.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ProfileUpdatedEvent event) {
    loadVoteState();
  }

  /**
   * The Weibo share result comes back as a new intent, which is handed to the share handler.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    weiboShareHandler.doResultIntent(intent, new WeiboShareListener(this));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.share:
        ShareDialogFragment dialogFragment = new ShareDialogFragment();
        dialogFragment.setListener(shareDialogListener);
        dialogFragment.show(getSupportFragmentManager(), null);
        return true;
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * Reports the app-opened event with the launching intent on every start.
   */
  @Override
  protected void onStart() {
    super.onStart();
    AVAnalytics.trackAppOpened(getIntent());
  }
}
