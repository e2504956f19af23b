/*
 * Shows related articles in a RecyclerView, each as a cover image and title that opens the article
 * when tapped. Entries flagged as footers are drawn as a load-more row instead. getItemViewType
 * marks footers as type 1 and every other entry as type 2, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills only article rows.
 */
package com.renmerel.appso.module.appwall.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.renmerel.appso.R;
import com.renmerel.appso.model.RelatedArticle;
import com.renmerel.appso.util.Navigator;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RelatedArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  /**
   * Held by reference from the constructor; the item count and each row's data are read from it on
   * every call.
   */
  private List<RelatedArticle> articles;
  private LayoutInflater inflater;

  public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    public LoadMoreViewHolder(View view) {
      super(view);
    }
  }

  public static class ArticleViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public RoundedImageView coverImage;
    public TextView titleView;
    public TextView metaView;

    public ArticleViewHolder(View view) {
      super(view);
      rootView = view.findViewById(R.id.root);
      coverImage = (RoundedImageView) view.findViewById(R.id.article_cover_iv);
      titleView = (TextView) view.findViewById(R.id.article_title_tv);
      metaView = (TextView) view.findViewById(R.id.article_meta_tv);
    }
  }

  public RelatedArticleAdapter(Context context, List<RelatedArticle> relatedArticles) {
    this.context = context;
    this.articles = relatedArticles;
    this.inflater = LayoutInflater.from(context);
  }

  @Override public int getItemCount() {
    return articles.size();
  }

  // View type 1 is the load-more footer row.
  @Override public int getItemViewType(int position) {
    if (articles.get(position).isFooter()) {
      return 1;
    } else {
      return 2;
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Any type other than 1 produces an article row, which is how the 2 returned by
    // getItemViewType lands here.
    if (viewType != 1) {
      View view = inflater.inflate(R.layout.app_wall_collection_article, parent, false);
      return new ArticleViewHolder(view);
    } else {
      View view = inflater.inflate(R.layout.item_load_more, parent, false);
      return new LoadMoreViewHolder(view);
    }
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // Load-more rows fail this check and are left as inflated.
    if (viewHolder instanceof ArticleViewHolder) {
      final RelatedArticle article = articles.get(position);
      ArticleViewHolder holder = (ArticleViewHolder) viewHolder;
      // The lambda captures this row's article and narrows its id to int before handing it to
      // Navigator.
      holder.rootView.setOnClickListener(view -> Navigator.openArticleFromFeed(context, (int) article.getId()));

      // The cover is fitted to the view's size, with the default image shown until it loads.
      Picasso.with(context)
          .load(article.getImage().getImageUrl())
          .placeholder(R.drawable.default_image)
          .fit()
          .into(holder.coverImage);

      holder.titleView.setText(article.getTitle());
    }
  }
}
