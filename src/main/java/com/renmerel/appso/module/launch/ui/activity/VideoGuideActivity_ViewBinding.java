/*
 * Binds the twelve views VideoGuideActivity uses, looking each one up by id in the source view,
 * and nulls them all in unbind. Fields declared as plain View are found without a type check; the
 * rest are checked against their declared class.
 */
package com.renmerel.appso.module.launch.ui.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmerel.appso.R;
import com.renmerel.appso.module.launch.ui.widget.LaunchFrameLayout;
import com.renmerel.appso.widget.bezier.dropindicator.DropIndicator;

public class VideoGuideActivity_ViewBinding implements Unbinder {
  private VideoGuideActivity activity;

  public VideoGuideActivity_ViewBinding(VideoGuideActivity activity, View source) {
    this.activity = activity;

    // Each lookup passes the field name for its error message, so a view missing from the layout
    // or of the wrong type fails here, during binding, naming the field.
    activity.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'mFrameLayout'", LaunchFrameLayout.class);
    activity.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
    activity.mSubTitleTv = Utils.findRequiredViewAsType(source, R.id.sub_title_tv, "field 'mSubTitleTv'", TextView.class);
    activity.mTitleLl = Utils.findRequiredView(source, R.id.title_ll, "field 'mTitleLl'");
    activity.mWechatBtn = Utils.findRequiredView(source, R.id.btn_login_wechat, "field 'mWechatBtn'");
    activity.mWeiboBtn = Utils.findRequiredView(source, R.id.btn_login_weibo, "field 'mWeiboBtn'");
    activity.mTipTv = Utils.findRequiredView(source, R.id.login_tip_tv, "field 'mTipTv'");
    activity.mEnterBtn = Utils.findRequiredView(source, R.id.btn_enter, "field 'mEnterBtn'");
    activity.mMask = Utils.findRequiredView(source, R.id.mask, "field 'mMask'");
    activity.mIndicatorLl = Utils.findRequiredViewAsType(source, R.id.indicator_ll, "field 'mIndicatorLl'", DropIndicator.class);
    activity.mEnterRl = Utils.findRequiredViewAsType(source, R.id.enter_rl, "field 'mEnterRl'", FrameLayout.class);
    activity.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'mSurfaceView'", SurfaceView.class);
  }

  @Override
  public void unbind() {
    VideoGuideActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is dropped before the fields are nulled, so a repeat unbind hits the check
    // above and throws instead of clearing twice.
    this.activity = null;

    activity.mFrameLayout = null;
    activity.mTitleTv = null;
    activity.mSubTitleTv = null;
    activity.mTitleLl = null;
    activity.mWechatBtn = null;
    activity.mWeiboBtn = null;
    activity.mTipTv = null;
    activity.mEnterBtn = null;
    activity.mMask = null;
    activity.mIndicatorLl = null;
    activity.mEnterRl = null;
    activity.mSurfaceView = null;
  }
}
