/*
 * In-app web browser: it loads the URL and title passed as extras "key_url" and "key_title", shows
 * a spinner while pages load, and offers back, forward, share and open-externally buttons. Besides
 * the WebView's own back stack, it keeps a history list of URLs. The list grows when a link is
 * followed, and the system back key trims it, reloading the previous entry or closing the screen
 * at the last one. Links that start with "renmerel" go out as VIEW intents instead of loading.
 * With action ACTION_BROWSER_BACK_TO_MAIN_PAGE, swipe-back is off and closing also starts
 * MainActivity.
 */
package com.renmerel.appso.module.browser.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.renmerel.appso.R;
import com.renmerel.appso.activity.BaseActivity;
import com.renmerel.appso.activity.MainActivity;

import java.util.ArrayList;

public class BrowserActivity extends BaseActivity
    implements View.OnClickListener {

  @BindView(R.id.back_iv)
  ImageView mBackIv;
  @BindView(R.id.title_tv)
  TextView mTitleTv;
  @BindView(R.id.progress_bar)
  ProgressBarCircularIndeterminate progressBar;

  @BindView(R.id.web_view)
  WebView webView;

  private String url;
  private String title;
  private ArrayList<String> history;

  @Override
  protected void initData() {
    // With no extras, url and title stay null, and history starts with a single null entry.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      url = extras.getString("key_url");
      title = extras.getString("key_title");
    }
    history = new ArrayList<>();
    // Seeding the list with the start URL makes a size of 1 mean "on the first page" in
    // onBackPressed.
    history.add(url);
  }

  @Override
  protected void initView() {
    if (TextUtils.equals("ACTION_BROWSER_BACK_TO_MAIN_PAGE", getIntent().getAction())) {
      // For this launch action, closeBrowser also starts MainActivity; swipe-back is turned off
      // for the same action.
      SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
    }
    initToolbar();
    setupWebView();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_browser;
  }

  @Override
  public void onBackPressed() {
    // Example: history [A, B] removes B and reloads A; history [A] is cleared and the screen
    // closes. A loadUrl from app code does not pass through shouldOverrideUrlLoading, so A is not
    // appended again.
    if (history.size() == 1) {
      history.clear();
      closeBrowser();
    } else {
      history.remove(history.size() - 1);
      webView.loadUrl(history.get(history.size() - 1));
    }
  }

  @OnClick({R.id.back_iv, R.id.browser_back_ll, R.id.forward_iv, R.id.share_iv, R.id.open_iv})
  @Override
  public void onClick(View v) {
    // back_iv and forward_iv move through the WebView's own back stack, not the history list;
    // browser_back_ll closes no matter how deep the history is.
    switch (v.getId()) {
      case R.id.back_iv:
        if (webView != null && webView.canGoBack()) {
          webView.goBack();
        }
        break;
      case R.id.browser_back_ll:
        history.clear();
        closeBrowser();
        break;
      case R.id.forward_iv:
        if (webView != null && webView.canGoForward()) {
          webView.goForward();
        }
        break;
      case R.id.share_iv:
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Shares the WebView's current URL, which can differ from the last history entry.
        intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        startActivity(intent);
        break;
      case R.id.open_iv:
        openInExternalBrowser();
        break;
    }
  }

  private void initToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.browser_toolbar);
    setSupportActionBar(toolbar);
    // Without a passed title, the layout's default text stays until onReceivedTitle replaces it.
    if (!TextUtils.isEmpty(title)) {
      mTitleTv.setText(title);
    }
  }

  private void setupWebView() {
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(true);
    webView.setWebViewClient(new WebViewClient() {
      // isRedirect needs API 24; on older platforms WebView calls the String overload below
      // directly.
      @TargetApi(Build.VERSION_CODES.N)
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // A server redirect replaces the entry that redirected, so back never reloads it.
        if (request.isRedirect() && !url.startsWith("renmerel") && !history.isEmpty()) {
          // Example: history [A, B] where B redirects to C becomes [A, C]. Returning false lets
          // the WebView follow the redirect itself, so nothing is appended.
          history.set(history.size() - 1, url);
          return false;
        }
        // Non-redirects, "renmerel" redirects and redirects while the history is empty all take
        // the String path.
        return shouldOverrideUrlLoading(view, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // app-internal links are handed to whatever activity handles them
        if (url != null && url.startsWith("renmerel")) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(url));
          // When no activity resolves the link, nothing is started and the click has no effect.
          if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
          }
        } else {
          // The WebView's own load is cancelled by returning true, and this code loads the URL
          // instead, so each followed link is appended exactly once.
          view.loadUrl(url);
          history.add(url);
        }
        return true;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        showProgress();
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        hideProgress();
        updateBackButton();
      }
    });

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Example: at progress 61 the spinner hides before onPageFinished; the next onPageStarted
        // shows it again.
        if (newProgress > 60) {
          hideProgress();
        }
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        mTitleTv.setText(title);
      }
    });

    webView.loadUrl(url);
  }

  private void showProgress() {
    // The visibility checks make repeated show or hide calls no-ops, and the null checks cover the
    // field after unbinding.
    if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  private void hideProgress() {
    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
      progressBar.setVisibility(View.GONE);
    }
  }

  private void closeBrowser() {
    if (TextUtils.equals("ACTION_BROWSER_BACK_TO_MAIN_PAGE", getIntent().getAction())) {
      startActivity(new Intent(this, MainActivity.class));
    }
    finish();
  }

  private void openInExternalBrowser() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Opens the WebView's current URL, not the history entry, with whatever app handles VIEW.
    intent.setData(Uri.parse(webView.getUrl()));
    startActivity(intent);
  }

  private void updateBackButton() {
    if (webView == null || mBackIv == null) {
      return;
    }
    // Runs after each finished page, so the icon tracks the WebView's back stack rather than the
    // history list.
    mBackIv.setImageResource(webView.canGoBack() ? R.drawable.browser_back : R.drawable.browser_back_unavailable);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_browser, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.refresh) {
      // When the WebView is gone, the item falls through to the default handling.
      if (webView != null) {
        webView.reload();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }
}
