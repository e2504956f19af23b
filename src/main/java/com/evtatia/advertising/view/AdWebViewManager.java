/*
 * Builds and runs the in-app browser that opens when an ad is clicked: show clears the given
 * container and fills it with a WebView, a thin progress bar and, for most type tags, a
 * translucent toolbar with a close button. One lazily created instance is shared, and its listener
 * field is the only way the page reports back. setListener must therefore be called before show,
 * and a later setListener call also redirects callbacks from views already on screen. The web
 * client keeps http and https navigation inside the view, hands other schemes to system
 * activities, and sends http/https downloads to DownLoadService. Closing from the toolbar first
 * removes WebView and cache files older than a day.
 */
package com.evtatia.advertising.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evtatia.advertising.net.DownLoadService;
import com.evtatia.advertising.until.BuildUtil;
import com.evtatia.advertising.until.CheckUtil;
import com.evtatia.advertising.until.InLog;
import com.evtatia.advertising.until.Utils;

import java.io.File;

/**
 * webview加载器
 */
class AdWebViewManager {

    /**
     * Callback for each close path of the browser: the SSL error handler, the back key on the
     * first page and the toolbar close button, each of which passes true.
     */
    interface CloseListener {
        void onClose(boolean isPressClose);
    }

    /**
     * Single shared instance, created lazily by getInstance with no locking.
     */
    private static AdWebViewManager instance = null;
    /**
     * Shared by every web view this instance builds; the callbacks read it when they fire, not
     * when they are created, so they use whatever setListener stored last.
     */
    CloseListener listener;

    /**
     * Appended to the parent of the app's files directory to reach the WebView data directory that
     * clearCache prunes.
     */
    private static String webViewDirSuffix = "/app_webview";

    private static long loadTimeout = 5 * 1000;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, so the close button removes cached files last modified
     * more than one day ago.
     */
    private static long cacheMaxAge = 24 * 60 * 60 * 1000;

    private AdWebViewManager() {

    }

