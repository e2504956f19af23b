/*
 * Default search result page: takes a parcelable array from the "result" argument, groups it by
 * getType and fills one section per type, with 0 for articles, 1 for app walls and 2 for columns.
 * Each show method inflates at most three rows into its section's list, makes the section visible
 * and reveals its more view when the group holds over three items. Clicking a more view opens
 * MoreSearchResultActivity with the stored query and that section's type number. With no array or
 * an empty one, the result scroll view is hidden and the empty view is shown instead.
 */
package com.renmerel.appso.module.search.ui.fragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmerel.appso.R;
import com.renmerel.appso.fragment.BaseFragment;
import com.renmerel.appso.util.Navigator;
import com.renmerel.appso.model.SearchResultItem;
import com.renmerel.appso.module.search.ui.activity.MoreSearchResultActivity;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.Map;

/**
 * 默认的搜索结果页
 */

public class SearchResultFragment extends BaseFragment implements View.OnClickListener {

  @BindView(R.id.column_results) LinearLayout columnResults;
  @BindView(R.id.article_results) LinearLayout articleResults;
  @BindView(R.id.appwall_results) LinearLayout appwallResults;
  @BindView(R.id.column_ll) LinearLayout columnContainer;
  @BindView(R.id.article_ll) LinearLayout articleContainer;
  @BindView(R.id.appwall_ll) LinearLayout appwallContainer;
  @BindView(R.id.more_column) View moreColumn;
  @BindView(R.id.more_article) View moreArticle;
  @BindView(R.id.more_appwall) View moreAppwall;
  /**
   * Read from the arguments in onViewCreated and passed on by onClick to the more-results
   * activity.
   */
  String query;
  private final String tag = "SearchResultFragment";

  public SearchResultFragment() {

  }

  @Override
  protected boolean usesEventBus() {
    return false;
  }

