// Stands in for the ad SDK's missing part: the base of its ad views (listener events, showing,
// click handling). OverlayAdView calls the same jobs by older names (notifyEvent, showView, ...).
package com.evtatia.advertising.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evtatia.advertising.OnAdEventListener;

abstract class AdDisplayBase {

    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected OnAdEventListener listener;

    protected ViewGroup container;

    protected ViewGroup childView;

    protected ViewGroup adView;

    /**
     * Code 2 reports a failed show, 6 a closed ad; a null listener gets nothing.
     */
    protected void reportEvent(OnAdEventListener listener, int code, String message) {
        if (listener == null) {
            return;
        }
        if (code == 2) {
            listener.onShowFailed();
        } else if (code == 6) {
            listener.onAdClosed();
        }
    }

    protected void setViewShown(View view, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * tp 1 opens the link in the SDK's web view inside viewGroup; any other tp hands the link to the listener.
     */
    protected void handleClick(OnAdEventListener listener, Activity activity, ViewGroup viewGroup, int tp, String link,
                               int typeTag, AdWebViewManager.CloseListener closeListener) {
        if (tp == 1) {
            AdWebViewManager.getInstance().setListener(closeListener);
            AdWebViewManager.getInstance().show(activity, viewGroup, typeTag, link);
        } else if (listener != null) {
            listener.onAdClick(link);
        }
    }

    protected void onAdClosed() {
    }

    protected void onAdFailed() {
    }

    protected void notifyEvent(OnAdEventListener listener, int code, String message) {
        reportEvent(listener, code, message);
    }

    protected void showView(View view, boolean shown) {
        setViewShown(view, shown);
    }

    protected void handleClick(OnAdEventListener listener, Activity activity, ViewGroup viewGroup, int tp, String link,
                               int typeTag, final AdClickHandler.CloseListener closeListener) {
        handleClick(listener, activity, viewGroup, tp, link, typeTag, new AdWebViewManager.CloseListener() {
            @Override
            public void onClose(boolean isPressClose) {
                closeListener.onClose(isPressClose);
            }
        });
    }

    protected void removeAdView(ViewGroup container, View view) {
        container.removeView(view);
    }

    protected void hide() {
    }

    protected void showAd() {
    }
}
