/*
 * Connects SearchActivity to its views. The constructor stores the required search_et EditText in
 * searchEt and sends clicks on the close view through a debouncing listener to target.onClick.
 * unbind clears the field and removes that listener.
 */
package com.renmerel.appso.module.search.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renmerel.appso.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  private View closeView;

  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    target.searchEt = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'searchEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // Unbinding twice throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchEt = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
