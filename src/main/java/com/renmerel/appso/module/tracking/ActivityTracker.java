/*
 * Reports page start and end to Umeng's MobclickAgent by listening to every activity's resume and
 * pause. init reads the channel and configures MobclickAgent with a context wrapped by
 * CondomContext. It also turns off the agent's automatic per-activity duration tracking and
 * registers the singleton for lifecycle callbacks. getPageName maps an activity class to a page
 * name and also records whether an article or an app-wall collection resumed most recently. That
 * flag sets whether the comment list is reported as ArticleComment or AppWallComment. Unmapped
 * activities get null and are not reported as pages, though onResume and onPause still reach
 * MobclickAgent for them.
 */
package com.renmerel.appso.module.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.renmerel.appso.module.appwall.ui.activity.AppWallCollectionActivity;
import com.renmerel.appso.module.appwall.ui.activity.SubmitAppActivity;
import com.renmerel.appso.module.article.ui.activity.ArticleActivity;
import com.renmerel.appso.module.column.ui.activity.ColumnDetailActivity;
import com.renmerel.appso.module.comment.ui.activity.CommentListActivity;
import com.renmerel.appso.module.launch.ui.activity.VideoGuideActivity;
import com.renmerel.appso.module.profile.ui.activity.LoginActivity;
import com.renmerel.appso.module.profile.ui.activity.MyNotificationActivity;
import com.renmerel.appso.module.profile.ui.fragment.ProfileFragment;
import com.renmerel.appso.module.search.ui.activity.SearchAppWallActivity;
import com.renmerel.appso.module.setting.ui.activity.SettingActivity;
import com.renmerel.appso.core.AppInitializer;
import com.renmerel.appso.log.AppLog;
import com.oasisfeng.condom.CondomContext;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

  private static ActivityTracker instance;
  /**
   * Starts true, so a comment list opened before any article or collection is reported as
   * AppWallComment.
   */
  private boolean fromAppWall = true;

  private ActivityTracker() {

  }

  public static ActivityTracker getInstance() {
    if (instance == null) {
      synchronized (ActivityTracker.class) {
        if (instance == null) {
          instance = new ActivityTracker();
        }
      }
    }
    return instance;
  }

  public static void init(Application application) {
    /* init umeng SDK */
    String channel = AppInitializer.getChannel(application);
    // The channel is logged before it is handed to MobclickAgent.
    AppLog.info("appso.statistics", String.format("get umeng channel from PackerNg : %s", channel));
    MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(CondomContext.wrap(application, "umeng"), "YOUR_UMENG_APP_KEY", channel));
    MobclickAgent.setScenarioType(CondomContext.wrap(application, "umeng"), MobclickAgent.EScenarioType.E_UM_NORMAL);
    MobclickAgent.setDebugMode(false);
    // With automatic tracking off, pages are reported only through onPageStart and onPageEnd by
    // name.
    MobclickAgent.openActivityDurationTrack(false);
    /* register activity lifecycle callbacks */
    application.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
  }

  /**
   * Runs on both resume and pause, and its flag writes happen as a side effect of the lookup
   * itself.
   */
  public String getPageName(Activity activity) {
    Class theClass = activity.getClass();
    if (theClass == VideoGuideActivity.class) {
      return "Welcome";
    } else if (theClass == ArticleActivity.class) {
      fromAppWall = false;
      return "Article";
    } else if (theClass == SettingActivity.class) {
      return "Setting";
    } else if (theClass == ProfileFragment.class) {
      return "Personal";
    } else if (theClass == MyNotificationActivity.class) {
      return "Notification";
    } else if (theClass == SearchAppWallActivity.class) {
      return "AppSubmitSearch";
    } else if (theClass == SubmitAppActivity.class) {
      return "AppSubmitInput";
    } else if (theClass == LoginActivity.class) {
      return "Login";
    } else if (theClass == AppWallCollectionActivity.class) {
      fromAppWall = true;
      return "AppWallCollection";
    } else if (theClass == ColumnDetailActivity.class) {
      return "ColumnList";
    } else if (theClass == CommentListActivity.class) {
      // Example: ArticleActivity resumes (flag false), then CommentListActivity gives
      // "ArticleComment"; AppWallCollectionActivity then CommentListActivity gives
      // "AppWallComment". Pause reads the same flag, so start and end names match unless a mapped
      // activity resumes in between.
      if (fromAppWall) {
        return "AppWallComment";
      } else {
        return "ArticleComment";
      }
    } else {
      return null;
    }
  }

  public void onPageStart(String pageName) {
    // Skips null names from unmapped activities.
    if (!TextUtils.isEmpty(pageName)) {
      AppLog.verbose("appso.statistics", pageName + "---START");
      MobclickAgent.onPageStart(pageName);
    }
  }

  public void onPageEnd(String pageName) {
    if (!TextUtils.isEmpty(pageName)) {
      AppLog.verbose("appso.statistics", pageName + "---END");
      MobclickAgent.onPageEnd(pageName);
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {

  }

  @Override
  public void onActivityResumed(Activity activity) {
    // The page start is recorded before the session resume, and on pause the page end before the
    // session pause.
    onPageStart(getPageName(activity));
    MobclickAgent.onResume(activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    onPageEnd(getPageName(activity));
    MobclickAgent.onPause(activity);
  }

  @Override
  public void onActivityStopped(Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }
}
