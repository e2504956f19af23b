package com.renmerel.appso.activity;

import android.os.Bundle;

import a.a.b.b_2;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.e.a.c_2;
import com.renmerel.appso.module.analytics.AnalyticsTracker;

/**
 * Base screen. onCreate order: initData, then the layout, then view binding, then initView.
 */
public abstract class BaseActivity extends com.h.a.b.a.a_2 {
    private a.a.b.a_2 disposables;
    protected AnalyticsTracker sessionManager;
    private Unbinder unbinder;

    protected void addDisposable(b_2 disposable) {
        disposables.a(disposable);
    }

    protected abstract void initData();

    protected abstract void initView();

    protected int getLayoutId() {
        return -1;
    }

    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c_2.b(this);
        c_2.a(this).a(0.1f).b(0.5f).c(0.8f).a(true).a(200);
        sessionManager = AnalyticsTracker.getInstance();
        // Created before initData and initView so subclasses can call addDisposable from either. A
        // call before onCreate hits a null field.
        disposables = new a.a.b.a_2();
        if (isEventBusEnabled()) {
            org.greenrobot.eventbus.c_2.a().a(this);
        }
        // Runs before setContentView, so bound views are still null here.
        initData();
        int layoutId = getLayoutId();
        // The default -1, and any value of 0 or less, sets no layout.
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        // Binds after the layout is set and before initView, so bound fields are usable in
        // initView.
        unbinder = ButterKnife.a(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        c_2.d(this);
        // The bindings shown here throw if cleared twice, so this must run only once.
        unbinder.a();
        disposables.a();
        if (org.greenrobot.eventbus.c_2.a().b(this)) {
            org.greenrobot.eventbus.c_2.a().c(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        c_2.c(this);
    }
}
