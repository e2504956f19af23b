// Stand-in for SwipeBackHelper (com.jude:swipebackhelper): an activity's swipe settings, accepted and
// not used (there is no gesture).
package com.jude.swipbackhelper;

public class SwipeBackPage {

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        return this;
    }

    public SwipeBackPage setSwipeEdgePercent(float percent) {
        return this;
    }

    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        return this;
    }

    public SwipeBackPage setClosePercent(float percent) {
        return this;
    }

    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        return this;
    }

    public SwipeBackPage setSwipeRelateOffset(int offset) {
        return this;
    }
}
