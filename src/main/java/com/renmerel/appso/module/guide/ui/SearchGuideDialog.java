/*
 * Guide dialog that only swaps in the search guide layout; tap timing and full-screen setup come
 * from GuideDialogFragment.
 */
package com.renmerel.appso.module.guide.ui;

import com.renmerel.appso.R;

/**
 * 搜索引导
 */
public class SearchGuideDialog extends GuideDialogFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide_search;
    }
}
