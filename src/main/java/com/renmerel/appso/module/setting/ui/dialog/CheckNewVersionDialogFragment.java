/*
 * Shows an optional update prompt with the new version number and description taken from the
 * fragment arguments. The update button posts a StartUpdateEvent on the default EventBus and then
 * dismisses; the close button only dismisses. Both buttons compare the click time with createdAt,
 * which onCreateDialog sets as its last step, so taps in the first 1500 ms after the dialog is
 * built do nothing.
 */
package com.renmerel.appso.module.setting.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.event.StartUpdateEvent;

import org.greenrobot.eventbus.EventBus;

public class CheckNewVersionDialogFragment extends DialogFragment {

    /**
     * Time in milliseconds at which onCreateDialog finished building the dialog; it stays 0 until
     * then.
     */
    private long createdAt = 0L;

    public CheckNewVersionDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.GuideEditProfileDialogStyle);

        dialog.setContentView(R.layout.fragment_check_new_version);

        // taps within 1.5s of the dialog appearing are ignored
        dialog.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - createdAt > 1500) {
                    CheckNewVersionDialogFragment.this.dismiss();
                }

            }
        });

        ((TextView) dialog.findViewById(R.id.update_now_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same 1500 ms guard as the close button: a tap 1200 ms after creation
                // is dropped, so no update event is posted and the dialog stays open.
                if (System.currentTimeMillis() - createdAt > 1500) {
                    EventBus.getDefault().post(new StartUpdateEvent());
                    CheckNewVersionDialogFragment.this.dismiss();
                }

            }
        });

        // The arguments bundle must be set before the dialog is shown; without one this call chain
        // throws, and a missing key gives a null string for that text view.
        Bundle arguments = getArguments();
        String code = arguments.getString("key_app_new_version_code");
        String desc = arguments.getString("key_app_new_version_description");

        ((TextView) dialog.findViewById(R.id.new_version_number_tv)).setText(code);
        ((TextView) dialog.findViewById(R.id.new_version_tips_tv)).setText(desc);

        // Status bar colouring needs API 21; on older versions the window keeps its default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(
                    ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        }

        // This is set last so that the 1500 ms window starts only once the dialog is fully built.
        createdAt = System.currentTimeMillis();
        return dialog;
    }
}
