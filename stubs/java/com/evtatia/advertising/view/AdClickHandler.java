// Stands in for the ad SDK's missing part: the close callback of a clicked ad (older name of
// AdWebViewManager.CloseListener, used by OverlayAdView).
package com.evtatia.advertising.view;

class AdClickHandler {

    interface CloseListener {
        void onClose(boolean delay);
    }
}
