/*
 * Shows the user's app walls as tabs over a ViewPager, with a toolbar title that holds a count
 * fetched from the profile presenter. The title is refreshed when the view is set up and on every
 * IdPair event. A sticky, priority-1 AppEvent is consumed here: it is removed, kept from
 * lower-priority subscribers, and handed to SubmitAppHelper, whose callback posts an
 * AppWallSelectEvent. After layout, the tab views are restyled through reflection so they share
 * the width equally.
 */
package com.renmerel.appso.module.profile.ui.activity;

import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.event.AppEvent;
import com.renmerel.appso.module.appwall.model.AppWallSelectEvent;
import com.renmerel.appso.module.appwall.model.IdPair;
import com.renmerel.appso.module.profile.contract.ProfileContract;
import com.renmerel.appso.module.profile.presenter.ProfilePresenter;
import com.renmerel.appso.module.profile.ui.adapter.AppWallPagerAdapter;
import com.renmerel.appso.util.DensityUtils;
import com.renmerel.appso.util.SubmitAppHelper;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MyAppWallActivity extends BaseActivity implements View.OnClickListener {
  @BindView(R.id.tabLayout) TabLayout mTabLayout;
  @BindView(R.id.viewPager) ViewPager mViewPager;
  @BindView(R.id.toolbar_title_tv) TextView mTitleTv;
  /**
   * Set to null in onDestroy; updateTitle checks for null, so events that arrive later fetch
   * nothing.
   */
  private ProfileContract profileService;

  @Override protected int getLayoutId() {
    return R.layout.activity_my_appwall;
  }

  @Override protected boolean isEventBusEnabled() {
    return true;
  }

  @Override protected void initData() {
    profileService = new ProfilePresenter();
  }

  @Override protected void initView() {
    mViewPager.setAdapter(new AppWallPagerAdapter(this));
    // Keeps up to four pages on each side of the current one alive.
    mViewPager.setOffscreenPageLimit(4);
    // init Tab strip
    mTabLayout.post(new Runnable() {
      @Override public void run() {
        adjustTabStrip();
      }
    });
    mTabLayout.setupWithViewPager(mViewPager);
    updateTitle();
  }

  private void adjustTabStrip() {
    try {
      // Reads the private "mTabStrip" field by reflection. If it is missing or is not a
      // LinearLayout, the catch swallows the error and the tabs keep their default layout.
      Field mTabStripField = mTabLayout.getClass().getDeclaredField("mTabStrip");
      mTabStripField.setAccessible(true);
      LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(mTabLayout);
      int dp12 = DensityUtils.dp2px(this, 12);
      for (int i = 0; i < mTabStrip.getChildCount(); i++) {
        View tabView = mTabStrip.getChildAt(i);
        tabView.setPadding(0, 0, 0, 0);
        // Width 0 with weight 1 makes every tab share the strip equally. For example, four tabs in
        // 1080 px with no margins get 270 px each; the margins set below are taken out first.
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // The 12 dp side margins are only set on API 17 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          params.leftMargin = dp12;
          params.rightMargin = dp12;
        }
        tabView.setLayoutParams(params);
        tabView.invalidate();
      }
    } catch (Throwable e) {
      // 不处理
    }
  }

  @OnClick({ R.id.toolbar_back_rl }) @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.toolbar_back_rl:
        finish();
        break;
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    profileService = null;
  }

  /**
   * POSTING mode is required for cancelEventDelivery to be allowed. Priority 1 makes this run
   * before default-priority subscribers, which then never see the event.
   */
  @Subscribe(threadMode = ThreadMode.POSTING, sticky = true, priority = 1) public void onEvent(final AppEvent event) {
    EventBus.getDefault().removeStickyEvent(event);
    EventBus.getDefault().cancelEventDelivery(event);
    SubmitAppHelper.submitAppWall(this, event,
        new SubmitAppHelper.ShareCallback() {
          @Override public void onSubmitted() {
            // Forwards the event's appId, appWallId and extra once the submission reports success.
            EventBus.getDefault().post(new AppWallSelectEvent(event.appId, event.appWallId, event.extra));
          }
        });
  }

  /**
   * The IdPair content is unused; any such event just refreshes the count.
   */
  @Subscribe public void onEvent(IdPair idPair) {
    updateTitle();
  }

  public void updateTitle() {
    if (profileService != null) {
      // Errors are swallowed, so a failed fetch leaves the title unchanged. The view field is
      // checked because unbind can clear it before the result arrives.
      profileService.fetchSharedAppWallCount()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(i -> {
            if (mTitleTv != null) {
              // For example, a count of 3 appends "（3）" in full-width parentheses to the title
              // string.
              mTitleTv.setText(
                  getString(R.string.publishment_app_wal_title) + String.format("（%s）", i));
            }
          }, throwable -> {
          });
    }
  }
}
