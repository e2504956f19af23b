/*
 * Lists app search results in a RecyclerView. Each row's view type comes from flags on its
 * SearchAppResultItem: footer, empty result, null keyword, or a normal app. Only app rows are
 * bound with data; the other kinds show their layouts as inflated. Tapping an app row opens
 * SubmitAppActivity with the package name, the title and an app_from marker, plus the icon URL for
 * non-native apps.
 */
package com.renmerel.appso.module.search.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.renmerel.appso.R;
import com.renmerel.appso.model.SearchAppResultItem;
import com.renmerel.appso.module.appwall.ui.activity.SubmitAppActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchAppResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


  private LayoutInflater inflater;
  /**
   * The caller's list is kept by reference, so later changes to it appear only after the caller
   * notifies the adapter.
   */
  private List<SearchAppResultItem> items;
  private Context context;

  public SearchAppResultAdapter(Context context, List<SearchAppResultItem> items) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.items = items;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    SearchAppResultItem appResultItem = items.get(position);
    // The checks run in this order, so an item flagged as both footer and empty is shown as a
    // footer. The numbers 1, 2 and 4 must match the cases in onCreateViewHolder.
    if (appResultItem.isFooter()) {
      return 1;
    } else if (appResultItem.isEmptyView()) {
      return 2;
    } else if (appResultItem.isQueryKeywordNull()) {
      return 4;
    } else {
      return 3;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;

    switch (viewType) {
      case 1:
        viewHolder = new FooterViewHolder(
            inflater.inflate(R.layout.item_load_more, parent, false));
        break;
      case 2:
        viewHolder = new EmptyViewHolder(
            inflater.inflate(R.layout.item_empty_search_app, parent, false));
        break;
      case 4:
        viewHolder = new KeywordNullViewHolder(
            inflater.inflate(R.layout.item_keyword_null_search_app, parent, false));
        break;
      // Type 3 and any unknown type both build an app row.
      case 3:
      default:
        viewHolder = new AppViewHolder(
            inflater.inflate(R.layout.item_search_app, parent, false));
    }
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof AppViewHolder) {
      final SearchAppResultItem item = items.get(position);
      final AppViewHolder appViewHolder = (AppViewHolder) holder;
      // A new listener replaces the old one on each bind, so a recycled row opens the item it now
      // shows.
      appViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(context, SubmitAppActivity.class);
          intent.setAction("com.renmerel.appso.new_app_wall");
          intent.putExtra("key_package_name", item.getPackageName());
          intent.putExtra("key_app_name", item.getTitle());
          int appFrom;
          // Example: a native item sends app_from 0 and no icon URL, while a remote item sends
          // app_from 1 together with its image URL.
          if (item.isNative()) {
            appFrom = 0;
          } else {
            appFrom = 1;
            intent.putExtra("key_app_icon_url", item.getImageUrl());
          }
          intent.putExtra("app_from", appFrom);
          context.startActivity(intent);
        }
      });
      if (item.isNative()) {
        // Cancelling any Picasso load still pending for this recycled ImageView stops an earlier
        // remote icon from overwriting the local drawable when it arrives.
        Picasso.with(context).cancelRequest(appViewHolder.iconView);
        appViewHolder.iconView.setImageDrawable(item.getIconDrawable());
        appViewHolder.serviceProviderLayout.setVisibility(View.GONE);
      } else {
        Picasso.with(context)
            .load(item.getImageUrl())
            .placeholder(R.drawable.default_icon)
            .into(appViewHolder.iconView);
        // The service provider strip shows only for a remote app at position 0. A remote app at 1
        // hides it, and so does a native app at 0. Both branches set visibility because holders
        // are reused.
        if (position == 0) {
          appViewHolder.serviceProviderLayout.setVisibility(View.VISIBLE);
        } else {
          appViewHolder.serviceProviderLayout.setVisibility(View.GONE);
        }
      }
      appViewHolder.appNameView.setText(item.getTitle());
    }
  }

  public static class AppViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public RoundedImageView iconView;
    public TextView appNameView;
    public View serviceProviderLayout;

    public AppViewHolder(View itemView) {
      super(itemView);
      rootView = itemView.findViewById(R.id.root);
      serviceProviderLayout = itemView.findViewById(R.id.search_service_provider_ll);
      iconView = (RoundedImageView) itemView.findViewById(R.id.app_icon);
      appNameView = (TextView) itemView.findViewById(R.id.app_name_tv);
    }
  }

  public static class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterViewHolder(View itemView) {
      super(itemView);
    }
  }

  public static class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
      super(itemView);
    }
  }


  public static class KeywordNullViewHolder extends RecyclerView.ViewHolder {

    public KeywordNullViewHolder(View itemView) {
      super(itemView);
    }
  }
}
