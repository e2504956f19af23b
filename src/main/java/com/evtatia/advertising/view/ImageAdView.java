/*
 * Shows a full-screen image ad inside a caller's container in one of two ways: show loads the ad's
 * image URL asynchronously, and showPreloaded decodes a preloaded URL at once. Both paths add a
 * hidden full-size layout and reveal it only after a bitmap exists, then attach the optional close
 * and skip buttons and call onShowSuccess. The skip button runs a five-second countdown on the
 * inherited handler and closes the ad when it reaches zero. skipCount and isSkipCounting are
 * shared by that countdown and every close path, and clearing isSkipCounting stops it. container
 * and childView record where the ad lives for onAdClosed and onAdFailed.
 */
package com.evtatia.advertising.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtatia.advertising.OnAdEventListener;
import com.evtatia.advertising.entity.AdvertisingRes;
import com.evtatia.advertising.net.NetTask;
import com.evtatia.advertising.net.imagehelper.UrlImageViewCallback;
import com.evtatia.advertising.net.imagehelper.UrlImageViewHelper;
import com.evtatia.advertising.until.InLog;
import com.evtatia.advertising.until.Utils;

class ImageAdView extends AdDisplayBase {

    /**
     * Returns a new instance on every call, so each ad gets its own countdown state.
     */
    static synchronized ImageAdView getInstance() {
        return new ImageAdView();
    }


    /**
     * Seconds left on the skip button; reset to 5 each time a skip button is added.
     */
    private int skipCount = 5;

    /**
     * Cleared by the close button, the skip button and an image click; once it is false the
     * countdown neither ticks nor closes the ad.
     */
    private boolean isSkipCounting = true;

    private ImageAdView() {
    }