  private void showColumns(Collection<SearchResultItem> items) {
    int count = items.size();
    // An empty group leaves its section hidden.
    if (count <= 0) {
      return;
    }
    columnContainer.setVisibility(View.VISIBLE);
    // The more view appears only beyond three items: with 5 items, three rows are shown plus the
    // more view; with 2, two rows and no more view.
    if (count > 3) {
      moreColumn.setVisibility(View.VISIBLE);
    }
    // With no scheduler, fromIterable emits synchronously, so the rows are added on the calling
    // thread before this method returns.
    Observable.fromIterable(items)
        .take(3L)
        .subscribe(
            (Consumer<SearchResultItem>) item -> {
              LinearLayout.LayoutParams lp =
                  new LinearLayout.LayoutParams(
                      LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
              // Inflated without a parent, so the row's XML layout params are dropped and lp
              // supplies the match-parent width at addView.
              View column = LayoutInflater.from(getActivity()).inflate(R.layout.search_column, null);

              // fit() waits until the ImageView is measured and scales the image to its size; the
              // placeholder shows meanwhile.
              Picasso.with(getActivity())
                  .load(item.getUrl())
                  .placeholder(R.drawable.default_image)
                  .fit()
                  .centerCrop()
                  .into((ImageView) column.findViewById(R.id.img));

              ((TextView) column.findViewById(R.id.title)).setText(item.getTitle());

              columnResults.addView(column, lp);
              // Each row's listener captures its own item and opens that column's detail.
              column.setOnClickListener(
                  v -> {
                    Navigator.openColumnDetail(item.getId(),
                        item.getTitle(),
                        item.getContent(),
                        item.getUrl(),
                        getActivity());
                  });
            });
  }

  private void showArticles(Collection<SearchResultItem> items) {
    int count = items.size();
    if (count <= 0) {
      return;
    }
    articleContainer.setVisibility(View.VISIBLE);
    if (count > 3) {
      moreArticle.setVisibility(View.VISIBLE);
    }

    // Same three-row cap as columns; each row opens its article by the item id cast to int.
    Observable.fromIterable(items)
        .take(3L)
        .subscribe(
            (Consumer<SearchResultItem>) item -> {
              LinearLayout.LayoutParams lp =
                  new LinearLayout.LayoutParams(
                      LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
              View article = LayoutInflater.from(getActivity()).inflate(R.layout.search_article, null);

              Picasso.with(getActivity())
                  .load(item.getUrl())
                  .placeholder(R.drawable.default_image)
                  .fit()
                  .centerCrop()
                  .into((ImageView) article.findViewById(R.id.img));

              ((TextView) article.findViewById(R.id.title)).setText(item.getTitle());

              articleResults.addView(article, lp);
              article.setOnClickListener(v -> Navigator.openArticleById(getActivity(), (int) item.getId()));
            });
  }

  private void showAppwalls(Collection<SearchResultItem> items) {
    int count = items.size();
    if (count <= 0) {
      return;
    }
    appwallContainer.setVisibility(View.VISIBLE);
    if (count > 3) {
      moreAppwall.setVisibility(View.VISIBLE);
    }

    Observable.fromIterable(items)
        .take(3L)
        .subscribe(
            (Consumer<SearchResultItem>) item -> {
              LinearLayout.LayoutParams lp =
                  new LinearLayout.LayoutParams(
                      LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
              View appwall = LayoutInflater.from(getActivity()).inflate(R.layout.search_appwall, null);

              // App rows skip centerCrop and also fill a subtitle.
              Picasso.with(getActivity())
                  .load(item.getUrl())
                  .placeholder(R.drawable.default_image)
                  .fit()
                  .into((ImageView) appwall.findViewById(R.id.img));

              ((TextView) appwall.findViewById(R.id.title)).setText(item.getTitle());
              ((TextView) appwall.findViewById(R.id.sub_title)).setText(item.getSubTitle());

              appwallResults.addView(appwall, lp);
              // App rows pass both the item's own id and its app-wall id.
              appwall.setOnClickListener((v) -> Navigator.openAppWallCollectionItem(getActivity(), item.getId(), item.getAppWallId()));
            });
  }

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with a null root, so the root's own XML layout params are ignored.
    return inflater.inflate(R.layout.fragment_search_result, null);
  }

  @Override
  @OnClick
  public void onClick(View v) {
    // The search type numbers match the keys used to group results: 0 articles, 1 app walls, 2
    // columns. Any other id does nothing.
    switch (v.getId()) {
      case R.id.more_appwall:
        Intent intent = new Intent(getActivity(), MoreSearchResultActivity.class);
        intent.putExtra("key_search_type", 1);
        intent.putExtra("key_query", query);
        startActivity(intent);
        break;
      case R.id.more_article:
        intent = new Intent(getActivity(), MoreSearchResultActivity.class);
        intent.putExtra("key_search_type", 0);
        intent.putExtra("key_query", query);
        startActivity(intent);
        break;
      case R.id.more_column:
        intent = new Intent(getActivity(), MoreSearchResultActivity.class);
        intent.putExtra("key_search_type", 2);
        intent.putExtra("key_query", query);
        startActivity(intent);
        break;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    boolean noResult = true;
    Bundle b = getArguments();
    if (b != null) {
      SearchResultItem[] items = (SearchResultItem[]) b.getParcelableArray("result");
      query = b.getString("key_query");
      if (items != null && items.length > 0) {
        noResult = false;
        // group the results by type, then show each group in its section
        Observable.fromArray(items).toMultimap(SearchResultItem::getType)
            .flatMapObservable((Function) (Function<Map, ObservableSource>) map -> Observable.fromIterable(map.entrySet()))
            .subscribe(
                (Consumer<Map.Entry>) entry -> {
                  // Keys from getType are unboxed here, and types other than 0, 1 and 2 fall
                  // through without being shown. Map iteration order is not fixed, but each group
                  // fills its own section, so that order does not change the page.
                  switch ((Integer) entry.getKey()) {
                    case 0:
                      showArticles((Collection) entry.getValue());
                      break;
                    case 2:
                      showColumns((Collection) entry.getValue());
                      break;
                    case 1:
                      showAppwalls((Collection) entry.getValue());
                      break;
                  }
                });
      }
    }

    // noResult stays true when the arguments are missing or the array is null or empty.
    if (noResult) {
      view.findViewById(R.id.result_sv).setVisibility(View.GONE);
      view.findViewById(R.id.search_empty).setVisibility(View.VISIBLE);
    }
  }
}
