/*
 * Full-screen guide dialog built from a layout that subclasses pick by overriding getLayoutId.
 * onCreateDialog inflates the layout, sets a tap listener on its root view and stores the creation
 * time. The listener ignores taps until 1500 ms after that time, so a quick tap cannot close the
 * guide at once. Each layout must contain a view with id root.
 */
package com.renmerel.appso.module.guide.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;

import com.renmerel.appso.R;

/**
 * 应用墙引导对话框. Full screen; a tap on the root dismisses it once 1.5 s have passed. The other
 * guides differ only in their layout.
 */
public class GuideDialogFragment extends DialogFragment {

    /**
     * Wall-clock time of the last onCreateDialog call in milliseconds, written after the listener
     * is set and read by it on each tap.
     */
    private long lastShowTime = 0;

    protected int getLayoutId() {
        return R.layout.fragment_guide_app_wall;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.GuideEditProfileDialogStyle);
        dialog.setContentView(getLayoutId());
        View rootLayout = dialog.findViewById(R.id.root);
        rootLayout.setOnClickListener(view -> {
            // Strictly more than 1500 ms is required: created at t, a tap at t + 1000 is ignored
            // and a tap at t + 1600 dismisses.
            if (System.currentTimeMillis() - lastShowTime > 1500) {
                dismiss();
            }
        });
        // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exist only from API 21, so older
        // devices keep the style's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Set last, so a dialog rebuilt after a configuration change restarts the 1.5 s delay.
        lastShowTime = System.currentTimeMillis();
        return dialog;
    }
}
