/*
 * Alert asking whether to go ahead with an app submission check. The positive button posts a
 * CheckSubmitAppEvent to the default EventBus and closes the dialog; the negative button only
 * closes it.
 */
package com.renmerel.appso.module.appwall.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.renmerel.appso.R;
import com.renmerel.appso.event.CheckSubmitAppEvent;

import org.greenrobot.eventbus.EventBus;

public class SubmitAppDialogFragment extends DialogFragment {

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.check_submit_app_title)
        .setMessage(R.string.check_submit_app_content)
        .setPositiveButton(R.string.check_submit_app, (dialog, which) -> {
              // The event carries no data, so any subscriber to CheckSubmitAppEvent is reached the
              // same way whichever screen opened the dialog.
              EventBus.getDefault().post(new CheckSubmitAppEvent());
              dialog.dismiss();
            }
        )
        .setNegativeButton(R.string.follow_wechat_dialog_negative_button, (dialog, which) -> dialog.dismiss());
    return builder.create();
  }
}
