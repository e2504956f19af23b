/*
 * Binds ProfileFragment's view fields from a root view and routes clicks on eight views to the
 * fragment's single onClick method. The constructor looks up each required id, casts it into the
 * matching fragment field, and keeps each clickable view in its own field so that unbind can later
 * detach the listener. unbind works once: it nulls the fragment reference, and a second call
 * throws IllegalStateException.
 */
package com.renmerel.appso.module.profile.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is detected.
   */
  private ProfileFragment profileFragment;

  /**
   * Click-target views are held here, separate from the fragment fields, so that unbind can clear
   * their listeners.
   */
  private View usernameView;

  private View avatarView;

  private View notificationView;

  private View mineAppwallView;

  private View articleView;

  private View appwallsView;

  private View headerProfileView;

  private View settingView;

  public ProfileFragment_ViewBinding(final ProfileFragment profileFragment, View source) {
    this.profileFragment = profileFragment;

    View view;
    // findRequiredView fails if the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.username_tv, "field 'usernameTv' and method 'onClick'");
    profileFragment.usernameTv = Utils.castView(view, R.id.username_tv, "field 'usernameTv'", TextView.class);
    usernameView = view;
    // The debouncing listener drops rapid repeat clicks. Every bound view forwards to the same
    // onClick, which receives the clicked view to tell them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        profileFragment.onClick(view);
      }
    });
    // likedTv, redHeartIv and notificationIv are only bound as fields and get no click listener.
    profileFragment.likedTv = Utils.findRequiredViewAsType(source, R.id.liked_tv, "field 'likedTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.avatar_iv, "field 'avatarIv' and method 'onClick'");
    profileFragment.avatarIv = Utils.castView(view, R.id.avatar_iv, "field 'avatarIv'", ImageView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        profileFragment.onClick(view);
      }
    });
    profileFragment.redHeartIv = Utils.findRequiredViewAsType(source, R.id.red_heart_iv, "field 'redHeartIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.option_notification, "field 'notificationBtn' and method 'onClick'");
    profileFragment.notificationBtn = Utils.castView(view, R.id.option_notification, "field 'notificationBtn'", RelativeLayout.class);
    notificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        profileFragment.onClick(view);
      }
    });
    profileFragment.notificationIv = Utils.findRequiredViewAsType(source, R.id.notification_src, "field 'notificationIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.option_publishments, "field 'mineAppwallBtn' and method 'onClick'");
    profileFragment.mineAppwallBtn = Utils.castView(view, R.id.option_publishments, "field 'mineAppwallBtn'", RelativeLayout.class);
    mineAppwallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        profileFragment.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.option_articles, "field 'articleBtn' and method 'onClick'");
    profileFragment.articleBtn = Utils.castView(view, R.id.option_articles, "field 'articleBtn'", RelativeLayout.class);
    articleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        profileFragment.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.option_appwalls, "field 'appwallsBtn' and method 'onClick'");
    profileFragment.appwallsBtn = Utils.castView(view, R.id.option_appwalls, "field 'appwallsBtn'", RelativeLayout.class);
    appwallsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        profileFragment.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_profile, "field 'headerProfileBtn' and method 'onClick'");
    profileFragment.headerProfileBtn = Utils.castView(view, R.id.header_profile, "field 'headerProfileBtn'", LinearLayout.class);
    headerProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        profileFragment.onClick(view);
      }
    });
    // The setting option has no fragment field; it is kept here only so that its click listener
    // can be removed later.
    view = Utils.findRequiredView(source, R.id.option_setting, "method 'onClick'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        profileFragment.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    ProfileFragment profileFragment = this.profileFragment;
    // Guards against unbinding twice; the reference is cleared right after the check.
    if (profileFragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.profileFragment = null;

    // The fragment fields are nulled so that the fragment no longer holds views after unbinding.
    profileFragment.usernameTv = null;
    profileFragment.likedTv = null;
    profileFragment.avatarIv = null;
    profileFragment.redHeartIv = null;
    profileFragment.notificationBtn = null;
    profileFragment.notificationIv = null;
    profileFragment.mineAppwallBtn = null;
    profileFragment.articleBtn = null;
    profileFragment.appwallsBtn = null;
    profileFragment.headerProfileBtn = null;

    // Listeners are removed before the view references are dropped, because each anonymous
    // listener captures the fragment.
    usernameView.setOnClickListener(null);
    usernameView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    notificationView.setOnClickListener(null);
    notificationView = null;
    mineAppwallView.setOnClickListener(null);
    mineAppwallView = null;
    articleView.setOnClickListener(null);
    articleView = null;
    appwallsView.setOnClickListener(null);
    appwallsView = null;
    headerProfileView.setOnClickListener(null);
    headerProfileView = null;
    settingView.setOnClickListener(null);
    settingView = null;
  }
}
