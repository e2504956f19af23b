/*
 * Connects the three operation rows of the bottom-sheet layout to the fragment's fields, and
 * clears them again on unbind. The constructor looks each row up by id and type, and unbind nulls
 * both its own target and those fields.
 */
package com.renmerel.appso.module.appwall.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class AppWallOperationDialogFragment_ViewBinding implements Unbinder {
  private AppWallOperationDialogFragment target;

  public AppWallOperationDialogFragment_ViewBinding(AppWallOperationDialogFragment target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing one of these ids fails here rather than leaving
    // a field null.
    target.mEditLL = Utils.findRequiredViewAsType(source, R.id.edit_ll, "field 'mEditLL'", LinearLayout.class);
    target.mShareLL = Utils.findRequiredViewAsType(source, R.id.share_ll, "field 'mShareLL'", LinearLayout.class);
    target.mDeleteLL = Utils.findRequiredViewAsType(source, R.id.delete_ll, "field 'mDeleteLL'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AppWallOperationDialogFragment target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mEditLL = null;
    target.mShareLL = null;
    target.mDeleteLL = null;
  }
}
