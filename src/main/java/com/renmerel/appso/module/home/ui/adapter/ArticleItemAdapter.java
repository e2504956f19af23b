/*
 * Feeds a RecyclerView of articles, with an optional header view in row 0 that HomeFragment uses
 * for its banner. getItemViewType picks one of six row kinds from the article's flags, its list
 * index and whether the adapter lives in MainActivity. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills cover, title, time line and click handling. The article list
 * is kept by reference, so its owner mutates it and then calls a notify method. When a header
 * exists, every position RecyclerView hands in is shifted down by one.
 */
package com.renmerel.appso.module.home.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.model.Article;
import com.renmerel.appso.module.analytics.AnalyticsTracker;
import com.renmerel.appso.util.Navigator;
import com.renmerel.appso.util.ThrottleClickListener;
import com.renmerel.appso.util.TimeFormatter;
import com.renmerel.appso.widget.RatioImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ArticleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; they must
     * stay distinct, and an unknown value falls back to the normal layout.
     */
    private static final int ITEM_TYPE_FOOTER = 1;
    private static final int ITEM_TYPE_NORMAL = 2;
    private static final int ITEM_EMPTY_VIEW = 3;
    private static final int ITEM_HEADER = 4;
    private static final int ITEM_BIG_PICTURE = 5;
    private static final int ITEM_AD = 6;

    private Context context;
    private LayoutInflater inflater;
    private List<Article> articles;
    private int emptyTextRes;
    private int emptyImageRes;
    /**
     * True only when the Context given to the constructor is a MainActivity; big-picture rows are
     * produced only in that case.
     */
    private boolean inMainActivity = false;
    private View headerView;

    public ArticleItemAdapter(Context context, List<Article> articles) {
        this(context, articles, 0, 0, null);
    }

    public ArticleItemAdapter(Context context, List<Article> articles, int emptyText, int emptyImage) {
        this(context, articles, emptyText, emptyImage, null);
    }

    public ArticleItemAdapter(Context context, List<Article> articles, int emptyText, int emptyImage, View headerView) {
        this.context = context;
        this.articles = articles;
        this.emptyTextRes = emptyText;
        this.emptyImageRes = emptyImage;
        this.headerView = headerView;
        this.inflater = LayoutInflater.from(context);

        if (context instanceof MainActivity) {
            inMainActivity = true;
        }
    }

    /**
     * 在列表中插入 header，主要是用来插 banner
     */
    public ArticleItemAdapter(Context context, List<Article> articles, View headerView) {
        this(context, articles, 0, 0, headerView);
    }

    private boolean hasHeader() {
        return headerView != null;
    }

    @Override
    public int getItemCount() {
        // The header adds one row on top; footer and empty-view markers are ordinary entries in
        // articles and count as rows.
        return hasHeader() ? (articles.size() + 1) : articles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (hasHeader()) {
            // 减去 header
            position--;
        }

        // With a header, the header row arrives here as -1, but HeaderViewHolder matches none of
        // the branches below, so articles.get never sees it; LoadMoreViewHolder needs no binding
        // either.
        if (holder instanceof HomeItemViewHolder) {

            HomeItemViewHolder itemHolder = (HomeItemViewHolder) holder;
            Article article = articles.get(position);

            Picasso.with(context).load(article.getCoverImageUrl()).fit().centerCrop().placeholder(R.drawable.default_image).into(itemHolder.coverIv, new Callback() {
                @Override
                public void onSuccess() {
                    // The display event is sent from the load callback's onSuccess(), and only for ads
                    // whose reportImpression is true.
                    if (article.isAd() && article.getAdEntity().reportImpression()) {
                        AnalyticsTracker.getInstance().sendEventWithLabel("AD_display", "LoadingAD", article.getTitle());
                    }
                }

                @Override
                public void onError() {

                }
            });

            // Ads that reach this holder (those whose AdEntity article id is not -1L) show the ad
            // tag; other articles hide it.
            itemHolder.tagTv.setVisibility(article.isAd() ? View.VISIBLE : View.GONE);
            itemHolder.titleTV.setText(article.getTitle());

            // The time line reads author, a middle dot, then relative time, or the relative time
            // alone when the author name is null or empty.
            String content = !TextUtils.isEmpty(article.getAuthorName()) ?
                    (article.getAuthorName() + " · " + TimeFormatter.formatRelativeTime(article.getPublishedAt())) :
                    TimeFormatter.formatRelativeTime(article.getPublishedAt());

            itemHolder.timeTV.setText(content);

            // finalPos is the index into articles after the header shift, so it lines up with the
            // list passed to Navigator.
            final int finalPos = position;
            // Ads open through openArticleOrAd and log AD_click; other rows open the whole article
            // list at this index. The handler is wrapped in ThrottleClickListener with 500L.
            itemHolder.root.setOnClickListener(new ThrottleClickListener(500L, (View v) -> {

                if (article.isAd()) {
                    Navigator.openArticleOrAd(article, context);
                    AnalyticsTracker.getInstance().sendEventWithLabel("AD_click", "LoadingAD", article.getTitle());
                    return;
                }

                Navigator.openArticlesWithSource(articles, finalPos, context);
            }));

        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            // Resource id 0 means none was given, so the layout's own text or image is kept.
            if (emptyTextRes > 0) {
                emptyViewHolder.emptyText.setText(emptyTextRes);
            }
            if (emptyImageRes > 0) {
                emptyViewHolder.emptyImage.setImageResource(emptyImageRes);
            }
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            Article article = articles.get(position);

            // Same impression rule as the normal row, but the image is only fitted, without
            // centerCrop, into the RatioImageView prepared in onCreateViewHolder.
            Picasso.with(context).load(article.getCoverImageUrl()).fit().placeholder(R.drawable.default_image).into(adViewHolder.coverImage, new Callback() {
                @Override
                public void onSuccess() {
                    if (article.isAd() && article.getAdEntity().reportImpression()) {
                        AnalyticsTracker.getInstance().sendEventWithLabel("AD_display", "LoadingAD", article.getTitle());
                    }
                }

                @Override
                public void onError() {

                }
            });

            // Unlike the normal row, this click handler is not throttled.
            adViewHolder.root.setOnClickListener(v -> {
                Navigator.openArticleOrAd(article, context);
                AnalyticsTracker.getInstance().sendEventWithLabel("AD_click", "LoadingAD", article.getTitle());
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header whenever one exists; for later rows the position is reduced by one
        // so it indexes articles.
        if (position == 0 && hasHeader()) {
            return ITEM_HEADER;
        }

        if (hasHeader()) {
            position--;
        }
        Article article = articles.get(position);
        // Checks run in this order, so a footer or empty-view marker wins over every other rule.
        if (article.isFooter()) {
            return ITEM_TYPE_FOOTER;
        } else if (article.isEmptyView()) {
            return ITEM_EMPTY_VIEW;
        } else if (((position - 3) % 4) == 0 && position != 0 && inMainActivity && !article.isAd()) {
            return ITEM_BIG_PICTURE;
        } else if (article.isAd() && article.getAdEntity().getArticleId() == -1L) {
            return ITEM_AD;
        } else {
            return ITEM_TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Normal rows and big pictures share HomeItemViewHolder with different layouts, so one
        // bind path serves both.
        switch (viewType) {
            case ITEM_TYPE_NORMAL:
                View view = inflater.inflate(R.layout.item_home_recycler_view, parent, false);
                return new HomeItemViewHolder(view);
            case ITEM_TYPE_FOOTER:
                view = inflater.inflate(R.layout.item_load_more, parent, false);
                return new LoadMoreViewHolder(view);
            case ITEM_EMPTY_VIEW:
                view = inflater.inflate(R.layout.item_common_empty_view, parent, false);
                return new EmptyViewHolder(view);
            case ITEM_HEADER:
                // The header reuses the view passed to the constructor instead of inflating one.
                return new HeaderViewHolder(headerView);
            case ITEM_BIG_PICTURE:
                view = inflater.inflate(R.layout.item_home_big_img, parent, false);
                return new HomeItemViewHolder(view);
            case ITEM_AD:
                view = inflater.inflate(R.layout.item_home_recycler_view_ad, parent, false);
                AdViewHolder adViewHolder = new AdViewHolder(view);
                // The ad cover's ratio is set once here, when the holder is created, not on every
                // bind.
                adViewHolder.coverImage.setRatio(2.576923076923077);
                return adViewHolder;
            default:
                view = inflater.inflate(R.layout.item_home_recycler_view, parent, false);
                return new HomeItemViewHolder(view);
        }
    }

    /**
     * Its package-visible fields are assigned by
     * ArticleItemAdapter$HomeItemViewHolder_ViewBinding, which ButterKnife.bind sets up for this
     * holder.
     */
    public static class HomeItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.root)
        View root;
        @BindView(R.id.image_view)
        ImageView coverIv;
        @BindView(R.id.title_tv)
        TextView titleTV;
        @BindView(R.id.item_time_tv)
        TextView timeTV;
        @BindView(R.id.item_home_ad_tag_tv)
        TextView tagTv;

        public HomeItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public TextView emptyText;
        private ImageView emptyImage;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyImage = (ImageView) itemView.findViewById(R.id.empty_iv);
            emptyText = (TextView) itemView.findViewById(R.id.empty_text_view);
        }

    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up root and the RatioImageView cover with findViewById rather than ButterKnife.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {

        public RatioImageView coverImage;
        public View root;

        public AdViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            coverImage = (RatioImageView) itemView.findViewById(R.id.item_home_image_ad_iv);
        }
    }
}
