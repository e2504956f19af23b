/*
 * Shows a "more results" screen for one search category. initData copies the key_query and
 * key_search_type extras from the intent, and initView relies on those fields. initView first puts
 * a SearchBackgroundFragment in R.id.content. Then, for type 0, 1 or 2 with a non-empty query, it
 * replaces that with the matching result fragment, passing the query in its arguments. The back
 * image finishes the activity.
 */
package com.renmerel.appso.module.search.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.fragment.BaseRefreshAndLoadMoreFragment;
import com.renmerel.appso.module.search.ui.fragment.MoreAppWallFragment;
import com.renmerel.appso.module.search.ui.fragment.MoreArticleFragment;
import com.renmerel.appso.module.search.ui.fragment.SearchBackgroundFragment;
import com.renmerel.appso.module.search.ui.fragment.SearchResultFragment2;

public class MoreSearchResultActivity extends BaseActivity implements View.OnClickListener{


  @BindView(R.id.collapsing_toolbar)
  CollapsingToolbarLayout mToolbar;

  /**
   * Both keep these values until initData overwrites them. getStringExtra gives null when
   * key_query is absent, and a missing key_search_type falls back to -1, which reaches the default
   * branch.
   */
  String query = "";
  int searchType = -1;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_more_search_result;
  }

  @Override
  protected void initData() {
    Intent intent = getIntent();
    query = intent.getStringExtra("key_query");
    searchType = intent.getIntExtra("key_search_type", -1);
  }

  @Override
  protected void initView() {
    // This fragment stays on screen whenever a branch below returns early, for example with a null
    // or empty query or a type such as 3.
    getSupportFragmentManager().beginTransaction().replace(R.id.content, new SearchBackgroundFragment()).commit();
    BaseRefreshAndLoadMoreFragment resultFragment;
    switch (searchType) {
      case 0:
        if (!TextUtils.isEmpty(query)) {
          Bundle bundle = new Bundle();
          bundle.putString("key_query", query);
          resultFragment = new MoreArticleFragment();
          resultFragment.setArguments(bundle);
        } else {
          return;
        }
        break;
      case 1:
        // Only types 1 and 2 set a toolbar title; type 0 keeps whatever title mToolbar already
        // has.
        mToolbar.setTitle(getString(R.string.search_more_appwall));
        if (!TextUtils.isEmpty(query)) {
          Bundle bundle = new Bundle();
          bundle.putString("key_query", query);
          resultFragment = new MoreAppWallFragment();
          resultFragment.setArguments(bundle);
        } else {
          return;
        }
        break;
      case 2:
        mToolbar.setTitle(getString(R.string.search_more_column));
        if (!TextUtils.isEmpty(query)) {
          Bundle bundle = new Bundle();
          bundle.putString("key_query", query);
          resultFragment = new SearchResultFragment2();
          resultFragment.setArguments(bundle);
        } else {
          return;
        }
        break;
      default:
        return;
    }
    // Reached only after a case has assigned resultFragment, because every other path returns
    // first.
    getSupportFragmentManager().beginTransaction().replace(R.id.content, resultFragment).commit();
  }

  @OnClick(R.id.back_iv)
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.back_iv) {
      finish();
    }
  }
}
