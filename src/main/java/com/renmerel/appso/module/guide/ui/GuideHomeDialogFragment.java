/*
 * Shows a three-step home-screen guide as a full-screen dialog with a progress bar at 33, 66 and
 * 100. Each tap on the root view shows the next page and advances the bar, and a tap after the
 * last page dismisses the dialog. Both taps and the close button are ignored for 1500 ms after the
 * dialog is built, and the back key is consumed, so the guide cannot be skipped with back.
 */
package com.renmerel.appso.module.guide.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.renmerel.appso.R;

/**
 * 首页引导对话框
 */

public class GuideHomeDialogFragment extends DialogFragment {
    private long lastShowTime = 0;
    /**
     * Number of the next page to show, not the one currently visible.
     */
    private int currentPage = 2;

    private FrameLayout page1Layout;
    private FrameLayout page2Layout;
    private FrameLayout page3Layout;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.GuideEditProfileDialogStyle);
        dialog.setContentView(R.layout.fragment_guide_home);
        ProgressBarDeterminate determinate = (ProgressBarDeterminate) dialog.findViewById(R.id.progress_bar);
        determinate.setProgress(33);
        page1Layout = (FrameLayout) dialog.findViewById(R.id.guide_page_1);
        page2Layout = (FrameLayout) dialog.findViewById(R.id.guide_page_2);
        page3Layout = (FrameLayout) dialog.findViewById(R.id.guide_page_3);
        View rootLayout = dialog.findViewById(R.id.root);
        // Trace: the first tap shows page 2 at 66 and sets currentPage to 3, the second shows page
        // 3 at 100 and sets it to 4, and the third reaches default and dismisses.
        rootLayout.setOnClickListener(view -> {
            if (System.currentTimeMillis() - lastShowTime > 1500) {
                switch (currentPage) {
                    case 2:
                        page2Layout.setVisibility(View.VISIBLE);
                        page1Layout.setVisibility(View.GONE);
                        page3Layout.setVisibility(View.GONE);
                        currentPage++;
                        determinate.setProgress(66);
                        break;
                    case 3:
                        page3Layout.setVisibility(View.VISIBLE);
                        page2Layout.setVisibility(View.GONE);
                        page1Layout.setVisibility(View.GONE);
                        currentPage++;
                        determinate.setProgress(100);
                        break;
                    default:
                        dismiss();
                        break;
                }
            }
        });
        // Closes the guide from any page, behind the same 1500 ms guard as the page taps.
        dialog.findViewById(R.id.close_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastShowTime > 1500) {
                    dismiss();
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Stamped after setup, so the guard runs from creation rather than from the moment the
        // dialog appears.
        lastShowTime = System.currentTimeMillis();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes it, and all other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }
}
