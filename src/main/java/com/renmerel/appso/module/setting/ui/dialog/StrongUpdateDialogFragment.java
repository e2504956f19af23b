/*
 * Shows a mandatory update prompt that cannot be closed without updating: it has only an update
 * button, ignores touches outside the dialog, and consumes the back key. The button posts a
 * StartUpdateEvent on the default EventBus and dismisses, but only after more than 1500 ms have
 * passed since createdAt, which onCreateDialog sets last. The version number and description come
 * from the fragment arguments.
 */
package com.renmerel.appso.module.setting.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.event.StartUpdateEvent;

import org.greenrobot.eventbus.EventBus;

public class StrongUpdateDialogFragment extends DialogFragment {

    /**
     * Creation time in milliseconds; it stays 0 until onCreateDialog returns.
     */
    private long createdAt = 0L;

    public StrongUpdateDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.GuideEditProfileDialogStyle);

        dialog.setContentView(R.layout.fragment_check_strong_update);

        ((TextView) dialog.findViewById(R.id.update_now_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, if the dialog is created at time t, a tap at t+1600 ms posts the
                // event and closes the dialog, while a tap at t+1000 ms does nothing and the
                // dialog stays.
                if (System.currentTimeMillis() - createdAt > 1500) {
                    EventBus.getDefault().post(new StartUpdateEvent());
                    StrongUpdateDialogFragment.this.dismiss();
                }

            }
        });

        // Both keys must be in an arguments bundle set before the dialog is shown; without a
        // bundle this call throws.
        Bundle arguments = getArguments();
        String code = arguments.getString("key_app_new_version_code");
        String desc = arguments.getString("key_app_new_version_description");

        ((TextView) dialog.findViewById(R.id.new_version_number_tv)).setText(code);
        ((TextView) dialog.findViewById(R.id.new_version_tips_tv)).setText(desc);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(
                    ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        }

        dialog.setCanceledOnTouchOutside(false);
        // consume the back key so the update cannot be skipped
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                    KeyEvent event)
            {
                // Returns true for both the down and up events of the back key, so neither reaches
                // the dialog's default back handling; all other keys are passed on.
                if ((keyCode == KeyEvent.KEYCODE_BACK)){
                    return true;
                }else{
                    return false;
                }
            }
        });

        createdAt = System.currentTimeMillis();
        return dialog;
    }

}
