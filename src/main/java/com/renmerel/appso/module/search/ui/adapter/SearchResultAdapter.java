/*
 * Lists general search results of several kinds in a RecyclerView. A row's view type is its item's
 * own type, except for footers. onCreateViewHolder turns that type into an article, app wall,
 * load-more or column holder, and onBindViewHolder picks the binding by holder class. Each content
 * row loads its image from the item URL with Picasso and, on tap, opens the matching detail screen
 * through Navigator.
 */
package com.renmerel.appso.module.search.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmerel.appso.R;
import com.renmerel.appso.model.SearchResultItem;
import com.renmerel.appso.util.Navigator;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


  private Context context;
  /**
   * Kept by reference, so the caller's later edits show only after a notify call.
   */
  private List<SearchResultItem> items;
  private LayoutInflater inflater;

  public SearchResultAdapter(Context context, List<SearchResultItem> items) {
    this.context = context;
    this.items = items;
    this.inflater = LayoutInflater.from(context);
  }

  @Override public int getItemCount() {
    return items.size();
  }

  @Override public int getItemViewType(int position) {
    SearchResultItem resultItem = items.get(position);

    // 100 marks the load-more footer
    if (resultItem.isFooter()) {
      return 100;
    } else {
      // Example: type 0 becomes ArticleViewHolder, type 1 becomes AppWallViewHolder, and type 2 or
      // any other value falls to ColumnViewHolder. A non-footer item whose type is 100 would also
      // get the load-more layout.
      return resultItem.getType();
    }
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The holder class follows from the view type, so each branch matches one case in
    // onCreateViewHolder. Load-more rows match none and are left unbound.
    if (holder instanceof ArticleViewHolder) {
      SearchResultItem item = items.get(position);
      ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;

      // The listener is replaced on every bind and captures this position's item, so a recycled
      // row opens the item it currently shows.
      articleViewHolder.rootView.setOnClickListener(
          (v) -> Navigator.openArticleById(context, (int) item.getId()));

      // fit scales the image to the ImageView's measured size and centerCrop fills that size by
      // cropping, so the load waits until the view has been laid out.
      Picasso.with(context)
          .load(item.getUrl())
          .placeholder(R.drawable.default_icon)
          .fit()
          .centerCrop()
          .into(articleViewHolder.iconView);

      articleViewHolder.titleView.setText(item.getTitle());
    } else if (holder instanceof AppWallViewHolder) {
      SearchResultItem item = items.get(position);
      AppWallViewHolder appWallViewHolder = (AppWallViewHolder) holder;

      appWallViewHolder.rootView.setOnClickListener((v) -> {
        // App wall rows need both the item id and its appWallId to open the collection entry.
        Navigator.openAppWallCollectionItem(context, item.getId(), item.getAppWallId());
      });

      Picasso.with(context)
          .load(item.getUrl())
          .fit()
          .centerCrop()
          .placeholder(R.drawable.default_icon)
          .into(appWallViewHolder.iconView);

      appWallViewHolder.titleView.setText(item.getTitle());
      // Only app wall rows have a subtitle view.
      appWallViewHolder.subTitleView.setText(item.getSubTitle());
    } else if (holder instanceof ColumnViewHolder) {
      SearchResultItem item = items.get(position);
      ColumnViewHolder columnViewHolder = (ColumnViewHolder) holder;

      // Column rows pass the title, content and URL along with the id; the same URL also supplies
      // the row image below.
      columnViewHolder.rootView.setOnClickListener(
          (v) -> Navigator.openColumnDetail(item.getId(), item.getTitle(), item.getContent(),
              item.getUrl(), context));

      Picasso.with(context)
          .load(item.getUrl())
          .fit()
          .centerCrop()
          .placeholder(R.drawable.default_icon)
          .into(columnViewHolder.iconView);

      columnViewHolder.titleView.setText(item.getTitle());
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;

    switch (viewType) {
      case 1:
        viewHolder = new AppWallViewHolder(inflater.inflate(R.layout.search_appwall, parent, false));
        break;
      case 0:
        viewHolder = new ArticleViewHolder(inflater.inflate(R.layout.search_article, parent, false));
        break;
      case 100:
        viewHolder = new LoadMoreViewHolder(inflater.inflate(R.layout.item_load_more, parent, false));
        break;
      default:
        viewHolder =  new ColumnViewHolder(inflater.inflate(R.layout.search_column, parent, false));
        break;
    }
    return viewHolder;
  }


  public static class AppWallViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public ImageView iconView;
    public TextView titleView;
    public TextView subTitleView;


    public AppWallViewHolder(View itemView) {
      super(itemView);
      // Each row layout has its own root id (appwall_ll, column_ll, article_ll), but all three use
      // img and title for the image and title views.
      rootView = itemView.findViewById(R.id.appwall_ll);
      iconView = (ImageView) itemView.findViewById(R.id.img);
      titleView = (TextView) itemView.findViewById(R.id.title);
      subTitleView = (TextView) itemView.findViewById(R.id.sub_title);
    }
  }


  public static class ColumnViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public ImageView iconView;
    public TextView titleView;

    public ColumnViewHolder(View itemView) {
      super(itemView);
      rootView = itemView.findViewById(R.id.column_ll);
      iconView = (ImageView) itemView.findViewById(R.id.img);
      titleView = (TextView) itemView.findViewById(R.id.title);
    }
  }


  public static class ArticleViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public ImageView iconView;
    public TextView titleView;

    public ArticleViewHolder(View itemView) {
      super(itemView);
      rootView = itemView.findViewById(R.id.article_ll);
      iconView = (ImageView) itemView.findViewById(R.id.img);
      titleView = (TextView) itemView.findViewById(R.id.title);
    }
  }


  public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    public LoadMoreViewHolder(View itemView) {
      super(itemView);
    }
  }
}
