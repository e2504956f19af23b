package com.renmerel.appso.constant;

import com.renmerel.appso.R;

/**
 * Tabs of the home screen in display order. PUBLISH has no page: it sits under the publish button.
 */
public enum MainTab {
    HOME(R.drawable.tab_home),
    APP_WALL(R.drawable.tab_app_wall),
    PUBLISH(R.drawable.tab_publish_placeholder),
    COLUMN(R.drawable.tab_column),
    PROFILE(R.drawable.tab_profile);

    public final int iconRes;

    MainTab(int iconRes) {
        this.iconRes = iconRes;
    }
}
