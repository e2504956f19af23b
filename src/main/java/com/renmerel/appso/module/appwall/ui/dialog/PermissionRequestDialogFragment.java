/*
 * Shows an alert explaining why phone-state access is needed. Its single button asks the host
 * activity for READ_PHONE_STATE with request code 0, so the result arrives in that activity's
 * onRequestPermissionsResult.
 */
package com.renmerel.appso.module.appwall.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.renmerel.appso.R;

public class PermissionRequestDialogFragment extends DialogFragment {

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getContext())
        .setMessage(R.string.appwall_search_request_permission_message)
        .setCancelable(false)
        .setPositiveButton(R.string.appwall_search_request_permission_ok, (dialog, which) -> {
          // getActivity() is used because the permission request goes through the host activity
          // rather than this fragment.
          ActivityCompat.requestPermissions(getActivity(), new String[] { "android.permission.READ_PHONE_STATE" }, 0);
        })
        .create();
  }
}
