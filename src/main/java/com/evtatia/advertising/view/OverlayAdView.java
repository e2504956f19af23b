/*
 * Shows a single image ad either inside a given container or, without one, floating over the
 * activity's content with a chosen gravity. show stores the activity, container and listener, then
 * builds a layout that stays hidden until the image loads. A successful load calls showView and
 * sends the monitoring links. A click sends click-monitoring links and goes through handleClick,
 * whose close callback can call hide. hide and showAd both detach the view and report events 6 and
 * 2 respectively to the listener.
 */
package com.evtatia.advertising.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtatia.advertising.OnAdEventListener;
import com.evtatia.advertising.entity.AdvertisingRes;
import com.evtatia.advertising.net.NetTask;
import com.evtatia.advertising.net.imagehelper.UrlImageViewCallback;
import com.evtatia.advertising.net.imagehelper.UrlImageViewHelper;
import com.evtatia.advertising.until.InLog;

/**
 * 图片广告
 */
class OverlayAdView extends AdDisplayBase {

    /**
     * Set in show and read by createAdView and the click handler, so show must assign it before
     * building the view.
     */
    private Activity activity;

    private OverlayAdView() {
    }

    /**
     * 创建广告
     * 
     * @param width
     * @param height
     * @param gravity
     * @param ad
     * @return
     */
    private ViewGroup createAdView(int width, int height, int gravity, final AdvertisingRes.AD ad) {

        // 广告布局大小
        ViewGroup.LayoutParams ps = new ViewGroup.LayoutParams(width, height);

        // 相对布局
        final RelativeLayout adLayout = new RelativeLayout(activity.getApplicationContext());
        // The layout and the image share one LayoutParams, so the image fills the requested width
        // and height, stretched by FIT_XY.
        adLayout.setLayoutParams(ps);

        ImageView adImage = new ImageView(activity.getApplicationContext());
        adImage.setLayoutParams(ps);
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);

        adLayout.addView(adImage);
        // Starts GONE so nothing is shown before the image has loaded.
        adLayout.setVisibility(View.GONE);
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击统计
                NetTask.sendMsg(ad.mon_click_links);
                // 广告点击事件
                handleClick(listener, activity, adLayout, ad.tp, ad.link, 0, new AdClickHandler.CloseListener() {
                    @Override
                    public void onClose(boolean delay) {
                        if (delay) {
                            hide();
                        }
                    }
                });
            }
        });

        // 获取广告图片
        UrlImageViewHelper.setUrlDrawable(adImage, ad.img, new UrlImageViewCallback() {
            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                // 失败
                if (loadedBitmap == null) {
                    // On a failed image load, showAd reports event 2 and detaches the view. The
                    // showView and monitoring calls below are skipped.
                    showAd();
                    return;
                }

                // 监测请求
                showView(adLayout, true);
                NetTask.sendMsg(ad.mon_links);
            }
        });

        // 没有广告容器就把广告添中屏幕中
        if (container == null) {
            // Without a container the ad wraps its content and is placed on the activity's content
            // frame, with gravity choosing its position.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = gravity;
            activity.addContentView(adLayout, lp);
        } else {
            container.addView(adLayout);
        }

        return adLayout;
    }

    /**
     * @return
     */
    static synchronized OverlayAdView getInstance() {
        // Each call returns a new object, so every ad shown keeps its own activity, container and
        // view fields.
        return new OverlayAdView();
    }

    /**
     * 显示广告
     * 
     * @param activity
     * @param container
     * @param w
     * @param h
     * @param gravity
     * @param ad
     * @param listener
     * @return
     */
    OverlayAdView show(Activity activity, ViewGroup container, int w, int h, int gravity, final AdvertisingRes.AD ad,
                       OnAdEventListener listener) {

        // Clearing first keeps a reused container down to only this ad.
        if (container != null) {
            container.removeAllViews();
        }

        // Fields are assigned before createAdView runs, since it reads activity, container and
        // listener.
        this.listener = listener;
        this.container = container;
        this.activity = activity;
        this.adView = createAdView(w, h, gravity, ad);
        return this;
    }

    @Override
    protected void hide() {
        // 广告是否展示
        if (adView == null) {
            // Calls before show has built a view do nothing, and no event is sent.
            return;
        }

        super.hide();
        notifyEvent(listener, 6, "");
        try {
            // 放在专门的位置上
            if (container != null) {
                // With a container, removal goes through the base class's removeAdView; otherwise
                // the view is taken off whatever parent it was added to.
                removeAdView(container, adView);
                return;
            }

            ViewParent adPar = adView.getParent();
            if (adPar != null) {
                ((ViewGroup) adPar).removeView(adView);
            }
        } catch (Throwable e) {
            InLog.e("Advertising", "remove banner view error", e);
        }
    }

    @Override
    protected void showAd() {
        // 广告是否展示
        if (adView == null) {
            // Same guard as hide; this path is taken on a failed image load, reporting event 2 and
            // removing the view rather than revealing it.
            return;
        }

        super.showAd();
        notifyEvent(listener, 2, "");

        try {
            // 放在专门的位置上
            if (container != null) {
                removeAdView(container, adView);
                return;
            }

            ViewParent adPar = adView.getParent();
            if (adPar != null) {
                ((ViewGroup) adPar).removeView(adView);
            }
        } catch (Throwable e) {
            InLog.e("Advertising", "remove banner view error", e);
        }
    }
}
