/*
 * Shows an image ad in a centred, full-screen dialog that swallows the back key. show sizes the ad
 * from the narrowest screen side, the first margin ever passed and the plaque scale; showAd then
 * opens the dialog at once and starts loading the image into it. Once the image arrives, a close
 * button appears after 200 ms and impression links are sent, while a failed load closes the dialog
 * through onAdFailed. Clicking the image sends click links and passes the ad's link to
 * handleClick, whose close callback ends in onAdClosed. The size fields are static and shared by
 * every instance.
 */
package com.evtatia.advertising.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtatia.advertising.AdsTablePlaqueSize;
import com.evtatia.advertising.OnAdEventListener;
import com.evtatia.advertising.entity.AdvertisingRes;
import com.evtatia.advertising.net.NetTask;
import com.evtatia.advertising.net.imagehelper.UrlImageViewCallback;
import com.evtatia.advertising.net.imagehelper.UrlImageViewHelper;
import com.evtatia.advertising.until.BuildUtil;
import com.evtatia.advertising.until.InLog;
import com.evtatia.advertising.until.Utils;

class DialogAdView extends AdDisplayBase {
    /**
     * Returns a new instance on every call; the lock only guards that construction.
     */
    static DialogAdView getInstance() {
        synchronized (DialogAdView.class) {

            return new DialogAdView();
        }
    }

    /**
     * Null until showAd runs, and still null if showDialog fails; both close overrides then do
     * nothing.
     */
    private Dialog dialog;
    /**
     * -1 marks unset; show recomputes width and height on each call.
     */
    private static int adWidth = -1;
    private static int adHeight = -1;
    private static float adScale = 1;
    /**
     * Set by the first show call only; later calls keep that first margin.
     */
    private static int margin = -1;

    private DialogAdView() {
    }

    /**
     * Opens a transparent, centred dialog sized to the full screen, dims what is behind it and
     * ignores outside touches. The back key is consumed, so the dialog goes away only through the
     * close button or the ad callbacks. Any failure is logged and null is returned.
     */
    private Dialog showDialog(Context cxt, View view) {
        try {
            Dialog adDialog = new Dialog(cxt, android.R.style.Theme_Holo_Dialog_NoActionBar);
            Window dialogWindow = adDialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setContentView(view);

            WindowManager.LayoutParams params = dialogWindow.getAttributes();

            params.width = BuildUtil.getScreenWidth(cxt.getApplicationContext());
            params.height = BuildUtil.getScreenHeight(cxt.getApplicationContext());
            dialogWindow.setAttributes(params);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            adDialog.setCanceledOnTouchOutside(false);
            adDialog.show();

            adDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 屏蔽key事件
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        return true;
                    } else {

                        return false;
                    }
                }
            });
            return adDialog;
        } catch (Throwable e) {
            InLog.e("Advertising", "show table plaque error", e);
        }
        return null;
    }

    /**
     * Adds a text close button at the top-left of the ad content, hidden at first and shown
     * through setViewShown 200 ms later. A tap reports event 6 and dismisses the dialog directly,
     * without going through onAdClosed.
     */
    private void addCloseButton(Activity activity, final ViewGroup viewGroup, final Dialog dialog2, final OnAdEventListener listener) {

        final TextView button = new TextView(activity.getApplicationContext());
        button.setText("关闭");
        button.setTextSize(12);
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundColor(0xCF000000);
        button.setPadding(Utils.dip2px(activity.getApplicationContext(), 5), Utils.dip2px(activity.getApplicationContext(), 8),
                Utils.dip2px(activity.getApplicationContext(), 5), Utils.dip2px(activity.getApplicationContext(), 8));

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(-2, -2);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        button.setLayoutParams(buttonParams);
        viewGroup.addView(button);
        button.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                reportEvent(listener, 6, "");
                if (dialog2 != null) {
                    dialog2.dismiss();
                }

            }

        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setViewShown(button, true);
            }
        }, 200L);
    }

    /**
     * Nests a content layout of adWidth by adHeight, with the margin on every side, inside a
     * full-size centred layout, and shows the dialog before the image has loaded.
     */
    private void showAd(final Activity activity, final AdvertisingRes.AD ad, final OnAdEventListener listener) {
        final RelativeLayout imageLayout = new RelativeLayout(activity.getApplicationContext());
        imageLayout.setGravity(Gravity.CENTER);
        imageLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        final RelativeLayout contentLayout = new RelativeLayout(activity.getApplicationContext());

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(adWidth, adHeight);

        contentParams.setMargins(margin, margin, margin, margin);
        contentLayout.setLayoutParams(contentParams);
        imageLayout.addView(contentLayout);
        final ImageView imageView = new ImageView(activity.getApplicationContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        contentLayout.addView(imageView);
        // Kept in the field so the close and failure overrides can dismiss it.
        dialog = showDialog(activity, imageLayout);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NetTask.sendMsg(ad.mon_click_links);
                // Passes type 1 to handleClick; a close callback with true closes the whole dialog
                // ad.
                handleClick(listener, activity, imageLayout, ad.tp, ad.link, 1, new AdWebViewManager.CloseListener() {
                    @Override
                    public void onClose(boolean disappear) {
                        if (disappear) {
                            onAdClosed();
                        }
                    }

                });
            }
        });

        // The close button and impression links follow only a non-null bitmap; a null bitmap
        // closes the dialog through onAdFailed.
        UrlImageViewHelper.setUrlDrawable(imageView, ad.img, new UrlImageViewCallback() {

            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {

                if (loadedBitmap == null) {
                    onAdFailed();
                    return;
                }
                addCloseButton(activity, contentLayout, dialog, listener);
                NetTask.sendMsg(ad.mon_links);
            }

        });

    }


    /**
     * Sizes and shows the ad and returns this instance. The listener is stored before showAd, so
     * the close and failure overrides report to it.
     */
    DialogAdView show(Activity activity, AdvertisingRes.AD ad, AdsTablePlaqueSize adsTablePlaqueSize, int marginwidth, OnAdEventListener listener) {
        if (margin == -1) {
            margin = marginwidth;
        }
        // adScale always ends up equal to the size object's scale; the comparison only skips
        // assigning an equal value.
        if (adScale != adsTablePlaqueSize.getAdScale()) {
            adScale = adsTablePlaqueSize.getAdScale();
        }
        // Example: narrowest side 1080 px, margin 60, scale 1.5 gives adWidth 960 and
        // adHeight 640. Width and the layout margins both use the stored margin.
        adWidth = BuildUtil.getScreenMinWidth(activity.getApplicationContext()) - margin * 2;
        adHeight = (int) (adWidth / adScale);

        this.listener = listener;
        showAd(activity, ad, listener);
        return this;
    }

    /**
     * Returns early when no dialog exists. Otherwise it runs the base close handling, reports
     * event 6 and dismisses the dialog.
     */
    @Override
    protected void onAdClosed() {
        if (dialog == null) {
            return;
        }

        super.onAdClosed();
        reportEvent(listener, 6, "");
        dialog.dismiss();
    }

    /**
     * Treats a failed load exactly like a close, reporting event 6 as well.
     */
    @Override
    protected void onAdFailed() {
        if (dialog == null) {
            return;
        }

        super.onAdFailed();
        reportEvent(listener, 6, "");
        dialog.dismiss();
    }

}
