/*
 * Base for the app's fragments. onCreate registers the fragment with the default EventBus unless
 * usesEventBus returns false, and creates a CompositeDisposable. onCreateView asks the subclass's
 * createContentView for the view and binds ButterKnife fields on it. onDestroy unregisters,
 * unbinds and disposes.
 */
package com.renmerel.appso.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends com.trello.rxlifecycle2.components.support.RxFragment {

    private Unbinder unbinder;

    private io.reactivex.disposables.CompositeDisposable subscriptions;

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    protected boolean usesEventBus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (usesEventBus()) {
            EventBus.getDefault().register(this);
        }

        subscriptions = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View contentView = createContentView(inflater, parent, savedInstanceState);

        // The Unbinder is kept so onDestroy can clear the bound fields. It stays null if no view
        // was created, hence the null check there.
        unbinder = ButterKnife.bind(this, contentView);

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (usesEventBus()) {
            EventBus.getDefault().unregister(this);
        }

        if (unbinder != null) {
            unbinder.unbind();
        }

        subscriptions.dispose();
    }

}
