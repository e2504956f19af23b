/*
 * Shows a full-screen hint dialog that dismisses on a tap anywhere on its root view, ignoring taps
 * in the first 1500 ms after the dialog is built.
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
 * 我的页面提示编辑个人资料对话框
 */

public class GuideEditProfileDialogFragment extends DialogFragment {
    /**
     * Set when the dialog is created, not when it is shown; the click guard measures from that
     * moment.
     */
    private long lastShowTime = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.GuideEditProfileDialogStyle);
        dialog.setContentView(R.layout.fragment_guide_edit_mine_profile);
        View rootLayout = dialog.findViewById(R.id.root);
        rootLayout.setOnClickListener(view -> {
            if (System.currentTimeMillis() - lastShowTime > 1500) {
                dismiss();
            }
        });
        // Status bar transparency needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        lastShowTime = System.currentTimeMillis();
        return dialog;
    }
}
