/*
 * Bottom sheet offering edit, share and delete for one app-wall entry; it reports the chosen
 * action to an OperationListener and then closes. newInstance stores the entry in the fragment
 * arguments and onCreate reads it back. setupDialog inflates the sheet, binds its three rows and
 * decides which to show: edit and delete only for the entry's creator, and share unless it was
 * switched off through the two-argument factory. The bindings made in setupDialog are released in
 * onDestroyView.
 */
package com.renmerel.appso.module.appwall.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renmerel.appso.R;
import com.renmerel.appso.model.AppWall;
import com.renmerel.appso.util.UserSession;

public class AppWallOperationDialogFragment extends BottomSheetDialogFragment {

  @BindView(R.id.edit_ll)
  LinearLayout mEditLL;
  @BindView(R.id.share_ll)
  LinearLayout mShareLL;
  @BindView(R.id.delete_ll)
  LinearLayout mDeleteLL;

  Unbinder unbinder;

  private AppWall wall;
  private AppWallOperationDialogFragment.OperationListener operationListener;

  /**
   * Defaults to true, which the one-argument factory leaves as is.
   */
  private boolean showShare = true;

  public interface OperationListener {

    void onEdit(AppWall wall);

    void onShare(AppWall wall);

    void onDelete(AppWall wall);
  }

  public static AppWallOperationDialogFragment newInstance(AppWall wall) {
    Bundle bundle = new Bundle();
    // The entry travels as a Parcelable under "key_app_wall", the same key onCreate reads back.
    bundle.putParcelable("key_app_wall", wall);
    AppWallOperationDialogFragment fragment = new AppWallOperationDialogFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  public static AppWallOperationDialogFragment newInstance(AppWall wall, boolean showShare) {
    AppWallOperationDialogFragment fragment = AppWallOperationDialogFragment.newInstance(wall);
    // Set directly on the new instance after the arguments bundle has been prepared.
    fragment.showShare = showShare;
    return fragment;
  }

  /**
   * Optional: every row still dismisses the sheet when no listener is set.
   */
  public void setOperationListener(AppWallOperationDialogFragment.OperationListener operationListener) {
    this.operationListener = operationListener;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Relies on arguments supplied by newInstance; a fragment built without them has nothing to
    // read here.
    this.wall = getArguments().getParcelable("key_app_wall");
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override public void setupDialog(Dialog dialog, int style) {
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    View contentView = View.inflate(getContext(), R.layout.dialog_app_wall, null);
    // Binding must come before the rows are used below, and the returned unbinder is what
    // onDestroyView later clears.
    unbinder = ButterKnife.bind(this, contentView);

    // Edit and delete are only offered to the creator of the entry.
    if (this.wall.getCreator() != null && UserSession.getUserId() == this.wall.getCreator().getId()) {
      mEditLL.setVisibility(View.VISIBLE);
      mDeleteLL.setVisibility(View.VISIBLE);
      mEditLL.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The null checks guard only the callback; the dismiss below runs in either case.
          if (operationListener != null && wall != null) {
            operationListener.onEdit(wall);
          }
          AppWallOperationDialogFragment.this.dismiss();
        }
      });
      mDeleteLL.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (operationListener != null && wall != null) {
            operationListener.onDelete(wall);
          }
          AppWallOperationDialogFragment.this.dismiss();
        }
      });
    }

    // When false, the share row keeps the layout's own visibility and gets no click handler.
    if (showShare) {
      mShareLL.setVisibility(View.VISIBLE);
      mShareLL.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (operationListener != null && wall != null) {
            operationListener.onShare(wall);
          }
          AppWallOperationDialogFragment.this.dismiss();
        }
      });
    }

    dialog.setContentView(contentView);
  }

}
