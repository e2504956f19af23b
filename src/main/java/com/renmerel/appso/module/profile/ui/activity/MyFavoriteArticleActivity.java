/*
 * Toolbar screen titled with profile_option_articles; its content comes wholly from the layout,
 * and initData loads nothing.
 */
package com.renmerel.appso.module.profile.ui.activity;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseToolbarActivity;

public class MyFavoriteArticleActivity extends BaseToolbarActivity {


  @Override protected int getLayoutId() {
    return R.layout.activity_my_favorite_article;
  }

  @Override protected void initData() {

  }

  @Override protected int getTitleRes() {
    return R.string.profile_option_articles;
  }
}
