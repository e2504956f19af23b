/*
 * Supplies a fixed content view for a search screen by inflating one layout, and opts out of the
 * event bus through the base fragment's hook.
 */
package com.renmerel.appso.module.search.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmerel.appso.R;
import com.renmerel.appso.fragment.BaseFragment;

public class SearchBackgroundFragment extends BaseFragment {

    @Override
    protected boolean usesEventBus() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_background, null);
    }
}
