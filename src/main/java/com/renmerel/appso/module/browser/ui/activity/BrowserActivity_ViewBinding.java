/*
 * Binds BrowserActivity's views from a root view and wires five clickable views to its onClick,
 * the same dispatch its @OnClick lists. The findRequired helpers fail when a view is missing or
 * has the wrong type, and the failure message names the field or method. Each listener is a
 * DebouncingOnClickListener, which ignores clicks that come in quick succession. unbind undoes the
 * binding: it nulls the activity's fields, removes the listeners and drops its own references.
 */
package com.renmerel.appso.module.browser.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.renmerel.appso.R;

public class BrowserActivity_ViewBinding implements Unbinder {
  private BrowserActivity target;

  private View viewBackIv;

  private View viewOpenIv;

  private View viewForwardIv;

  private View viewShareIv;

  private View viewBrowserBackLl;

  public BrowserActivity_ViewBinding(final BrowserActivity target, View source) {
    this.target = target;

    View view;
    // back_iv is looked up once and serves both as the mBackIv field and as a click target.
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'mBackIv' and method 'onClick'");
    target.mBackIv = Utils.castView(view, R.id.back_iv, "field 'mBackIv'", ImageView.class);
    // Each clickable view is kept only so unbind can detach its listener.
    viewBackIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBarCircularIndeterminate.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.forward_iv, "method 'onClick'");
    viewForwardIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_iv, "method 'onClick'");
    viewShareIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_iv, "method 'onClick'");
    viewOpenIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.browser_back_ll, "method 'onClick'");
    viewBrowserBackLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    BrowserActivity target = this.target;
    // target is nulled below, so a second unbind throws here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, which is why BrowserActivity null-checks
    // them.
    target.mBackIv = null;
    target.mTitleTv = null;
    target.progressBar = null;
    target.webView = null;

    viewBackIv.setOnClickListener(null);
    viewBackIv = null;
    viewForwardIv.setOnClickListener(null);
    viewForwardIv = null;
    viewShareIv.setOnClickListener(null);
    viewShareIv = null;
    viewOpenIv.setOnClickListener(null);
    viewOpenIv = null;
    viewBrowserBackLl.setOnClickListener(null);
    viewBrowserBackLl = null;
  }
}
