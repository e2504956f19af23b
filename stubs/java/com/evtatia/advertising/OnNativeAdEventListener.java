// Stands in for the ad SDK's missing part: the listener of a native ad request.
package com.evtatia.advertising;

public interface OnNativeAdEventListener {

    void nativeAdShowSucess(NativeAdInfo.NativeAd nativeAd);

    void nativeAdShowFailed();
}
