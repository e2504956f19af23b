/*
 * Assigns EditProfileActivity's view fields from a root view and routes clicks on the portrait
 * row, save text and back view to target.onClick. DebouncingOnClickListener drops repeated clicks
 * that come in quick succession. unbind clears every field and listener once; a second call throws
 * IllegalStateException.
 */
package com.renmerel.appso.module.profile.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class EditProfileActivity_ViewBinding implements Unbinder {
  private EditProfileActivity target;

  /**
   * The three clickable views are kept so unbind can remove their listeners.
   */
  private View viewHeadPortrait;

  private View viewSave;

  private View viewBack;

  /**
   * findRequiredView throws if an id is missing from source; the description string names the
   * field or method in that error.
   */
  public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.edit_head_portrait_rl, "field 'mHeadPortraitBtn' and method 'onClick'");
    target.mHeadPortraitBtn = Utils.castView(view, R.id.edit_head_portrait_rl, "field 'mHeadPortraitBtn'", RelativeLayout.class);
    viewHeadPortrait = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_tv, "field 'mSaveBtn' and method 'onClick'");
    target.mSaveBtn = Utils.castView(view, R.id.save_tv, "field 'mSaveBtn'", TextView.class);
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mEditNameEdt = Utils.findRequiredViewAsType(source, R.id.edit_nick_name, "field 'mEditNameEdt'", EditText.class);
    target.mHeadIv = Utils.findRequiredViewAsType(source, R.id.header_profile_iv, "field 'mHeadIv'", ImageView.class);
    target.maskView = Utils.findRequiredView(source, R.id.mask, "field 'maskView'");
    target.failBtn = Utils.findRequiredViewAsType(source, R.id.fail_ll, "field 'failBtn'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // back_ll has no field, only a click handler, so only its view reference is kept.
    view = Utils.findRequiredView(source, R.id.back_ll, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    EditProfileActivity target = this.target;
    // target is nulled below, so this check turns a repeated unbind into an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeadPortraitBtn = null;
    target.mSaveBtn = null;
    target.mEditNameEdt = null;
    target.mHeadIv = null;
    target.maskView = null;
    target.failBtn = null;
    target.progressBar = null;

    // Removing the listeners drops the anonymous classes' references to target.
    viewHeadPortrait.setOnClickListener(null);
    viewHeadPortrait = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
