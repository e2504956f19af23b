/*
 * Loads the articles related to an app whose id comes from the host MoreRelativeArticleActivity. A
 * refresh asks AppWallService for the list on an IO thread and handles the result on the main
 * thread. The result replaces the list, a Counter event carries the number of articles, and the
 * refresh indicator is hidden. Load-more adds nothing beyond the base class.
 */
package com.renmerel.appso.module.appwall.ui.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renmerel.appso.R;
import com.renmerel.appso.fragment.BaseRefreshAndLoadMoreFragment;
import com.renmerel.appso.model.RelatedArticle;
import com.renmerel.appso.module.appwall.data.AppWallDataSource;
import com.renmerel.appso.module.appwall.data.remote.AppWallService;
import com.renmerel.appso.module.appwall.model.Counter;
import com.renmerel.appso.module.appwall.ui.activity.MoreRelativeArticleActivity;
import com.renmerel.appso.module.appwall.ui.adapter.RelatedArticleAdapter;

public class RelatedArticleFragment extends BaseRefreshAndLoadMoreFragment<RelatedArticle> {

  private RelatedArticleAdapter adapter;
  private AppWallDataSource service;
  private RelatedArticle footerArticle;

  @Override
  protected void initFields() {
    super.initFields();
    // The footer item is created with the footer flag set.
    footerArticle = new RelatedArticle();
    footerArticle.setFooter(true);
    // The service is created with the activity.
    service = new AppWallService(getActivity());
  }

  @Override
  protected void setupViews() {
    super.setupViews();
    // The adapter shares the base class's items list, so the refresh below updates it in place.
    adapter = new RelatedArticleAdapter(getActivity(), items);
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void showRefreshing() {
    super.showRefreshing();
    refresh();
  }

  @Override
  protected void refresh() {
    super.refresh();

    // The host activity must be a MoreRelativeArticleActivity, because the cast supplies the app
    // id.
    service
        .getRelatedArticles(((MoreRelativeArticleActivity) getActivity()).getRelativeAppId())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            activities -> {
              items.clear();
              items.addAll(activities);
              adapter.notifyDataSetChanged();

              // The Counter carries the number of articles in this load and is posted on the
              // default EventBus.
              Counter counter = new Counter();
              counter.count = activities.size();
              org.greenrobot.eventbus.EventBus.getDefault().post(counter);
              hideRefreshing();
              },
            error -> {
              // On error the list is left unchanged and only a toast is shown.
              Toast.makeText(getActivity(), R.string.load_relative_article_error, Toast.LENGTH_SHORT)
                  .show();
              hideRefreshing();
            },
            () -> hideRefreshing());
  }

  @Override
  protected void startLoadingMore() {
    super.startLoadingMore();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

}
