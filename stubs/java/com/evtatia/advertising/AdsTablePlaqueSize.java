// Stands in for the ad SDK's missing part: the aspect (width / height) of an interstitial ad.
package com.evtatia.advertising;

public class AdsTablePlaqueSize {

    private final float adScale;

    public AdsTablePlaqueSize(float adScale) {
        this.adScale = adScale;
    }

    public float getAdScale() {
        return adScale;
    }
}
