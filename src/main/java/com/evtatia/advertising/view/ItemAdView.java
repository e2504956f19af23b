/*
 * Shows a text-and-image "item" ad inside a caller-supplied container. A shared instance from
 * getInstance requests an ad of type 4, and when a non-empty ad arrives it inflates the caller's
 * layout into the container. The layout's image, title, content and description views are located
 * by resource name and filled from the ad.
 */
package com.evtatia.advertising.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatia.advertising.entity.AdvertisingRes;
import com.evtatia.advertising.inter.AdvertisingListener;
import com.evtatia.advertising.net.imagehelper.UrlImageViewHelper;
import com.evtatia.advertising.until.CheckUtil;
import com.evtatia.advertising.until.InLog;
import com.evtatia.advertising.until.ParcelUtil;

/**
 * 条目
 */
class ItemAdView extends AdDisplayBase {

    /**
     * Lazily created by getInstance and shared by all callers.
     */
    private static ItemAdView instance;

    private ItemAdView() {
    }

    /**
     * @param activity
     * @param container
     * @param layoutId
     * @param advertisingRes
     * @return
     */
    private ViewGroup inflateView(final Activity activity, final ViewGroup container, int layoutId,
            final AdvertisingRes.AD advertisingRes) {
        try {
            // The layout is inflated without a parent and added to the container before its child
            // views are looked up.
            View itemView = View.inflate(activity, layoutId, null);

            // 布局ID不对
            if (CheckUtil.isEmpty(itemView)) {
                return null;
            }

            // 添加到容器
            container.addView(itemView);

            // 广告图片
            ImageView adImage = (ImageView) itemView.findViewById(ParcelUtil.newInstance(activity.getApplicationContext())
                    .getItemId("ad_item_image"));
            // 标题
            TextView adTitle = (TextView) itemView.findViewById(ParcelUtil.newInstance(activity.getApplicationContext())
                    .getItemId("ad_item_title"));
            // 内容
            TextView adContent = (TextView) itemView.findViewById(ParcelUtil.newInstance(activity.getApplicationContext())
                    .getItemId("ad_item_content"));
            // 描述
            TextView adDesc = (TextView) itemView.findViewById(ParcelUtil.newInstance(activity.getApplicationContext())
                    .getItemId("ad_item_desc"));

            // 图片
            if (!CheckUtil.isEmpty(adImage)) {
                UrlImageViewHelper.setUrlDrawable(adImage, advertisingRes.img);
            }

            // 文字
            if (!CheckUtil.isEmpty(adTitle)) {
                adTitle.setText(advertisingRes.title);
            }
            if (!CheckUtil.isEmpty(adContent)) {
                adContent.setText(advertisingRes.txt);
            }
            if (!CheckUtil.isEmpty(adDesc)) {
                adDesc.setText(advertisingRes.desc);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // The cast requires the layout's root to be a ViewGroup; if it is not, the exception
            // is caught below after the view was already added, and null is returned.
            return (ViewGroup) itemView;
        } catch (Throwable e) {
            InLog.e("layout id is not found");
        }

        return null;
    }

    /**
     * @return
     */
    static synchronized ItemAdView getInstance() {

        // Synchronized so concurrent first calls cannot create two instances.
        if (CheckUtil.isEmpty(instance)) {
            instance = new ItemAdView();
        }

        return instance;
    }

    /**
     * @param activity
     * @param container
     * @param layoutId
     * @param unit
     * @param showId
     * @param target
     * @param extra
     */
    void loadAd(final Activity activity, final ViewGroup container, final int layoutId, final String unit,
                final String showId, String target, String extra) {
        //移除所有的view
        container.removeAllViews();
        // Width and height are sent as 0 and the ad type as 4.
        AdvertisingRes.getAdvertising(activity.getApplicationContext(), 0, 0, 4, unit, showId, target, extra,
                new AdvertisingListener() {
                    @Override
                    public void advertisingCallBack(AdvertisingRes advertisingRes) {
                        if (CheckUtil.isEmpty(advertisingRes)) {
                            return;
                        }

                        if (CheckUtil.isEmpty(advertisingRes.ad)) {
                            return;
                        }

                        try {
                            // The container is cleared again when the response arrives, so if
                            // several responses land, only the last one's view stays.
                            container.removeAllViews();
                            ItemAdView.this.inflateView(activity, container, layoutId, advertisingRes.ad);
                        } catch (Throwable e) {
                            InLog.e("Advertising", "show item view error", e);
                        }
                    }
                });
    }

}
