/*
 * Base for the app's activities, built on RxAppCompatActivity. onCreate sets up swipe-back paging,
 * the analytics tracker and a CompositeDisposable, and can register with EventBus. It then calls
 * initData, sets the layout, binds views with ButterKnife and calls initView, in that order.
 * onDestroy undoes these steps: it unbinds views, disposes every tracked subscription and
 * unregisters from EventBus if registered. Subclasses supply initData and initView, and usually
 * getLayoutId.
 */
package com.renmerel.appso.activity;

import android.os.Bundle;

import io.reactivex.disposables.Disposable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.renmerel.appso.module.analytics.AnalyticsTracker;

public abstract class BaseActivity extends com.trello.rxlifecycle2.components.support.RxAppCompatActivity {
    /**
     * Holds subscriptions passed to addDisposable. It is created in onCreate and disposed in
     * onDestroy, so addDisposable works only between those two calls.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    protected AnalyticsTracker sessionManager;
    private Unbinder unbinder;

    protected void addDisposable(Disposable disposable) {
        if (disposable != null) disposables.add(disposable); // presenters hand back null when there is nothing to load
    }

    protected abstract void initData();

    protected abstract void initView();

    /**
     * The default of -1 makes onCreate skip setContentView; subclasses return a layout resource to
     * have it set and bound.
     */
    protected int getLayoutId() {
        return -1;
    }

    /**
     * When a subclass returns true, onCreate registers the activity with the default EventBus
     * before initData runs.
     */
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwipeBackHelper.onCreate(this);
        // These swipe-back settings apply to every subclass; a subclass can change them later in
        // initView, as MainActivity does when it turns swipe-back off.
        SwipeBackHelper.getCurrentPage(this).setSwipeEdgePercent(0.1f).setSwipeSensitivity(0.5f).setClosePercent(0.8f).setSwipeRelateEnable(true).setSwipeRelateOffset(200);
        sessionManager = AnalyticsTracker.getInstance();
        disposables = new io.reactivex.disposables.CompositeDisposable();
        if (isEventBusEnabled()) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        // initData runs before setContentView and ButterKnife binding, so it must not touch bound
        // views; those are ready only in initView.
        initData();
        int layoutId = getLayoutId();
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        unbinder = ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.onDestroy(this);
        unbinder.unbind();
        disposables.dispose();
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }
}
