package com.renmerel.appso.widget.banner;

import android.content.Context;
import android.util.AttributeSet;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.renmerel.appso.model.Article;

/**
 * The home screen's banner of articles and ads, one BannerHolder page each.
 */
public class AppSoBanner extends ConvenientBanner<Article> {

    public AppSoBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
