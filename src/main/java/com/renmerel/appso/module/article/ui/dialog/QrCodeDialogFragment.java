/*
 * Shows a one-item dialog that, when tapped, opens the given URL with an ACTION_VIEW intent. The
 * URL is stored in the arguments bundle as well as in the field and read back from the bundle when
 * the dialog is built, so a recreated fragment still has it.
 */
package com.renmerel.appso.module.article.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.renmerel.appso.log.AppLog;

public class QrCodeDialogFragment extends DialogFragment {

    private final String TAG = QrCodeDialogFragment.class.getSimpleName();

    private String url;

    public static QrCodeDialogFragment newInstance(String url) {

        QrCodeDialogFragment f = new QrCodeDialogFragment();
        // The field alone is lost when the system recreates the fragment, because recreation uses
        // the no-argument constructor; the bundle copy survives.
        f.url = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);

        return f;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getArguments() != null) {
            url = getArguments().getString("url");
        }

        return new AlertDialog.Builder(getActivity())
                .setItems(new String[] {"识别图中的二维码"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Failures such as no activity handling the URI are logged instead of
                        // thrown, and the tap then does nothing visible.
                        try {

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);

                        } catch (Exception e) {

                            AppLog.logError(TAG, e.getMessage(), e);

                        }

                    }

                })
                .create();

    }

}
