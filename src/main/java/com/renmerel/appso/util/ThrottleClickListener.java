/*
 * Wraps a click listener so that clicks closer together than a minimum interval are dropped. When
 * built with a context, a user who is not logged in is sent to LoginActivity instead of running
 * the delegate. Without a context, every accepted click runs the delegate whatever the login
 * state.
 */
package com.renmerel.appso.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renmerel.appso.module.profile.ui.activity.LoginActivity;

public class ThrottleClickListener implements View.OnClickListener {

    private View.OnClickListener delegate;

    private long lastClickTime = 0;

    private long minIntervalMillis = 0;

    private Context context;

    public ThrottleClickListener(long minIntervalMillis, View.OnClickListener delegate) {
        this.delegate = delegate;
        this.minIntervalMillis = minIntervalMillis;
    }

    public ThrottleClickListener(Context context, long minIntervalMillis, View.OnClickListener delegate) {
        this.delegate = delegate;
        this.context = context;
        this.minIntervalMillis = minIntervalMillis;
    }

    /**
     * The interval stays 0, so only the login check applies.
     */
    public ThrottleClickListener(Context context, View.OnClickListener delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // With a 500 ms interval, clicks at 1000 and 1600 are accepted but one at 1300 is dropped.
        // Dropped clicks leave lastClickTime unchanged, so the interval counts from the last
        // accepted click.
        if (System.currentTimeMillis() - lastClickTime < minIntervalMillis) {
            return;
        }

        // Updated before the login check, so a click that opens the login screen also starts the
        // interval.
        lastClickTime = System.currentTimeMillis();

        if (UserSession.isLoggedIn() || context == null) {
            delegate.onClick(v);
        } else {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }
}
