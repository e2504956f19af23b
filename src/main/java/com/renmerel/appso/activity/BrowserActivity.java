/*
 * Opens a URL passed in the "key_url" extra in a WebView, falling back to a fixed site address
 * when the extra is missing or empty. initData must run before initViews, because initViews loads
 * url and seeds the history list with it. The WebView and chrome client classes receive this
 * activity; showProgress, hideProgress and history are package-private, so those classes can reach
 * them. Back presses walk the history list backwards and finish the activity once only the start
 * URL remains.
 */
package com.renmerel.appso.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.renmerel.appso.R;
import com.renmerel.appso.util.Logger;

import java.util.ArrayList;

/**
 * description: 浏览器页面，专门用来加载传入的链接 url
 */
public class BrowserActivity extends AppSoActivity {

    private final String TAG = "appso_browser";
    private ProgressBarCircularIndeterminate progressBar;
    private WebView webView;
    /**
     * URLs in visit order; the first entry is the start URL and the last is the page currently
     * shown.
     */
    ArrayList<String> history;
    private String url, title;

    final void showProgress() {
        // The null check covers calls made before initViews has found the progress bar.
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    final void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // 读取 Intent 传递进来的 URL
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("key_url"))) {
            url = getIntent().getStringExtra("key_url");
            title = getIntent().getStringExtra("key_title");
        } else {
            Logger.warn(TAG, "向 webview 传递 url 时出现异常" );
            url = "https://portal.example/";
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_browser);
        setToolbar((Toolbar) findViewById(R.id.browser_toolbar));

        findViewById(R.id.browser_back_ll).setOnClickListener(new BrowserBackClickListener(this));

        progressBar = ((ProgressBarCircularIndeterminate) findViewById(R.id.progress_bar));
        // 配置 WebView
        webView = ((WebView) findViewById(R.id.web_view));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.setWebChromeClient(new BrowserWebChromeClient(this));

        // 打开网页
        webView.loadUrl(url);

        // 维护打开的网页历史记录
        history = new ArrayList<>();
        history.add(url);
    }

    @Override
    public void onBackPressed() {
        // With a single entry the activity finishes. Otherwise the last URL is dropped and the one
        // before is loaded; for example [A, B, C] becomes [A, B] and loads B.
        if (history.size() == 1) {          // 只有 url 自身
            history.clear();
            finish();
        } else {
            history.remove(history.size() - 1);
            webView.loadUrl(history.get(history.size() - 1));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Refresh reloads the current page, while system_browser hands the start URL, not the
            // current page, to another app; both then fall through to the superclass result.
            case R.id.refresh:
                webView.reload();
                break;
            case R.id.system_browser:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses the WebView through reflection, logging any failure.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView,  (Object[]) null);
        } catch (Exception e) {
            Logger.error(TAG, "使用反射调用 WebView onPause 方法时出现异常 =>" + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Resumes the WebView through reflection, logging any failure.
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(webView,  (Object[]) null);
        } catch (Exception e) {
            Logger.error(TAG, "使用反射调用 WebView onResume 方法时出现异常 =>" + e.getMessage());
        }
    }
}