    /**
     * Adds up to two buttons over the ad: a text close button at the top-left, and a round skip
     * button at the top-right, 30 dp down and 28 dp in from the edge. Each starts hidden and is
     * shown after 200 ms. Either button reports event 6, hides the ad layout, empties viewGroup
     * and stops the countdown.
     */
    private void addCloseButtons(Activity activity, ViewGroup viewGroup, ViewGroup imageLayout, boolean showJumpButton, boolean showCloseButton, OnAdEventListener listener) {
        if (showCloseButton) {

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
            imageLayout.addView(button);
            button.setVisibility(View.GONE);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    reportEvent(listener, 6, "");
                    setViewShown(imageLayout, false);
                    viewGroup.removeAllViews();
                    isSkipCounting = false;// 终止计数器

                }
            });
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setViewShown(button, true);

                }
            }, 200L);

        }
        if (showJumpButton) {
            final RoundTextView button = new RoundTextView(activity.getApplicationContext());
            button.setTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
            button.setTextSize(12);
            button.setPadding(Utils.dip2px(activity.getApplicationContext(), 8), Utils.dip2px(activity.getApplicationContext(), 8),
                    Utils.dip2px(activity.getApplicationContext(), 8), Utils.dip2px(activity.getApplicationContext(), 8));
            button.setGravity(Gravity.CENTER);

            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(-2, -2);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonParams.setMargins(0, Utils.dip2px(activity.getApplicationContext(), 30),
                    Utils.dip2px(activity.getApplicationContext(), 28), 0);
            button.setLayoutParams(buttonParams);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    reportEvent(listener, 6, "");
                    setViewShown(imageLayout, false);
                    viewGroup.removeAllViews();
                    isSkipCounting = false;// 终止计数器

                }
            });
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setViewShown(button, true);
                }
            }, 200L);
            // Attached and set to GONE after the 200 ms show was posted, so the button appears
            // only when that post runs.
            imageLayout.addView(button);
            button.setVisibility(View.GONE);

            // Countdown trace: the first tick, 200 ms from here, shows 5s and decrements to 4.
            // Ticks every 1000 ms then show 4, 3, 2 and 1, and the tick that finds 0 reports event
            // 6 and removes the ad, about five seconds after the first. If isSkipCounting is
            // cleared, the current text is still set but no further tick is posted.
            skipCount = 5;
            // once per second: update the countdown text and close the ad when it reaches zero
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setViewShown(button, true);
                    // The repeating tick is its own runnable so that it can re-post itself with
                    // postDelayed(this, 1000) and remove itself when done.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {


                            if (skipCount <= 0 && isSkipCounting) {

                                reportEvent(listener, 6, "");
                                setViewShown(imageLayout, false);
                                viewGroup.removeAllViews();

                                handler.removeCallbacks(this);


                            } else {

                                String msg = "跳过\n" + skipCount + "s";
                                SpannableStringBuilder skipBtnContent = new SpannableStringBuilder(msg);
                                // The bold span covers only the first character of the label.
                                skipBtnContent.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                button.setText(skipBtnContent);
                                if (isSkipCounting) {
                                    skipCount--;
                                    handler.postDelayed(this, 1000);
                                }
                            }
                        }
                    });
                }
            }, 200L);

        }
    }

    /**
     * Decodes the preloaded bitmap synchronously at the given width and height, so the layout is
     * filled and shown within this call. A null bitmap, or an exception while attaching, reports
     * onShowFailed, but the layout is still returned and stays in viewGroup.
     */
    private ViewGroup buildPreloadedView(Activity activity, ViewGroup viewGroup, boolean showJumpButton, boolean showCloseButton, int width, int height, String url, OnAdEventListener listener) {

        RelativeLayout imageLayout = new RelativeLayout(activity.getApplicationContext());
        imageLayout.setGravity(Gravity.CENTER);
        imageLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        viewGroup.addView(imageLayout);
        ImageView imageView = new ImageView(activity.getApplicationContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        Bitmap bitmap = UrlImageViewHelper.loadBitmapFromStreamForPreloadAds(activity.getApplicationContext(), url, width, height);
        if (bitmap != null) {
            try {
                imageView.setImageBitmap(bitmap);
                imageLayout.addView(imageView);
                imageLayout.setVisibility(View.GONE);
                addCloseButtons(activity, viewGroup, imageLayout, showJumpButton, showCloseButton, listener);

                setViewShown(imageLayout, true);
                listener.onShowSuccess();
                return imageLayout;
            } catch (Exception e) {
                InLog.e("preloadshowfail", e.getMessage());
            }
        } else {
            InLog.d("preloadshow", "bitmap is null");
        }
        listener.onShowFailed();
        return imageLayout;
    }

    /**
     * Clears parent, then records it and the built layout for the close and failure overrides.
     */
    ImageAdView showPreloaded(Activity activity, ViewGroup parent, boolean showJumpButton, boolean showCloseButton, int width, int height, String url, OnAdEventListener listener) {
        parent.removeAllViews();
        container = parent;
        childView = buildPreloadedView(activity, parent, showJumpButton, showCloseButton, width, height, url, listener);
        return this;
    }

    /**
     * Stores the listener and container before building, because the image callback and the
     * overrides use them later.
     */
    ImageAdView show(final Activity activity, final ViewGroup viewGroup, final boolean showJumpButton, final boolean showCloseButton, final AdvertisingRes.AD ad, final OnAdEventListener listener) {
        viewGroup.removeAllViews();
        this.listener = listener;
        container = viewGroup;
        childView = buildAdView(activity, viewGroup, ad, showJumpButton, showCloseButton, listener);
        return this;
    }

    /**
     * Adds the layout hidden and fetches the image asynchronously. The buttons, the visibility and
     * onShowSuccess come only from the load callback, so nothing shows until a bitmap exists.
     */
    private ViewGroup buildAdView(Activity activity, ViewGroup viewGroup, final AdvertisingRes.AD ad, boolean showJumpButton, boolean showCloseButton, OnAdEventListener listener) {
        RelativeLayout imageLayout = new RelativeLayout(activity.getApplicationContext());
        imageLayout.setGravity(Gravity.CENTER);
        imageLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        viewGroup.addView(imageLayout);
        final ImageView imageView = new ImageView(activity.getApplicationContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        imageLayout.addView(imageView);

        imageLayout.setVisibility(View.GONE);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // An ad with an empty link ignores clicks entirely: the countdown keeps running
                // and no click tracking is sent.
                if (ad.link.length() == 0) {
                    return;
                }
                // Stops the countdown so it cannot remove the ad while handleClick runs; type 2 is
                // passed to handleClick.
                isSkipCounting = false;// 终止计数器
                NetTask.sendMsg(ad.mon_click_links);
                handleClick(listener, activity, imageLayout, ad.tp, ad.link, 2, new AdWebViewManager.CloseListener() {

                    @Override
                    public void onClose(boolean disappear) {
                        if (disappear) {
                            onAdClosed();
                        }
                    }
                });
            }
        });
        UrlImageViewHelper.setUrlDrawable(imageView, ad.img, new UrlImageViewCallback() {

            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {

                // A null bitmap or view goes to onAdFailed, which leaves the hidden layout in the
                // container.
                if (loadedBitmap != null && imageView != null) {
                    addCloseButtons(activity, viewGroup, imageLayout, showJumpButton, showCloseButton, listener);
                    setViewShown(imageLayout, true);
                    listener.onShowSuccess();
                    NetTask.sendMsg(ad.mon_links);
                    return;
                }
                InLog.d("in loadedbitmap or imageview == null");
                onAdFailed();
            }

        });
        return imageLayout;
    }



    /**
     * Does nothing until a layout has been built. Otherwise it runs the base handling, reports
     * event 6, hides the layout and empties the container.
     */
    @Override
    protected void onAdClosed() {
        if (childView == null) {
            return;
        }
        super.onAdClosed();
        reportEvent(listener, 6, "");
        setViewShown(childView, false);
        container.removeAllViews();
    }

    /**
     * Reports event 2 rather than 6 and, unlike onAdClosed, leaves the views in place. A null
     * listener is only logged and still passed to reportEvent.
     */
    @Override
    protected void onAdFailed() {
        InLog.d("in failedads");
        if (childView == null) {
            InLog.d("childview is null");
            return;
        }
        super.onAdFailed();
        if (listener == null) {
            InLog.d("listener is null");
        }
        reportEvent(listener, 2, "");
    }

}
