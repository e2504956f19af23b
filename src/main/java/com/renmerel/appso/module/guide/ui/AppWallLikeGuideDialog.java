/*
 * Guide dialog that only swaps in the app wall like layout; tap timing and full-screen setup come
 * from GuideDialogFragment.
 */
package com.renmerel.appso.module.guide.ui;

import com.renmerel.appso.R;

/**
 * 应用墙点赞引导
 */
public class AppWallLikeGuideDialog extends GuideDialogFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide_app_wall_like;
    }
}