    /**
     * Walks dir depth-first, deletes every file or subdirectory last modified before now minus
     * expiredTime, and returns how many deletions succeeded. With expiredTime 86,400,000, a file
     * touched 25 hours ago is deleted and one touched 23 hours ago is kept. The recursive call
     * empties a subdirectory first, because File.delete fails on a non-empty directory, and a
     * failed delete is simply not counted. A null or non-directory argument returns 0.
     */
    static int deleteExpiredFiles(File dir, long expiredTime) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // listFiles can return null on an I/O error; the resulting exception, like any
                // other, is caught below and the count gathered so far is returned.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += deleteExpiredFiles(child, expiredTime);
                    }
                    // The cutoff is recomputed for each child, so it moves forward slightly during
                    // a long walk.
                    if (child.lastModified() < System.currentTimeMillis() - expiredTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                InLog.e("clearCache", String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }

    /**
     * Returns the same instance on every call after the first.
     */
    static AdWebViewManager getInstance() {
        if (CheckUtil.isEmpty(instance)) {
            instance = new AdWebViewManager();
        }
        return instance;
    }

    /**
     * Replaces everything in parentView with a full-size layout (-1 is MATCH_PARENT). It holds the
     * web view, an optional progress bar and, unless typeTag is 35, a top toolbar with a close
     * button.
     */
    private void showWebView(final Activity activity, ViewGroup parentView, int typeTag, String url, boolean needProgressbar) {
        InLog.d("==webview", "start");
        InLog.d("show web url: " + url);
        // Anything already in the container, such as an earlier ad or browser, is dropped before
        // the browser layout is added.
        parentView.removeAllViews();

        final RelativeLayout layout = new RelativeLayout(activity.getApplicationContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        parentView.addView(layout);

        // Built with the application context; the activity itself is still captured by the
        // callbacks below to start dial, mail, view and download intents.
        final WebView webView = new WebView(activity.getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        layout.addView(webView);
        // Horizontal bar 3 dp high with a 0 to 100 range; it starts hidden and is attached only
        // when needProgressbar is true, which show always passes.
        final ProgressBar progressBar = new ProgressBar(activity.getApplicationContext(), null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new RelativeLayout.LayoutParams(-1,
                Utils.dip2px(activity.getApplicationContext(), 3)));
        progressBar.setProgressDrawable(activity.getResources().getDrawable(
                android.R.drawable.progress_horizontal));
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        if (needProgressbar) {
            layout.addView(progressBar);
        }
        // 配置webview
        WebSettings webSetting = webView.getSettings();
        // Scripts, script-opened windows and DOM storage are on, file access is off, and pages are
        // fitted to the viewport with overview mode and pinch zoom.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setUseWideViewPort(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportZoom(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(false);
        webSetting.setLoadWithOverviewMode(true);
        // setDisplayZoomControls exists only from API 11, so the on-screen zoom buttons are hidden
        // there while pinch zoom stays enabled.
        if (BuildUtil.getSDK() >= 11) {
            webSetting.setDisplayZoomControls(false);
        }
        webView.requestFocusFromTouch();
        // 加载网页
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {

                InLog.d("==webview", "finish");
                super.onPageFinished(view, url);
            }

            // The certificate error first goes through the default WebViewClient handling, then
            // the whole browser is closed through the listener.
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                super.onReceivedSslError(view, handler, error);

                listener.onClose(true);

            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (CheckUtil.isEmpty(url)) {
                    view.loadUrl(url);
                } else {
                    if (url.startsWith("tel:")) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                            return true;
                        } catch (Throwable e) {
                            InLog.e("start dial error", e);
                        }
                    } else if (url.startsWith("mailto:")) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                            return true;
                        } catch (Throwable e) {
                            InLog.e("start email error", e);
                        }
                    } else if (url.startsWith("http://") || url.startsWith("https://")) {
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            view.loadUrl(url);
                            InLog.d("==webview", url);
                            return true;
                        }
                        return false;
                    } else {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        } catch (Throwable e) {
                            InLog.e("start view error", e);
                        }
                    }
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress from 0 to 100 drives the bar: it shows while a load is under way and
                // hides at 100, so it reappears for each new page.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Empty URLs and any scheme other than http or https are ignored; the rest go to
                // DownLoadService under the "url" extra.
                if (CheckUtil.isEmpty(url)) {
                    return;
                }
                if (!isWebScheme(url)) {
                    InLog.d("==webview", "download ignored: " + url);
                    return;
                }
                try {
                    Intent in = new Intent(activity.getApplicationContext(), DownLoadService.class);
                    in.putExtra("url", url);
                    activity.startService(in);
                } catch (Throwable e) {
                    InLog.e("start download error", e);
                }
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press acts once. Back walks the page history
                // and, on the first page, closes the browser; the matching ACTION_UP returns
                // false.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        listener.onClose(true);
                    }
                    return true;
                }
                return false;
            }
        });
        // Loading starts before the toolbar exists. For typeTag 35 the method ends here with no
        // close button, which leaves the back key and the SSL handler as the only close paths.
        webView.loadUrl(url);

        if (typeTag == 35) return;

        // Added after the web view and progress bar, so this 40 dp translucent bar is drawn over
        // both at the top edge.
        RelativeLayout toolBar = new RelativeLayout(activity);
        toolBar.setLayoutParams(new RelativeLayout.LayoutParams(-1, Utils.dip2px(activity, 40)));
        toolBar.setBackgroundColor(0x882F2F2F);
        layout.addView(toolBar);

        ImageView button = new ImageView(activity);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(-2, -2);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.setMargins(Utils.dip2px(activity.getApplicationContext(), 10), 0, 0, 0);
        button.setLayoutParams(buttonParams);
        button.setImageBitmap(BitmapFactory.decodeResource(activity.getApplication().getResources(), android.R.drawable.ic_menu_close_clear_cancel));
        toolBar.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Prunes stale files while the web view is still attached, and only then notifies
                // the listener.
                clearOldCache(activity, webView);
                listener.onClose(true);
            }
        });
    }

    /**
     * Turns off the app cache, clears form data and history, and deletes the webview.db database.
     * It then removes files older than maxAge in two places: the WebView data directory and the
     * app cache directory. A null web view skips all of it, file pruning included.
     */
    private static void clearCache(Context context, WebView webView, long maxAge) {
        if (webView == null) {
            return;
        }
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearFormData();
        webView.clearHistory();
        context.deleteDatabase("webview.db");

        InLog.d("Cookies", "clean");


        // If the files directory is /x/files, its parent is /x and the scanned path becomes
        // /x/app_webview.
        String file = new File((context.getFilesDir().getAbsolutePath())).getParent();
        file = file + webViewDirSuffix;
        InLog.d("clearCache", file + "");
        int deletedFiles = deleteExpiredFiles(new File(file), maxAge);
        deletedFiles += deleteExpiredFiles(context.getCacheDir(), maxAge);
        InLog.i("clearCache", String.format("Cache pruning completed, %d files deleted", deletedFiles));
    }

    private static boolean isWebScheme(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Applies the fixed one-day age, and is what the toolbar close button calls.
     */
    private static void clearOldCache(Context context, WebView webView) {
        clearCache(context, webView, cacheMaxAge);
    }

    /**
     * Entry point that always asks for the progress bar. The callbacks call the listener directly,
     * so setListener has to come first.
     */
    void show(Activity activity, ViewGroup viewGroup, int typeTag, String url) {

        showWebView(activity, viewGroup, typeTag, url, true);

    }

    void setListener(CloseListener listener) {
        this.listener = listener;
    }

}
