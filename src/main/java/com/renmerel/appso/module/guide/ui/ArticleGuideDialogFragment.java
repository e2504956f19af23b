/*
 * Guide dialog that only swaps in the article guide layout; tap timing and full-screen setup come
 * from GuideDialogFragment.
 */
package com.renmerel.appso.module.guide.ui;

import com.renmerel.appso.R;

/**
 * 文章引导
 */
public class ArticleGuideDialogFragment extends GuideDialogFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide_article;
    }
}
