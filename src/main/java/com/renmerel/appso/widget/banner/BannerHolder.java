/*
 * Builds and fills one banner page for an Article. createView inflates the banner_item layout and
 * binds the five view fields. UpdateUI then loads the cover image and shows or hides the title,
 * divider, digest and ad tag. createView has to run before UpdateUI, because UpdateUI writes to
 * the fields that the binding sets.
 */
package com.renmerel.appso.widget.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.convenientbanner.holder.Holder;
import com.renmerel.appso.R;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.module.analytics.AnalyticsTracker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class BannerHolder implements Holder<Article> {

  @BindView(R.id.cover_iv) ImageView coverImage;
  @BindView(R.id.title_tv) TextView titleTV;
  @BindView(R.id.content_tv) TextView contentTV;
  @BindView(R.id.divider) View divider;
  @BindView(R.id.ad_tag_tv) TextView adTv;

  @Override public View createView(Context context) {
    View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
    ButterKnife.bind(this, view);
    return view;
  }

  /**
   * All visibility decisions here depend only on the article passed in. This holds because every
   * branch sets every view it controls.
   */
  @Override public void UpdateUI(Context context, final int position, final Article article) {
    Picasso.with(context).load(article.getCoverImageUrl())
        .fit()
        .centerCrop()
        .into(coverImage, new Callback() {

          @Override public void onSuccess() {
            // Nothing is sent from onError, so an ad is counted only when its cover image actually
            // loaded and reportImpression returns true.
            if ( article.isAd() && article.getAdEntity().reportImpression() ) {
              AnalyticsTracker.getInstance().sendEventWithLabel("AD_display",
                  "LoadingAD", article.getTitle());
            }
          }

          @Override public void onError() {

          }
        });

    boolean noTitle = TextUtils.isEmpty(article.getTitle());
    boolean hasContent = !TextUtils.isEmpty(article.getDigest());
    // There are three cases. If there is no title and no digest, all text is hidden. If there is a
    // digest, it is shown, and the title and divider appear only when a title exists. If there is
    // a title alone, it is shown without the divider or the digest.
    if ( !hasContent && noTitle ) {
      titleTV.setVisibility(View.GONE);
      divider.setVisibility(View.GONE);
      contentTV.setVisibility(View.GONE);
    } else if ( hasContent ) {
      if ( noTitle ) {
        titleTV.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
      } else {
        titleTV.setText(article.getTitle());
        titleTV.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
      }
      contentTV.setVisibility(View.VISIBLE);
      contentTV.setText(article.getDigest());
    } else {
      titleTV.setText(article.getTitle());
      titleTV.setVisibility(View.VISIBLE);
      divider.setVisibility(View.GONE);
      contentTV.setVisibility(View.GONE);
    }

    // The ad tag is decided apart from the text layout, so it shows for ads even when every text
    // view is hidden.
    adTv.setVisibility(article.isAd() ? View.VISIBLE : View.GONE);
  }
}
