/*
 * Butter Knife binding for SearchResultFragment: the constructor looks up six required
 * LinearLayouts and three more views in the given root, and gives each more view a debouncing
 * click listener that calls the fragment's onClick. It keeps its own references to the three
 * clickable views so unbind can detach their listeners after nulling every fragment field; unbind
 * can run only once.
 */
package com.renmerel.appso.module.search.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class SearchResultFragment_ViewBinding implements Unbinder {

  private SearchResultFragment target;

  private View moreColumnView;
  private View moreArticleView;
  private View moreAppwallView;

  public SearchResultFragment_ViewBinding(SearchResultFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, naming the field in its message.
    target.columnContainer = Utils.findRequiredViewAsType(source, R.id.column_ll, "field 'columnContainer'", LinearLayout.class);
    target.articleContainer = Utils.findRequiredViewAsType(source, R.id.article_ll, "field 'articleContainer'", LinearLayout.class);
    target.appwallContainer = Utils.findRequiredViewAsType(source, R.id.appwall_ll, "field 'appwallContainer'", LinearLayout.class);
    target.columnResults = Utils.findRequiredViewAsType(source, R.id.column_results, "field 'columnResults'", LinearLayout.class);
    target.articleResults = Utils.findRequiredViewAsType(source, R.id.article_results, "field 'articleResults'", LinearLayout.class);
    target.appwallResults = Utils.findRequiredViewAsType(source, R.id.appwall_results, "field 'appwallResults'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.more_column, "field 'moreColumn' and method 'onClick'");
    target.moreColumn = (View) view;
    moreColumnView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap starts the more-results
    // activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        // Calls go through the constructor's target parameter, which stays captured after unbind
        // nulls the field, so unbind must remove these listeners.
        target.onClick(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_article, "field 'moreArticle' and method 'onClick'");
    target.moreArticle = (View) view;
    moreArticleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClick(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_appwall, "field 'moreAppwall' and method 'onClick'");
    target.moreAppwall = (View) view;
    moreAppwallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClick(clickView);
      }
    });
  }

  @Override
  public void unbind() {
    SearchResultFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.columnContainer = null;
    target.articleContainer = null;
    target.appwallContainer = null;
    target.columnResults = null;
    target.articleResults = null;
    target.appwallResults = null;
    target.moreColumn = null;
    target.moreArticle = null;
    target.moreAppwall = null;

    // Detaching the listeners drops the views' references to the fragment through the captured
    // target.
    moreColumnView.setOnClickListener(null);
    moreColumnView = null;
    moreArticleView.setOnClickListener(null);
    moreArticleView = null;
    moreAppwallView.setOnClickListener(null);
    moreAppwallView = null;
  }
}
