/*
 * Wraps a ProgressDialog showing the searching message in a DialogFragment, so the fragment
 * manager shows and dismisses it and builds a fresh dialog on each onCreateDialog call.
 */
package com.renmerel.appso.module.search.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renmerel.appso.R;

public class SearchProgressDialogFragment extends DialogFragment {

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    // @formatter:off
    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setMessage(getString(R.string.search_do_searching));

    return dialog;
    // @formatter:on
  }
}
